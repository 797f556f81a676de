package app.http.body;

import javax.annotation.Nullable;

import bytes.ByteSink;

public class ByteArrayRequestBody extends RequestBody {
    public final ContentType contentType;
    public final int length;
    public final byte[] content;
    public final int offset;

    /**
     * Writes length bytes of content starting at offset; for example, offset 2 with length 5 sends
     * content[2..6]. offset plus length must not exceed content.length.
     */
    public ByteArrayRequestBody(ContentType contentType, int length, byte[] content, int offset) {
        this.contentType = contentType;
        this.length = length;
        this.content = content;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Nullable
    @Override
    public ContentType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(ByteSink sink) {
        sink.writeBytes(content, offset, length);
    }
}
