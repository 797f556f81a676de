package app.http.body;

import javax.annotation.Nullable;

import bytes.ByteContent;
import bytes.ByteSink;

/**
 * Request body backed by a {@link ByteContent}.
 */
public class StreamRequestBody extends RequestBody {

    public final ContentType contentType;
    public final ByteContent source;

    public StreamRequestBody(ContentType contentType, ByteContent source) {
        this.contentType = contentType;
        this.source = source;
    }

    @Override
    public long contentLength() {
        // The reported length comes from source.size(), so it must match what writeContent writes
        // to the sink.
        return source.size();
    }

    @Nullable
    @Override
    public ContentType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(ByteSink sink) {
        sink.writeContent(source);
    }
}
