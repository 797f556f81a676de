/*
 * Request body that sends a slice of a byte array: writeTo writes length bytes of content starting
 * at offset, and contentLength reports that same length, so the declared size matches what reaches
 * the sink.
 */
package app.http.body;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okio.BufferedSink;

public class ByteArrayRequestBody extends RequestBody {
    public final MediaType contentType;
    public final int length;
    public final byte[] content;
    public final int offset;

    public ByteArrayRequestBody(MediaType contentType, int length, byte[] content, int offset) {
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
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // offset plus length must stay within content; the array is written as it is when this
        // runs, not when the body was built.
        sink.write(content, offset, length);
    }
}
