/*
 * No-op ViewportChangeListener used as ChartComputator's default, so the listener field starts
 * non-null.
 */
package app.chart;

import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Viewport;

public class EmptyViewportListener implements ViewportChangeListener {

    @Override
    public void onViewportChanged(Viewport viewport) {
    }
}
