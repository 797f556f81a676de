/*
 * Modifies two ScrollView behaviours, focus requests into children and the reaction to size
 * changes, and exposes only the constructors used when inflating from XML.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps its child views from requesting focus.
 */

public class NonFocusingScrollView extends ScrollView {



    public NonFocusingScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Returns true without calling super, which reports that focus was taken while no child is
     * ever asked to take it.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction,
                                               Rect previouslyFocusedRect) {
        return true;
    }

    /**
     * Not calling super skips ScrollView's own resize handling, which would otherwise scroll a
     * focused child back into view.
     */
    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // size changes are deliberately ignored
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return super.requestRectangleOnScreen(rectangle, immediate);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {

            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);


    }


}
