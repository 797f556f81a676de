/*
 * Shows the quick-start tour by placing a QuickstartTourFragment in the fragment_container of the
 * activity_home layout; HomeActivity starts this activity on the first launch.
 */
package com.talbebex.privatewifi;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.ui.BaseActivity;
import app.ui.LogTags;
import app.ui.QuickstartTourFragment;

import com.privatewifi.datacompress.hybrid.R;

import app.ui2.FontUtils;

import java.util.Hashtable;

public class QuickstartTourActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        TextView tv = (TextView) findViewById(R.id.detail_text);
        tv = (TextView) findViewById(R.id.start_text);

        // Tablets follow the sensor within landscape and phones are locked to portrait, matching
        // the home screens.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The fragment is added only when the layout has the container and the activity is not
        // being recreated, since a recreated activity already has the fragment restored.
        if (findViewById(R.id.fragment_container) != null) {

            if (savedInstanceState != null) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();


            transaction.add(R.id.fragment_container, new QuickstartTourFragment(), LogTags.quickstartTourTag);

            transaction.commit();

        }
    }

}
