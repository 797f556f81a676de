/*
 * Reads a shape and two drawables from the PressableButton styleable attributes, then installs a
 * TouchStateListener that drives the background. On ACTION_DOWN the listener sets the pressed
 * background plus a small top padding. When the touch ends, is cancelled, or moves off the button,
 * it restores the up background and zero padding. Shape 0 or 1 uses a yellow-green pair, 2 the
 * custom pair, 3 a grey pair, and any other value leaves the background untouched.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;


import com.privatewifi.datacompress.hybrid.R;

/**
 * A button that can change background image on action down & action up.
 */
public class PressableButton extends Button {


    public TouchStateListener touchStateListener;
    /**
     * Read by the listener on every touch, so a change made directly to this field applies from
     * the next press.
     */
    public int shape;
    public Drawable upBackgroundDrawable;
    public Drawable tapBackgroundDrawable;


    /**
     * Indices follow R.styleable.PressableButton: 0 is the shape (default 0), 1 the tap drawable
     * and 2 the up drawable. The array is recycled in finally even if a read fails. The listener
     * must exist before applyUpBackground runs, since that call sets the initial background.
     */
    public PressableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme t = context.getTheme();
        TypedArray attributeArray = t.obtainStyledAttributes(attrs, R.styleable.PressableButton, 0, 0);
        try {
            shape = attributeArray.getInt(0, 0);
            upBackgroundDrawable = attributeArray.getDrawable(2);
            tapBackgroundDrawable = attributeArray.getDrawable(1);
        } finally {
            attributeArray.recycle();
        }
        this.touchStateListener = new TouchStateListener(context);
        this.setOnTouchListener(touchStateListener);
        touchStateListener.applyUpBackground(this);
    }


    /**
     * Gets the shape of the background .
     *
     * @return  the shape of the background
     */
    public int getShape() {
        return shape;
    }

    /**
     * Gets the {@code tapBackgroundDrawable} of the background
     *
     * @return drawable of the background when the button is touched
     */
    public Drawable getTapBackgroundDrawable() {
        return tapBackgroundDrawable;
    }

    /**
     * Gets the {@code upBackgroundDrawable} of the background
     *
     * @return drawable of the background when the button is not touched
     */
    public Drawable getUpBackgroundDrawable() {
        return upBackgroundDrawable;
    }

    /**
     * Sets the shape for the button background drawable.
     * Shapes 0 and 1 use the yellow-green backgrounds, 3 the grey ones and
     * 2 the custom up and tap drawables.
     *
     * @param shape - background shape
     */

    public void setShape(int shape) {
        this.shape = shape;
        // Reapplies the up background right away, so the new shape shows without waiting for a
        // touch.
        touchStateListener.applyUpBackground(this);
        invalidate();
    }

    /**
     * Sets the drawable used while the user is touching the button;
     *
     * @param drawable - desired bitmap drawable
     */
    public void setTapBackgroundDrawable(Drawable drawable) {
        // Only stored; it is shown at the next ACTION_DOWN, and only while shape is 2.
        tapBackgroundDrawable = drawable;
        invalidate();
    }

    /**
     * Sets the drawable used while the user is not touching the button;
     *
     * @param drawable - desired bitmap drawable
     */
    public void setUpBackgroundDrawable(Drawable drawable) {
        // Stored but not applied; the view keeps its current background until applyUpBackground
        // next runs, through setShape or the end of a touch.
        upBackgroundDrawable = drawable;
        invalidate();
    }

    /**
     * Listens to when the user let's go of PressableButton or slides on the Button
     * <p/>
     * Changes the Background of the {@code PressableButton},
     * depending what is the shape, or the {@code upDrawable} or {@code tapDrawable}
     */
    public class TouchStateListener implements OnTouchListener {
        /**
         * Used to load the built-in drawables and to read the screen density.
         */
        public Context context;


        public TouchStateListener(Context context) {
            this.context = context;

        }

        /**
         * Always returns false, so the event still reaches the button's own touch handling and
         * clicks keep working.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Drawable tapDrawable;
                    if (shape == 1 || shape == 0) {
                        tapDrawable = context.getResources().getDrawable(R.drawable.button_yellow_green_tap);
                        v.setBackground(tapDrawable);
                    } else if (shape == 2) {
                        tapDrawable = PressableButton.this.tapBackgroundDrawable;
                        v.setBackground(tapDrawable);
                    } else if (shape == 3) {
                        tapDrawable = context.getResources().getDrawable(R.drawable.button_grey_tap);
                        v.setBackground(tapDrawable);
                    }
                    // padding used to simulate depression is set from current density
                    float dpi = context.getResources().getDisplayMetrics().densityDpi;
                    // Converts 4 dp to pixels. At densityDpi 320 that is 4 * 2 = 8 px of top
                    // padding, which pushes the label down while the button is pressed. The cast
                    // truncates, so 213 dpi gives 5.
                    int padding = (int) (4.0f * (dpi / 160.0f));
                    v.setPadding(0, padding, 0, 0);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    applyUpBackground(v);
                    break;

                // The visible rect is in the view's own coordinates, the same space as event.getX
                // and getY, so a finger dragged off the button brings the up background back while
                // the touch continues.
                case MotionEvent.ACTION_MOVE: {
                    Rect rect = new Rect();
                    v.getLocalVisibleRect(rect);
                    // if we are no longer touching the Button, restore the up background
                    if (!rect.contains((int) event.getX(), (int) event.getY()) && !rect.contains((int) event.getX(), (int) event.getY()))
                        applyUpBackground(v);
                    break;
                }
                default:
                    return false;
            }
            return false;
        }

        /**
         * Shared by the constructor, setShape and the end-of-touch cases. The padding reset undoes
         * the top padding set on ACTION_DOWN, including for shapes outside 0 to 3.
         */
        public void applyUpBackground(View view) {
            Drawable upDrawable;
            if (shape == 1 || shape == 0) {
                upDrawable = context.getResources().getDrawable(R.drawable.button_yellow_green_up);
                view.setBackground(upDrawable);
            } else if (shape == 2) {
                upDrawable = PressableButton.this.upBackgroundDrawable;
                view.setBackground(upDrawable);
            } else if (shape == 3) {
                upDrawable = context.getResources().getDrawable(R.drawable.button_grey_up);
                view.setBackground(upDrawable);
            }
            view.setPadding(0, 0, 0, 0);
        }
    }
}
