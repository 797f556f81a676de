package ui;

import android.view.View;

/**
 * Sets the visibility of two views of a layout in one call.
 */
public class ViewUtils {

    public static void setVisibilities(View root, int firstId, int firstVisibility,
                                       int secondId, int secondVisibility) {
        root.findViewById(firstId).setVisibility(firstVisibility);
        root.findViewById(secondId).setVisibility(secondVisibility);
    }
}
