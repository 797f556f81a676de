package events;

/**
 * Sticky event posted when the DNS service starts or stops; connectedSince is the
 * SystemClock.elapsedRealtime() of the change.
 */
public class DnsStateEvent {
    public final boolean connected;
    public final long connectedSince;

    public DnsStateEvent(boolean connected, long connectedSince) {
        this.connected = connected;
        this.connectedSince = connectedSince;
    }
}
