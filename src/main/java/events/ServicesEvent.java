package events;

/**
 * Sticky event telling whether the services are enabled; settings updates are queued only then.
 */
public class ServicesEvent {
    public final boolean enabled;

    public ServicesEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
