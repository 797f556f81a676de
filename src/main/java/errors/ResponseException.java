package errors;

/**
 * A server reply the app cannot use; the message holds the reply.
 */
public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }
}
