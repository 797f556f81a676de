/*
 * Modal error dialog built from a server JSON response or a plain message. onCreateDialog parses
 * the JSON, sets the message and the authorizationError and shouldLogout flags, then builds one of
 * three dialogs: device limit with a manage-devices button, a server-described url or email
 * button, or a plain OK. The neutral button's listener is created there but attached in onStart,
 * so clicking it does not close the dialog. The fragment's spice manager runs between onStart and
 * onStop for the manage-devices request. onDismiss then acts on the flags, either logging out or
 * starting a password check that VerifyPasswordListener finishes.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.GetDeviceControlPageRequest;
import com.talbebex.services.ISpiceManagerProvider;
import com.talbebex.services.MobileService;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;
import com.talbebex.services.pojo.VerifyPasswordResponse;
import com.talbebex.services.spice.PwfRetrofitSpiceService;
import com.privatewifi.datacompress.hybrid.R;
import com.octo.android.robospice.SpiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.SubscriptionPrefsReset;
import config.AppConfig;
import app.log.AppLog;
import app.network.Session;

public class ErrorDialogFragment extends DialogFragment implements ISpiceManagerProvider
{
	/**
	 * Created in onCreateDialog only together with a neutral button, and attached to that button
	 * in onStart.
	 */
	public View.OnClickListener actionClickListener;
	/**
	 * Both flags are set while the dialog is built and read in onDismiss.
	 */
	public boolean shouldLogout;
	public boolean authorizationError;
	public SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
	/**
	 * The application context captured in onAttach. The failure toast and VerifyPasswordListener
	 * use it after the activity may have gone.
	 */
	public Context context;

	/**
	 * The JSON alone supplies the message, with no fallback text.
	 */
	public static ErrorDialogFragment newInstanceWithJson(String jsonResponse)
	{
		return ErrorDialogFragment.newInstance(jsonResponse, null);
	}

	/**
	 * The same as newInstance(null, defaultErrorMessage): the message is shown as is, with no
	 * codes or buttons from JSON.
	 */
	public static ErrorDialogFragment newInstanceWithMessage(String defaultErrorMessage)
	{
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("jsonObject", null);
		args.putString("defaultErrorMessage", defaultErrorMessage);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both arguments are stored under the keys onCreateDialog reads, and either may be null.
	 */
	public static ErrorDialogFragment newInstance(String jsonResponse, String defaultErrorMessage)
	{
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("jsonObject", jsonResponse);
		args.putString("defaultErrorMessage", defaultErrorMessage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		this.context = activity.getApplicationContext();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs the manage-devices request while the dialog is visible.
		this.spiceManager.start(getActivity());

		// the neutral button gets its listener once the dialog is shown
		AlertDialog dialog = (AlertDialog) getDialog();
		// Dialog buttons exist only after the dialog is shown, which is why this happens here and
		// not in onCreateDialog.
		if(dialog != null && this.actionClickListener != null) {
			Button actionButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			// Setting the button's own listener replaces the dialog's default click handling,
			// which would otherwise dismiss it. The dialog stays open until the request callbacks
			// dismiss it.
			actionButton.setOnClickListener(this.actionClickListener);
		}
	}

	@Override
	public void onStop()
	{
		// Stops the manager before the fragment stops. A manage-devices request still in flight
		// loses its callbacks, which is why success dismisses only after the response.
		this.spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		JSONObject jObject = null;
		String message = null;
			String jsonString = getArguments().getString("jsonObject");
			if (jsonString != null)
			{
				// Unparseable JSON is ignored: jObject stays null and the plain OK dialog shows
				// the default message.
				try
				{
					jObject = new JSONObject(jsonString);
				}
				catch(JSONException e) { }
			}
			message = getArguments().getString("defaultErrorMessage");
			if(jObject != null)
			{
				// An authorization code replaces any server text with a local message and leaves
				// shouldLogout false.
				this.authorizationError = jObject.has("code") && "0011".equals(jObject.optString("code"));
				if(authorizationError)
				{
					message = getActivity().getString(R.string.error_authorization);
				}
				else
				{
					// Any of the three listed codes makes onDismiss log the user out.
					this.shouldLogout = jObject.has("code") && (
						"9908".equals(jObject.optString("code")) ||
							"0015".equals(jObject.optString("code")) ||
							"0014".equals(jObject.optString("code"))
					);
					// "message" is read last, so it wins over "statusmsg". For
					// {"statusmsg":"A","message":"B"} the dialog shows "B"; with neither, the
					// default message stays, even if it is null.
					if(jObject.has("statusmsg"))
						message = jObject.optString("statusmsg");
					if(jObject.has("message"))
						message = jObject.optString("message");
				}
			}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setCancelable(false);
		// This code is checked on the parsed JSON regardless of the flags above, and its layout
		// takes precedence over a "dialog" array.
		if(jObject != null && "9905".equals(jObject.optString("code")))
		{
			// The text is formatted with the email of the current session.
			builder.setMessage(getString(R.string.home_device_limit_reached_error_text, Session.getEmail()));

			builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ErrorDialogFragment.this.dismiss();
				}
			});

			// A null listener here is filled in by onStart() with actionClickListener once the dialog is
			// shown.
			builder.setNeutralButton(getString(R.string.manage_devices_button_title), null);

			// The request itself issues from this listener on each neutral-button click.
			this.actionClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// take user to manage devices page
					new GetDeviceControlPageRequest(false, getActivity(), ErrorDialogFragment.this)
					{
						@Override
						public void onRequestStatusSuccess(GetDeviceControlPageResponse response)
						{
							super.onRequestStatusSuccess(response);
							// dismiss the error dialog only now: onStop stops the spice manager, whose answer would be lost
							ErrorDialogFragment.this.dismiss();
						}

						@Override
						public void onRequestFailure(BaseResponse result)
						{
							// The request can fail after the fragment has been detached. The toast
							// is skipped unless isAdded() returns true.
							if (!ErrorDialogFragment.this.isAdded())
								return;

							// Uses the stored application context, so the toast works even though
							// the activity may be closing.
							Toast.makeText(ErrorDialogFragment.this.context,
								ErrorDialogFragment.this.getString(R.string.network_error_dialog_admin_page_error_message),
								Toast.LENGTH_LONG).show();
							ErrorDialogFragment.this.dismiss();
						}
					};
				}
			};
		}

		else if (jObject != null &&
			jObject.optJSONArray("dialog") != null &&
			jObject.optJSONArray("dialog").length() > 0)
		{
			try
			{
				// The message is set before parsing, so it remains if parsing fails.
				builder.setMessage(message);

				// parse dialog json
				JSONArray dialogArray = jObject.getJSONArray("dialog");
				// Only the first entry of the "dialog" array is used. A missing title, type or
				// value throws and leaves the dialog with only an OK button.
				JSONObject dialogObject = dialogArray.getJSONObject(0);
				String title = dialogObject.getString("title");
				final String type = dialogObject.getString("type");
				final String value = dialogObject.getString("value");

				// add button
				builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ErrorDialogFragment.this.dismiss();
						}
					});

				// The type is matched case-insensitively, so "URL" and "Email" both work. Any
				// other type leaves only the OK button.
				if (type != null && (type.toLowerCase().equals("url") || type.toLowerCase().equals("email")))
				{
					builder.setNeutralButton(title, null);

					this.actionClickListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent;
							if(type.toLowerCase().equals("url"))
							{
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(value));
								ErrorDialogFragment.this.startActivity(intent);
							}
							else if (type.toLowerCase().equals("email"))
							{
								// Builds a mailto: URI with the server value as the recipient and
								// lets the user pick an email app.
								Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
									"mailto", value, null));
								final Intent chooser = Intent.createChooser(i, "Send email...");

								ErrorDialogFragment.this.startActivity(chooser);
							}
						}
					};
				}
			}
			catch (JSONException e)
			{
				// On a parse failure, a plain OK button with no listener closes the dialog through
				// the default handler.
				AppLog.error(e, "Can't parse dialog section");
				builder.setNegativeButton(android.R.string.ok, null);
			}
		}
		else
		{
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
							ErrorDialogFragment.this.dismiss();
					}
				});
		}

		Dialog d=  builder.create();
		// With setCancelable(false), neither back nor an outside touch closes it, so only its
		// buttons can.
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Logout takes precedence over the authorization check. The two flags are never both set
		// by onCreateDialog.
		if(this.shouldLogout)
		{
			// log the user out
			Intent intent;
			SubscriptionPrefsReset.resetSubscriptionKeys();
			RegistrationActivity.setAlreadyUsedTrialOnDevice(false);
			// clean the profile
			ProfileRequestHelper.cleanProfile();

			intent = new Intent(AppConfig.context, RegistrationActivity.class);
			// NEW_TASK with CLEAR_TASK makes registration the only activity in a new task.
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(intent);
			getActivity().finish(); // finish the current activity
		}
		else if(this.authorizationError)
		{
			// This separate manager is started on the application context so the check can outlive
			// the dialog. VerifyPasswordListener calls shouldStop() on it when the request finishes.
			SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
			// This is a separate manager from the fragment's own, which onStop has already
			// stopped.
			spiceManager.start(AppConfig.context);

			// verify the stored credentials with the network
			VerifyPasswordRequest request = new VerifyPasswordRequest(this, VerifyPasswordResponse.class, MobileService.class);
			// The listener gets the fragment only to reach its stored application context, and
			// gets the manager so it can stop it.
			VerifyPasswordListener listener = new VerifyPasswordListener(this, spiceManager);
			spiceManager.execute(request, listener);
		}
	}

	@Override
	public SpiceManager getSpiceManager()
	{
		// The fragment passes itself as the ISpiceManagerProvider to GetDeviceControlPageRequest,
		// so this is the manager started in onStart.
		return this.spiceManager;
	}
}
