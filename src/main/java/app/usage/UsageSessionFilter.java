/*
 * Keeps a session unless traffic and savings are both exactly 0.0, so traffic 0.0 with savings 0.5
 * passes. It holds no state, so one shared INSTANCE serves every caller.
 */
package app.usage;

import com.talbebex.services.pojo.UsageSession;

import java.util.function.Predicate;

public final class UsageSessionFilter implements Predicate<UsageSession> {
    public static final UsageSessionFilter INSTANCE = new UsageSessionFilter();

    @Override
    public boolean test(final UsageSession usageSession) {
        return !(usageSession.getTraffic() == 0.0 && usageSession.getSavings() == 0.0);
    }
}
