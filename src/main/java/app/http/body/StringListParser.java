package app.http.body;

import java.util.Arrays;
import java.util.List;

/**
 * Splits a body into its lines.
 */
public final class StringListParser {

    public static List parse(String body) {
        return Arrays.asList(body.split("\n"));
    }
}
