package app.http.body;

import java.util.List;

/**
 * Turns a response body into a list.
 */
public interface ListResolver {

    List resolve(String body);
}
