package events;

/**
 * A source of events; Listener marks the objects that receive them.
 */
public interface EventSource {

    interface Listener {
    }
}
