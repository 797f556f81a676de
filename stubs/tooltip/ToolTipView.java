/*
 * Stand-in for the tooltip library's ToolTipView (no package registry serves that library). The
 * caller adds it to a container and registers it as a pre-draw listener; on each pre-draw it places
 * itself under its anchor, centred on it and kept inside the container. A tap on it goes to its
 * OnToolTipClickedListener. Only gravity BOTTOM (80), the one the app uses, is supported.
 */
package tooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * A rounded text bubble shown under an anchor view inside a container.
 */
public class ToolTipView extends TextView implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener {

    /**
     * Told when the user taps the tooltip.
     */
    public interface OnToolTipClickedListener {
        void onToolTipClicked(ToolTipView toolTipView);
    }

    public final View anchor;
    public final ViewGroup container;
    public OnToolTipClickedListener listener;

    public ToolTipView(Context context, View anchor, ViewGroup container, int gravity, ToolTipConfig config,
            OnToolTipClickedListener listener) {
        super(context);
        this.anchor = anchor;
        this.container = container;
        this.listener = listener;
        setText(config.text);
        setTextColor(config.textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
        if (config.typeface != null) {
            setTypeface(config.typeface);
        }
        setPadding(config.paddingLeft, config.paddingTop, config.paddingRight, config.paddingBottom);
        GradientDrawable background = new GradientDrawable();
        background.setColor(config.backgroundColor);
        background.setCornerRadius(config.cornerRadius);
        setBackground(background);
        setOnClickListener(this);
    }

    public void setOnToolTipClickedListener(OnToolTipClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the tooltip out of its container and stops placing it.
     */
    public void remove() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        container.removeView(this);
    }

    @Override
    public boolean onPreDraw() {
        int[] anchorLocation = new int[2];
        int[] containerLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        container.getLocationInWindow(containerLocation);
        float x = anchorLocation[0] - containerLocation[0] + (anchor.getWidth() - getWidth()) / 2f;
        x = Math.max(0, Math.min(x, container.getWidth() - getWidth()));
        float y = anchorLocation[1] - containerLocation[1] + anchor.getHeight();
        setX(x);
        setY(y);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onToolTipClicked(this);
        }
    }
}
