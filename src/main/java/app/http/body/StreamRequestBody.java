package app.http.body;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okio.BufferedSink;
import okio.ByteString;

/**
 * Request body backed by a {@link ByteString}.
 */
public class StreamRequestBody extends RequestBody {

    public final MediaType contentType;
    public final ByteString source;

    public StreamRequestBody(MediaType contentType, ByteString source) {
        this.contentType = contentType;
        this.source = source;
    }

    @Override
    public long contentLength() {
        // The reported length comes from source.size(), so it must match what writeTo writes
        // to the sink.
        return source.size();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(source);
    }
}
