package status;

/**
 * Receives status changes; it declares no callback yet.
 */
public interface StatusListener {
}
