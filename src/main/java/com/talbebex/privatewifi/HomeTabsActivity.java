/*
 * Shows the account screen as a stand-alone activity on the same sliding base class, with the same
 * orientation rules as the home screen; its up button is handled in onOptionsItemSelected.
 */
package com.talbebex.privatewifi;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import base.BaseSlidingActivity;
import ui.AccountFragment;
import app.ui.BaseActivity;
import app.ui.LogTags;

import com.privatewifi.datacompress.hybrid.R;

public class HomeTabsActivity extends BaseSlidingActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tabs);

        // Only a fresh start adds AccountFragment under LogTags.accountTag; after recreation the
        // framework has restored it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.fragment_container, new AccountFragment(), LogTags.accountTag);

            transaction.commit();

        }
        // Tablets follow the sensor within landscape; phones are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    /**
     * The action bar's home item calls onBackPressed() and refreshes the options menu, returning true so the
     * event stops here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                invalidateOptionsMenu();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
