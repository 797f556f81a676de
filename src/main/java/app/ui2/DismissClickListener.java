/*
 * Dismisses the dialog whichever button was pressed.
 */
package app.ui2;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
