/*
 * Supplies a context and the hint layout whose tag holds its open tooltip.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public interface TooltipAnchor {
    Context getContext();
    View getHintLayout();
}
