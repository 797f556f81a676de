/*
 * Stand-in for the tooltip library's ToolTipConfig (no package registry serves that library). It
 * holds only what the app passes to its one constructor and what ToolTipView reads.
 */
package tooltip;

import android.graphics.Typeface;

/**
 * Look of a tooltip: text, colours, text size, padding and corner radius, all sizes in pixels.
 */
public class ToolTipConfig {

    /** First constructor argument; the app passes 0 and this stand-in has only one look. */
    public final int style;
    public final CharSequence text;
    public final int textColor;
    public final int textSize;
    public final int backgroundColor;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final int cornerRadius;
    /** Null keeps the default typeface. */
    public final Typeface typeface;

    public ToolTipConfig(int style, CharSequence text, int textColor, int textSize, int backgroundColor,
            int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int cornerRadius,
            Typeface typeface) {
        this.style = style;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.backgroundColor = backgroundColor;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.cornerRadius = cornerRadius;
        this.typeface = typeface;
    }
}
