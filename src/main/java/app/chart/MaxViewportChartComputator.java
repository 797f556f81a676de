/*
 * ChartComputator variant that places values against the maximum viewport, so zooming or scrolling
 * the current viewport does not move where values land.
 */
package app.chart;

import java.util.Objects;

import lecho.lib.hellocharts.model.Viewport;

/**
 * Computator that maps values using the maximum viewport instead of the current viewport.
 */
public class MaxViewportChartComputator extends ChartComputator {

    @Override
    public float computeRawX(float valueX) {
        final float pixelOffset = (valueX - maxViewport.left)
                * (contentRectMinusMargins.width() / maxViewport.width());
        return contentRectMinusMargins.left + pixelOffset;
    }

    @Override
    public float computeRawY(float valueY) {
        final float pixelOffset = (valueY - maxViewport.bottom)
                * (contentRectMinusMargins.height() / maxViewport.height());
        return contentRectMinusMargins.bottom - pixelOffset;
    }

    /**
     * Still constrains and stores currentViewport through the parent, though the mapping methods
     * here ignore it.
     */
    @Override
    public void constrainViewport(float left, float top, float right, float bottom) {
        super.constrainViewport(left, top, right, bottom);
        Objects.requireNonNull(viewportListener);
    }

    @Override
    public Viewport getCurrentViewport() {
        // Returns the live maxViewport object, so a caller that edits it changes the bounds used
        // for mapping.
        return maxViewport;
    }

}
