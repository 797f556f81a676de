/*
 * Maps between chart values and screen pixels, and keeps the current viewport inside the maximum
 * viewport. setMaxViewport sets the outer bounds and derives the minimum viewport size from
 * maxZoom. setChartPadding derives the drawing rectangle, contentRectMinusMargins, from
 * contentRectMinusAllMargins, which callers must fill first. setViewport and setViewportOrigin
 * both end in constrainViewport, which writes currentViewport. The computeRaw methods and
 * pixelToViewport then read currentViewport and contentRectMinusMargins, so their results are
 * meaningful only after both are set.
 */
package app.chart;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Objects;

import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Class responsible for all mapping between pixels and values.
 * Also menages viewport and maximum viewport.
 */
public class ChartComputator {

    private static final float MAX_ZOOM_COEFFICIENT = 20.0f;

    public Rect contentRectMinusMargins = new Rect();
    public Rect contentRectMinusAllMargins = new Rect();
    public Rect contentRect = new Rect();
    public Viewport currentViewport = new Viewport();
    public Viewport maxViewport = new Viewport();
    public int scrollX;
    public int scrollY;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    /**
     * Zero until setMaxViewport or updateMinimumViewportSize runs, so until then constrainViewport
     * enforces no minimum size.
     */
    public float minViewportWidth;
    public float minViewportHeight;

    /**
     * A new maxZoom takes effect only after updateMinimumViewportSize runs again.
     */
    public float maxZoom = ChartComputator.MAX_ZOOM_COEFFICIENT;

    public ViewportChangeListener viewportListener = new EmptyViewportListener();

    public ChartComputator() {
    }

    /**
     * With a maximum viewport 100 wide and maxZoom 20, the narrowest allowed viewport is 5 wide.
     */
    public final void updateMinimumViewportSize() {
        minViewportWidth = maxViewport.width() / maxZoom;
        minViewportHeight = maxViewport.height() / maxZoom;
    }

    /**
     * Copies the four edges into the existing maxViewport object instead of keeping the argument,
     * then refreshes the minimum size; currentViewport is not re-constrained here.
     */
    public void setMaxViewport(Viewport viewport) {
        maxViewport.left = viewport.left;
        maxViewport.top = viewport.top;
        maxViewport.right = viewport.right;
        maxViewport.bottom = viewport.bottom;

        updateMinimumViewportSize();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    /**
     * Only contentRectMinusMargins changes, recomputed from the current
     * contentRectMinusAllMargins, so padding set before that rectangle is filled gives offsets
     * from zero.
     */
    public void setChartPadding(int left, int top, int right, int bottom) {

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentRectMinusMargins.left = contentRectMinusAllMargins.left + paddingLeft;
        contentRectMinusMargins.top = contentRectMinusAllMargins.top + paddingTop;
        contentRectMinusMargins.right = contentRectMinusAllMargins.right - paddingRight;
        contentRectMinusMargins.bottom = contentRectMinusAllMargins.bottom - paddingBottom;
    }

    /**
     * Linear mapping in which currentViewport.left lands on the left edge. With left = 0, width() = 10 and a
     * width of 200, value 5 maps to left + 100.
     */
    public float computeRawX(float valueX) {
        final float pixelOffset = (valueX - currentViewport.left)
                * (contentRectMinusMargins.width() / currentViewport.width());
        return contentRectMinusMargins.left + pixelOffset;
    }

    /**
     * Screen y grows downward, so currentViewport.bottom lands on the bottom edge and larger values
     * move up.
     */
    public float computeRawY(float valueY) {
        final float pixelOffset = (valueY - currentViewport.bottom)
                * (contentRectMinusMargins.height() / currentViewport.height());
        return contentRectMinusMargins.bottom - pixelOffset;
    }

    /**
     * Pixel size the whole maxViewport would take at the current zoom. With a maximum width of
     * 100, a current width of 25 and 200 content pixels, x is 800; the cast truncates toward zero.
     */
    public void computeCurrentPixelSize(Point out) {
        out.set((int) (maxViewport.width() * contentRectMinusMargins.width() / currentViewport.width()),
                (int) (maxViewport.height() * contentRectMinusMargins.height() / currentViewport.height()));
    }

    /**
     * Viewport y grows upward, so top is greater than bottom. A span below the minimum is widened
     * from left, shifted back inside the maximum viewport, and each edge is then clamped. With a
     * minimum width of 5, left 98, right 99 and a maximum right of 100, right first becomes 103,
     * then 100, and left becomes 95.
     */
    public void constrainViewport(float left, float top, float right, float bottom) {
        if (right - left < minViewportWidth) {
            right = left + minViewportWidth;
            if (left < maxViewport.left) {
                left = maxViewport.left;
                right = left + minViewportWidth;
            } else if (right > maxViewport.right) {
                right = maxViewport.right;
                left = right - minViewportWidth;
            }
        }

        if (top - bottom < minViewportHeight) {
            bottom = top - minViewportHeight;
            if (top > maxViewport.top) {
                top = maxViewport.top;
                bottom = top - minViewportHeight;
            } else if (bottom < maxViewport.bottom) {
                bottom = maxViewport.bottom;
                top = bottom + minViewportHeight;
            }
        }

        currentViewport.left = Math.max(maxViewport.left, left);
        currentViewport.top = Math.min(maxViewport.top, top);
        currentViewport.right = Math.min(maxViewport.right, right);
        currentViewport.bottom = Math.max(maxViewport.bottom, bottom);
        // Throws NullPointerException when viewportListener has been set to null.
        Objects.requireNonNull(viewportListener);
    }

    /**
     * Sets the current viewport, constrained to the maximum viewport.
     */
    public void setViewport(Viewport viewport) {
        constrainViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    /**
     * Moves the viewport without changing its size; the requested corner is clamped so the current
     * width and height still fit.
     */
    public void setViewportOrigin(float left, float top) {
        float currentWidth = currentViewport.width();
        float currentHeight = currentViewport.height();

        // Keeps the whole current span inside maxViewport. With left = 0, right = 100 and a width of 30,
        // a requested left of 90 becomes 70.
        left = Math.max(maxViewport.left, Math.min(left, maxViewport.right - currentWidth));
        // Top must be at least maxViewport.bottom plus the height, or bottom would drop below the
        // maximum viewport.
        top = Math.max(maxViewport.bottom + currentHeight, Math.min(top, maxViewport.top));

        constrainViewport(left, top, left + currentWidth, top - currentHeight);
    }

    /**
     * Inverse of computeRawX and computeRawY. Rect.contains excludes the right and bottom edges,
     * so a pixel exactly on the bottom edge returns false and leaves out unchanged.
     */
    public boolean pixelToViewport(float pixelX, float pixelY, PointF out) {
        // Recalculate raw position to X and Y axis values.
        if (contentRectMinusMargins.contains((int) pixelX, (int) pixelY)) {
            final float rawX = currentViewport.left + (pixelX - contentRectMinusMargins.left)
                    * currentViewport.width() / contentRectMinusMargins.width();
            // Inside the rectangle the offset from the bottom edge is negative and the height is
            // negated, so higher pixels give larger values. With viewport bottom 0 and height 10,
            // pixel bottom 300, pixel height 200 and pixelY 200, rawY is 5.
            final float rawY = currentViewport.bottom + (pixelY - contentRectMinusMargins.bottom)
                    * currentViewport.height() / -contentRectMinusMargins.height();
            out.set(rawX, rawY);
            return true;
        } else {
            return false;
        }
    }
}
