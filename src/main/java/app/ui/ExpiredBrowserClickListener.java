/*
 * When clicked, relaunches ExpiredActivity with the expiration type
 * START_BROWSER_AND_EXIT_EXPIRED.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.talbebex.privatewifi.ExpiredActivity;

public class ExpiredBrowserClickListener implements View.OnClickListener {
    public final ExpiredActivity activity;

    public ExpiredBrowserClickListener(ExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ExpiredActivity.class);
        intent.putExtra("EXPIRATION_TYPE_KEY", "START_BROWSER_AND_EXIT_EXPIRED");
        // NEW_TASK with CLEAR_TASK removes the existing activities of the task, so the relaunched
        // screen is the only one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
