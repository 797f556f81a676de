package app.http.body;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okio.BufferedSink;

/**
 * Body of an HTTP request.
 */
public abstract class RequestBody {
    /**
     * Returns the Content-Type header for this body.
     */
    @Nullable
    public abstract MediaType contentType();


    /** Returns the number of bytes that will be written to {@code sink} in a call to {@link
     *     #writeTo}, or -1 if that count is unknown. */
    public long contentLength() {
        // A value of -1 tells callers the size is unknown. Subclasses that know their byte count
        // override this.
        return -1;
    }

    /** Writes the content of this request to {@code sink}. */
    public abstract void writeTo(BufferedSink sink) throws IOException;

}
