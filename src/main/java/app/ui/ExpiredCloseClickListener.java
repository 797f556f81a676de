/*
 * When clicked, switches the held ExpiredActivity to its visit layout through the static
 * applyVisitLayout.
 */
package app.ui;

import android.view.View;

import com.talbebex.privatewifi.ExpiredActivity;

public class ExpiredCloseClickListener implements View.OnClickListener {
    public final ExpiredActivity activity;

    public ExpiredCloseClickListener(ExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ExpiredActivity.applyVisitLayout(activity);
    }
}
