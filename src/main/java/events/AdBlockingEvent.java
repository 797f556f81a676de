package events;

/**
 * Posted when ad blocking is switched on or off, before the server is told.
 */
public class AdBlockingEvent {
    public final boolean enabled;

    public AdBlockingEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
