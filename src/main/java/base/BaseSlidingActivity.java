package base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privatewifi.datacompress.hybrid.R;

import app.menu.MenuHolder;
import billing.BillingActivity;

/**
 * Base of the activities that sit in a sliding menu. onCreate creates the holder with its
 * SlidingMenu and puts the custom title bar into the action bar; attaching the menu is left to the
 * subclass.
 */
public class BaseSlidingActivity extends BillingActivity {
    public MenuHolder menuHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuHolder = new MenuHolder(this);
        menuHolder.slidingMenu = new SlidingMenu(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
    }

    /**
     * Shows title as text in the action bar in place of the title image.
     */
    public void setActionBarTitle(String title) {
        TextView titleText = findViewById(R.id.actionBarTitleTextView);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        findViewById(R.id.actionBarTitleImageView).setVisibility(View.GONE);
    }
}
