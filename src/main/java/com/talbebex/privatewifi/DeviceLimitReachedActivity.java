package com.talbebex.privatewifi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.privatewifi.datacompress.hybrid.R;

import app.ui.BaseActivity;

/**
 * DeviceLimitReachedActivity
 */
public class DeviceLimitReachedActivity extends BaseActivity implements DeviceLimitHelper.DeviceLimitListener {

    /*
     *  Statics
     */

    public static final String REFETCH_PROFILE_EXTRA = DeviceLimitReachedActivity.class.getName() + "REFETCH_PROFILE_ON_STARTUP";

    /*
     *  Members
     */

    public DeviceLimitHelper presenter;

    /*
     *  Lifecycle
     */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout to the activity
        setContentView(R.layout.activity_device_limit_reached);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Hide the action bar from layout in tablet
            getActionBar().hide();
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Initialize the presenter and bind it to the content view
        presenter = new DeviceLimitHelper(this, this);
        // The presenter needs the content view, so it is created only after setContentView has
        // run.
        presenter.showDeviceLimitError(getWindow().getDecorView().findViewById(android.R.id.content));

        // When asked to refetch the profile, flag the presenter and
        // replace the intent so the extra is not handled again.
        if (getIntent().hasExtra(REFETCH_PROFILE_EXTRA)) {
            presenter.limitReached = true;
            // The extra is handled once: replacing the intent keeps it from being seen again when
            // the activity is recreated.
            setIntent(new Intent(getApplicationContext(), DeviceLimitReachedActivity.class));
        }
    }

    @Override
    public void onStop() {
        // The progress dialog belongs to the presenter but is dismissed here, so it does not
        // outlive the stopped window.
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing()) {
            presenter.progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Navigates to HomeActivity, clearing the activities above it.
     */
    @Override
    public void onLimitResolved() {
        // Close current activity
        finish();

        // Navigate to HomeActivity
        Intent intent = new Intent();
        // CLEAR_TOP removes the activities above an existing HomeActivity instead of adding
        // another copy of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }

    /*
     *  Actions
     */

    /**
     * Handles the clicked view
     * @param view the clicked view
     */
    public void onClick(View view) {

        // Cancel button: go back to previous screen
        if (R.id.register_device_limit_reached_cancel_button == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check the device limit each time the screen is shown
        presenter.validateDeviceLimit();
    }

}
