/*
 * Resolves a body string into a list by passing it to StringListParser.parse; two shared instances
 * are built with modes 0 and 1.
 */
package app.http.body;

import java.util.List;

public final class StringListResolver implements ListResolver, OffsetConstants {

    public StringListResolver(int mode) {}

    public List resolve(String body) {
        return StringListParser.parse(body);
    }

    public static final StringListResolver defaultMode = new StringListResolver(0);
    public static final StringListResolver alternateMode = new StringListResolver(1);
}
