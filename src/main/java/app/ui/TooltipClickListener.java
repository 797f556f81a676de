/*
 * Toggles help tooltips on the settings screen. A click first closes any tooltip open on the
 * controller's hint views, where an open tooltip is the ToolTipView stored in a view's tag. If the
 * clicked anchor was the one open, it stops there. Otherwise it builds a new tooltip below
 * anchorView from color and dimension resources and stores it in the anchor's tag. Tapping the
 * tooltip itself removes it through PurchaseCallback.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.SettingsController;

import tooltip.ToolTipConfig;
import tooltip.ToolTipView;

public final class TooltipClickListener implements View.OnClickListener {

    public final SettingsController host;
    public final View anchorView;
    public final String text;
    public final TooltipAnchor anchor;
    public final ViewGroup container;

    public TooltipClickListener(SettingsController host, View anchorView, String text, TooltipAnchor anchor, ViewGroup container) {
        this.host = host;
        this.anchorView = anchorView;
        this.text = text;
        this.anchor = anchor;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        // Close any open tooltip; tapping the anchor of the open one only closes it.
        for (TooltipAnchor item : host.hintViews) {
            View hintLayout = item.getHintLayout();
            if (hintLayout.getTag() == null) {
                continue;
            }
            ((ToolTipView) hintLayout.getTag()).remove();
            hintLayout.setTag(null);
            // Reaching the anchor of the open tooltip means the click was meant to close it, so no
            // new tooltip is shown.
            if (hintLayout == anchorView) {
                return;
            }
        }

        int color = ContextCompat.getColor(host.getActivity(), R.color.tool_tip_color);
        int padding = host.getResources().getDimensionPixelSize(R.dimen.tool_tips_padding);
        int textSize = host.getResources().getDimensionPixelSize(R.dimen.tool_tips_text_size);
        int radius = host.getResources().getDimensionPixelSize(R.dimen.tool_tips_radius);
        int textColor = ContextCompat.getColor(host.getActivity(), R.color.tool_tip_text_color);
        // The one padding value fills all four padding slots.
        ToolTipConfig config = new ToolTipConfig(0, text, textColor, textSize, color, padding, padding, padding, padding, radius, null);
        Context context = anchor.getContext();
        ToolTipView tip = new ToolTipView(context, anchorView, container, Gravity.BOTTOM, config, null);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tip.container.addView(tip, marginLayoutParams);
        // The tip registers itself as the listener for its own pre-draw event.
        tip.getViewTreeObserver().addOnPreDrawListener(tip);
        // The tag marks this anchor as having an open tooltip for the next click.
        anchorView.setTag(tip);
        tip.setOnToolTipClickedListener(new PurchaseCallback(anchorView));
    }
}
