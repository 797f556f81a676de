/*
 * Records the app's debug log lines while a test runs. start replaces AppLog's trees with one tree
 * that formats debug calls into a list and ignores every other level. stop installs an empty tree
 * array, so every call after start must be matched by stop or the capture outlives the test.
 */
package billing;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Catches the app's debug log lines while a test runs. */
public final class AppLogLines {
    /**
     * A synchronized list, so adds from the logging thread and reads from the test thread do not
     * overlap unsafely.
     */
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    private static final AppLog.LogTree TREE = new AppLog.LogTree() {
        public void verbose(String m, Object... a) { }
        public void warn(Throwable t, String m, Object... a) { }
        // Formats with String.format, so tests compare fully substituted lines.
        public void debug(String m, Object... a) { lines.add(String.format(m, a)); }
        public void wtf(Throwable t) { }
        public void error(Throwable t, String m, Object... a) { }
        public void info(String m, Object... a) { }
        public void notice(String m, Object... a) { }
        public void trace(String m, Object... a) { }
    };

    public static void start() {
        lines.clear();
        // Clears earlier lines, then makes this tree the only one installed.
        AppLog.trees = new AppLog.LogTree[]{TREE};
    }

    public static void stop() {
        // Leaves no trees at all, so nothing is logged or captured afterwards.
        AppLog.trees = new AppLog.LogTree[0];
    }
}
