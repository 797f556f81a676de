/*
 * Makes an entire string one tappable link whose clicks are forwarded by a ClickableSpan subclass
 * to a caller-supplied View.OnClickListener.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LinkTextView extends TextView {
    public static class ClickableLinkSpan extends ClickableSpan {
        public View.OnClickListener listener;

        public ClickableLinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ClickableSpan only receives clicks under a LinkMovementMethod, so one is installed unless
     * one is already present or linksClickable is off. The span then covers the whole text, from 0
     * to its length, so an empty string leaves nothing to tap.
     */
    public void setLinkText(String text, View.OnClickListener listener) {
        MovementMethod m = getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))
            && getLinksClickable()) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }

        SpannableString ss = new SpannableString(text);
        ClickableLinkSpan clickableSpan = new ClickableLinkSpan(listener);
        ss.setSpan(clickableSpan, 0, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(ss);
    }
}
