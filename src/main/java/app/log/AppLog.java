/*
 * Static logging facade that fans each call out to every LogTree in the trees array. The static
 * methods forward to tree, a single dispatcher whose methods loop over trees in array order. trees
 * starts empty, so log calls do nothing until an array of trees is assigned. A tree that throws
 * ends the loop, so the trees after it miss that message.
 */
package app.log;


public final class AppLog
{
    public static final LogTree tree;

    /**
     * Replace the whole array to add or remove trees; volatile makes the new array visible to
     * other threads, and a loop already running keeps the array it started with.
     */
    public static volatile LogTree[] trees = new LogTree[0];

    static
    {
        // Each override reads trees once at loop start and passes message and args through
        // unchanged, leaving formatting to each tree.
        tree = new LogTree()
        {
            @Override
            public void verbose(String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.verbose(message, args);
                }
            }

            @Override
            public void warn(Throwable t, String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.warn(t, message, args);
                }
            }

            @Override
            public void debug(String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.debug(message, args);
                }
            }

            @Override
            public void wtf(Throwable t)
            {
                for (LogTree tree : trees)
                {
                    tree.wtf(t);
                }
            }

            @Override
            public void error(Throwable t, String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.error(t, message, args);
                }
            }

            @Override
            public void info(String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.info(message, args);
                }
            }

            @Override
            public void notice(String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.notice(message, args);
                }
            }

            @Override
            public void trace(String message, Object... args)
            {
                for (LogTree tree : trees)
                {
                    tree.trace(message, args);
                }
            }

        };
    }

    /**
     * Static shortcuts cover every level except trace, which is reached through tree.trace.
     */
    public static void verbose(String message, Object... args)
    {
        tree.verbose(message, args);
    }

    public static void warn(Throwable t, String message, Object... args)
    {
        tree.warn(t, message, args);
    }

    public static void debug(String message, Object... args)
    {
        tree.debug(message, args);
    }

    public static void wtf(Throwable t)
    {
        tree.wtf(t);
    }

    public static void error(Throwable t, String message, Object... args)
    {
        tree.error(t, message, args);
    }

    public static void info(String message, Object... args)
    {
        tree.info(message, args);
    }

    public static void notice(String message, Object... args)
    {
        tree.notice(message, args);
    }

    /**
     * Each level method takes a message plus args, except wtf, which takes only a Throwable.
     */
    public static abstract class LogTree
    {
        /**
         * Per-thread tag slot, separate for each tree instance.
         */
        public final ThreadLocal<String> tag = new ThreadLocal<>();

        public abstract void verbose(String message, Object... args);

        public abstract void warn(Throwable t, String message, Object... args);

        public abstract void debug(String message, Object... args);

        public abstract void wtf(Throwable t);

        public abstract void error(Throwable t, String message, Object... args);

        public abstract void info(String message, Object... args);

        public abstract void notice(String message, Object... args);

        public abstract void trace(String message, Object... args);
    }
}
