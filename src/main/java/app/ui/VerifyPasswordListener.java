/*
 * Handles the result of the password check that ErrorDialogFragment starts on dismiss, and stops
 * the separate spice manager created for it on success and on failure. A non-success status with
 * code 2010 opens ChangePasswordActivity with a forced-change flag. Code 2011 opens it with the
 * response date. Any other outcome opens nothing.
 */
package app.ui;

import android.content.Intent;

import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.pojo.VerifyPasswordResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class VerifyPasswordListener implements PendingRequestListener
{
	/**
	 * Used only for its stored application context.
	 */
	public final ErrorDialogFragment fragment;
	public final SpiceManager spiceManager;

	public VerifyPasswordListener(ErrorDialogFragment fragment, SpiceManager spiceManager)
	{
		this.fragment = fragment;
		this.spiceManager = spiceManager;
	}

	@Override
	public void onRequestFailure(SpiceException exceptions)
	{
		// A failed request opens nothing and only stops the manager.
		this.spiceManager.shouldStop();
	}

	@Override
	public void onRequestSuccess(Object resultsObject)
	{
		VerifyPasswordResponse response = (VerifyPasswordResponse) resultsObject;
		// Status is compared case-insensitively. Anything other than "success" is checked against
		// the two codes.
		if(!"success".equalsIgnoreCase(response.getStatus()))
		{
			if ("2010".equals(response.getCode())) {
				Intent intent = new Intent(this.fragment.context.getApplicationContext(), ChangePasswordActivity.class);
				intent.putExtra("BUNDLE_KEY_FORCE_CHANGE_PASSWORD", true);
				// NEW_TASK is needed because the activity is started from the application context,
				// not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.fragment.context.startActivity(intent);
			}
			else if ("2011".equals(response.getCode()))
			{
				Intent intent = new Intent(this.fragment.context.getApplicationContext(), ChangePasswordActivity.class);
				// The title tells when the outdated password was set.
				intent.putExtra("BUNDLE_KEY_CHANGED_DATE", response.getDate());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.fragment.context.startActivity(intent);
			}
		}
		// Reached on every success path, so the manager stops whether or not an activity was
		// opened.
		this.spiceManager.shouldStop();
	}

	@Override
	public void onRequestNotFound()
	{
	}
}
