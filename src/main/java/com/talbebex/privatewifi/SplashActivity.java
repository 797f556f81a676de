/*
 * Shows the splash screen while deciding where the app starts. The onResumeFragments override starts the
 * process. Without a network it calls fetchProfile directly. With one it runs
 * WifiAuthorizationTask and, when credentials are stored, also queues a services request. The task
 * either shows a blocking authorization dialog or calls fetchProfile. On success, fetchProfile
 * waits until at least 1500 ms have passed since onStart, then calls navigateTo with 1 for
 * registration or 2 for home. The stopped flag, set by onStop, onBackPressed and navigateTo, makes
 * late callbacks do nothing.
 */
package com.talbebex.privatewifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.services.GetServicesRequest;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;
import com.privatewifi.datacompress.hybrid.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.network.ConnectivityChecker;
import params.ServiceParams;
import app.ui.BaseActivity;
import ui.OpenBrowserClickListener;
import app.ui.SplashDialogListener;
import app.ui2.NetworkUtils;
import app.ui2.SubscriptionPrefsReset;
import app.ui2.ProfileHolder;
import config.AppConfig;

public class SplashActivity extends BaseActivity {

	/**
	 * Runs the connectivity check off the main thread and acts on the result on the main thread.
	 */
	public class WifiAuthorizationTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two calls so
		 * the value is seen.
		 */
		public boolean wifiNotAuthorized;

		public WifiAuthorizationTask() {
		}

		@Override
		public Void doInBackground(Void... voids) {
			synchronized (this) {
				wifiNotAuthorized = !ConnectivityChecker.checkConnectivity(this);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Returns when the activity has stopped, so a hidden activity neither shows a dialog
			// nor navigates.
			if (stopped) {
				return;
			}
			if (wifiNotAuthorized) {
				// errorDialog acts as a guard so only one dialog exists at a time.
				// dismissErrorDialog and onStop clear it so a later check can show a new one.
				if (errorDialog == null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this);
					dialogBuilder.setTitle(getString(R.string.error_wifi_authorization_dialog_title));
					dialogBuilder.setMessage(getString(R.string.error_wifi_authorization_dialog_text,
							getString(R.string.app_name)));
					dialogBuilder.setCancelable(false);
					dialogBuilder.setPositiveButton(getString(R.string.dialog_open_browser), new OpenBrowserClickListener(SplashActivity.this));
					dialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), new SplashDialogListener(SplashActivity.this));
					dialogBuilder.setNeutralButton(getString(R.string.dialog_retry), new SplashRetryListener(SplashActivity.this));
					errorDialog = dialogBuilder.create();
					errorDialog.setCanceledOnTouchOutside(false);
					errorDialog.show();
				}
				return;
			}

			fetchProfile();
		}
	}

	public static final int DEFAULT_VALUE = 0;
	public AlertDialog errorDialog;
	public Handler handler;
	/**
	 * Set in onStart and used by the profile success handler to work out how long the splash must
	 * still stay up.
	 */
	public long startTimeMillis;
	/**
	 * Becomes true on stop, on Back, or once navigation starts, and is cleared again in onStart.
	 */
	public boolean stopped = false;

	/**
	 * Dismisses the given dialog when it is non-null, and always clears errorDialog so the next
	 * failed check can show a fresh dialog.
	 */
	public static void dismissErrorDialog(SplashActivity activity, DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		activity.errorDialog = null;
	}

	@Override
    public void onBackPressed()
    {
		super.onBackPressed();
		stopped = true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		handler = new Handler();

		if (this.getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ExpiredActivity.expirationHandled = false;
	}

	@Override
	public void onStop() {
		// Setting stopped before dismissing the dialog makes pending handler posts and task
		// results return early.
		stopped = true;
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		errorDialog = null;
		super.onStop();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		if (NetworkUtils.isConnected(AppConfig.context)) {
			new WifiAuthorizationTask().execute();
			// The services request runs alongside the authorization task and is only queued when
			// credentials are stored.
			if (!ProfileRequestHelper.noCredentialsStored()) {
				SpiceManager spiceManager = getSpiceManager();
				GetServicesRequest servicesRequest = new GetServicesRequest(ServiceParams.get());
				spiceManager.execute(servicesRequest, new GetServicesRequest.PendingServicesRequestListener());
			}
		} else {
			fetchProfile();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		startTimeMillis = System.currentTimeMillis();
	}

	public final void fetchProfile() {
		// Without stored credentials there is nothing to fetch, so registration opens at once with
		// no minimum splash time.
		if (ProfileRequestHelper.noCredentialsStored()) {
			navigateTo(1);
			return;
		}

		getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(true), profileRequestListener);
	}	

	public final ProfileRequestHelper.ProfilePendingRequestListener profileRequestListener = new ProfileRequestHelper.ProfilePendingRequestListener() {

		@Override
		public void onRequestFailure(SpiceException requestException) {
			// Only NoNetworkException failures are retried, every 5000 ms with no limit. Any other failure
			// leaves the splash screen up with no navigation.
			if (requestException instanceof NoNetworkException) {
				// Retry the request if there was a connection error.
				handler.postDelayed(new Runnable() {
					public void run() {
						fetchProfile();
					}
				}, 5000);
			}
		}

		@Override
		public void onRequestSuccess(final ProfileResponse profileResponse) {
			// A null response is ignored and nothing navigates.
			if (profileResponse == null) {
				return;
			}
			// Store valid profile response.
			ProfileHolder.profile = profileResponse;

            long elapsedMillis = (System.currentTimeMillis() - startTimeMillis);
            // Example: a profile that arrives 400 ms after onStart gives 1100 ms of extra delay.
            // One that took 2000 ms gives -500, which is clamped to 0.
            long remainingTime = 1500 - elapsedMillis;
            // Keep the splash screen up for at least 1500 ms; never use a negative delay.
            if (remainingTime < 0) {
                remainingTime = 0;
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Forward to registration when the profile requires it.
                    boolean needsToRegister = ProfileRequestHelper.needToRegister(profileResponse);
                    int dest = needsToRegister ? 1 : 2;
                    navigateTo(dest);
                }
            }, remainingTime);
		}
	};

	public final void navigateTo(int dest) {
		// dest 1 means registration: subscription keys are reset and the trial flag is cleared
		// first. Any other value opens HomeActivity. Because stopped is set before startActivity,
		// a second call from a retry or a handler post returns at the top.
		if (stopped) {
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Class<?> clazz;
		if (dest == 1) {
			SubscriptionPrefsReset.resetSubscriptionKeys();
			RegistrationActivity.setAlreadyUsedTrialOnDevice(false);
			clazz = RegistrationActivity.class;
		} else {
			clazz = HomeActivity.class;
		}

		intent.setClass(this, clazz);

		// Prevent double events.
		stopped = true;
		startActivity(intent);
		finish();
	}

}
