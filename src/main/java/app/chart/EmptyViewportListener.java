package app.chart;

/**
 * Default listener, so viewportListener is not null after construction.
 */
public class EmptyViewportListener implements ViewportListener {

}
