package app.chart;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Objects;

import lecho.lib.hellocharts.model.Viewport;

/**
 * Class responsible for all mapping between pixels and values.
 * Also menages viewport and maximum viewport.
 */
public class ChartComputator {

    private static final float MAX_ZOOM_COEFICIENT = 20.0f;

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

    public float minViewportWidth;
    public float minViewportHeight;

    public float maxZoom = ChartComputator.MAX_ZOOM_COEFICIENT;

    public ViewportListener viewportListener = new EmptyViewportListener();

    public ChartComputator() {
    }

    /**
     * Minimum size is the maxViewport measure divided by maxZoom. With the default maxZoom of 20,
     * a value of 100 gives a minimum of 5.
     */
    public final void updateMinimumViewportSize() {
        minViewportWidth = maxViewport.d() / maxZoom;
        minViewportHeight = maxViewport.a() / maxZoom;
    }

    public void setCurrentViewport(Viewport viewport) {
        final float left = viewport.b;
        final float top = viewport.c;
        final float right = viewport.d;
        final float bottom = viewport.e;
        maxViewport.b = left;
        maxViewport.c = top;
        maxViewport.d = right;
        maxViewport.e = bottom;

        // Must follow the four assignments so that constrainViewport clamps against the new
        // limits.
        updateMinimumViewportSize();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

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
     * Linear mapping in which currentViewport.b lands on the left edge. With b = 0, d() = 10 and a
     * width of 200, value 5 maps to left + 100.
     */
    public float computeRawX(float valueX) {
        final float pixelOffset = (valueX - currentViewport.b)
                * (contentRectMinusMargins.width() / currentViewport.d());
        return contentRectMinusMargins.left + pixelOffset;
    }

    /**
     * Screen y grows downward, so currentViewport.e lands on the bottom edge and larger values
     * move up.
     */
    public float computeRawY(float valueY) {
        final float pixelOffset = (valueY - currentViewport.e)
                * (contentRectMinusMargins.height() / currentViewport.a());
        return contentRectMinusMargins.bottom - pixelOffset;
    }

    public void computeCurrentPixelSize(Point out) {
        out.set((int) (maxViewport.d() * contentRectMinusMargins.width() / currentViewport.d()),
                (int) (maxViewport.a() * contentRectMinusMargins.height() / currentViewport.a()));
    }

    /**
     * Vertical values run with top greater than bottom. A span narrower than the minimum is first
     * widened, then shifted back inside maxViewport if widening pushed it past an edge.
     */
    public void constrainViewport(float left, float top, float right, float bottom) {
        if (right - left < minViewportWidth) {
            right = left + minViewportWidth;
            if (left < maxViewport.b) {
                left = maxViewport.b;
                right = left + minViewportWidth;
            } else if (right > maxViewport.d) {
                right = maxViewport.d;
                left = right - minViewportWidth;
            }
        }

        if (top - bottom < minViewportHeight) {
            bottom = top - minViewportHeight;
            if (top > maxViewport.c) {
                top = maxViewport.c;
                bottom = top - minViewportHeight;
            } else if (bottom < maxViewport.e) {
                bottom = maxViewport.e;
                top = bottom + minViewportHeight;
            }
        }

        // The final clamp applies even when no widening happened, so the result never extends past
        // maxViewport.
        currentViewport.b = Math.max(maxViewport.b, left);
        currentViewport.c = Math.min(maxViewport.c, top);
        currentViewport.d = Math.min(maxViewport.d, right);
        currentViewport.e = Math.max(maxViewport.e, bottom);
        Objects.requireNonNull(viewportListener);
    }

    /**
     * Sets the current viewport, constrained to the maximum viewport.
     */
    public void setViewport(Viewport viewport) {
        constrainViewport(viewport.b, viewport.c, viewport.d, viewport.e);
    }

    public void setViewportOrigin(float left, float top) {
        float currentWidth = currentViewport.d();
        float currentHeight = currentViewport.a();

        // Keeps the whole current span inside maxViewport. With b = 0, d = 100 and a width of 30,
        // a requested left of 90 becomes 70.
        left = Math.max(maxViewport.b, Math.min(left, maxViewport.d - currentWidth));
        top = Math.max(maxViewport.e + currentHeight, Math.min(top, maxViewport.c));

        constrainViewport(left, top, left + currentWidth, top - currentHeight);
    }

    /**
     * Returns false and leaves out untouched for pixels outside contentRectMinusMargins. The
     * containment test uses the coordinates truncated to int.
     */
    public boolean pixelToViewport(float pixelX, float pixelY, PointF out) {
        // Recalculate raw position to X and Y axis values.
        if (contentRectMinusMargins.contains((int) pixelX, (int) pixelY)) {
            final float rawX = currentViewport.b + (pixelX - contentRectMinusMargins.left)
                    * currentViewport.d() / contentRectMinusMargins.width();
            // The negated height turns downward screen offsets into upward value offsets.
            final float rawY = currentViewport.e + (pixelY - contentRectMinusMargins.bottom)
                    * currentViewport.a() / -contentRectMinusMargins.height();
            out.set(rawX, rawY);
            return true;
        } else {
            return false;
        }
    }
}
