/*
 * An EditText for the registration forms that turns off horizontal scrolling in both constructors,
 * so long input wraps. requestRectangleOnScreen only delegates to the parent.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class RegistrationEditText extends EditText {

    /**
     * Only constructors that take attributes exist, so the view can be inflated from layout XML
     * but not built from a bare Context.
     */
    public RegistrationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontallyScrolling(false);
    }

    public RegistrationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Wrap long text instead of scrolling it horizontally.
        setHorizontallyScrolling(false);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        return super.requestRectangleOnScreen(rectangle);
    }

}
