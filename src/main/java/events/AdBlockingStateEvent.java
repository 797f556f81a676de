package events;

/**
 * Sticky event carrying whether ad blocking is active.
 */
public class AdBlockingStateEvent {
    public final boolean enabled;

    public AdBlockingStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
