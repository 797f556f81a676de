/*
 * Chooses the next registration step once the profile for the entered account arrives. It saves
 * has_password to default preferences, sets the activity's nonExistingAccount and oldDevice flags,
 * and stops with an error dialog when the build rules reject the response. It then looks for this
 * device among the account's devices. A match proceeds as an old device, and a single slot held by
 * another device opens the replacement screen. Otherwise an existing account checks the device
 * limit and a non-existing one goes to sign-in; every path dismisses the progress dialog.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.network.Session;

import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.services.pojo.ProfileResponse.Device;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Iterator;
import java.util.List;

public class RegistrationProfileListener extends ProfileRequestHelper.ProfilePendingRequestListener {

    public final RegistrationActivity activity;

    public RegistrationProfileListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(ProfileResponse profileResponse) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean("has_password", profileResponse.getHas_password()).apply();
        // nonExistingAccount is true only for response code "0015". oldDevice is reset so a flag
        // from an earlier profile load cannot carry over.
        activity.nonExistingAccount = "0015".equals(profileResponse.getCode());
        activity.oldDevice = false;
        // Restricted builds stop on any non-success status. Other builds stop only for a
        // non-existing account, and only when is_from_store is false.
        if (AppConfig.isRestrictedBuild()) {
            if (!"success".equals(profileResponse.getStatus())) {
                if (activity.nonExistingAccount) {
                    // The code is blanked before the dialog, so "0015" never reaches
                    // showErrorDialog.
                    profileResponse.setCode("");
                }
                activity.showErrorDialog(profileResponse);
                activity.progressDialog.dismiss();
                return;
            }
        } else {
            if (!activity.getResources().getBoolean(R.bool.is_from_store)) {
                if (activity.nonExistingAccount) {
                    if (activity.nonExistingAccount) {
                        profileResponse.setCode("");
                    }
                    activity.showErrorDialog(profileResponse);
                    activity.progressDialog.dismiss();
                    return;
                }
            }
        }
        List<Device> deviceList = profileResponse.getDevlist();
        if (deviceList.size() > 0) {
            String orCreateDeviceId = Session.getOrCreateDeviceId();

            for (Iterator<Device> iterator = deviceList.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                String devId = device.getDevId();
                // A matching id means the account already holds this device, so the server's name
                // for it is kept in Session.
                if (devId.equals(orCreateDeviceId)) {
                    activity.oldDevice = true;
                    Session.setDeviceName(device.getDeviceName());
                    activity.progressDialog.dismiss();
                    activity.checkDeviceLimitAndProceed();
                    return;
                }
                // The check runs while the loop visits the only device, and only when the list has
                // one entry and the limit is one. For example, one foreign device with limit 1
                // records its id and opens the replacement screen, which EncryptPasswordRequest
                // later turns into a swap.
                if (profileResponse.getUser_device_limit() == 1 && deviceList.size() == 1) {
                    activity.existingDeviceReplacement = true;
                    activity.oneExistingDeviceId = devId;
                    activity.replaceFragment(new ReplaceExistingDeviceFragment(), "RegisterReplaceExistingDeviceFragment");
                    activity.hideKeyboard();
                    activity.progressDialog.dismiss();
                    return;
                }
            }
        }
        if (!activity.nonExistingAccount) {
            activity.checkDeviceLimitAndProceed();
        } else {
            // The saved device name is removed from TALBEBEX_PREFS before a non-existing
            // account is sent to sign-in.
            SharedPreferences prefs2 = AppConfig.context.
                    getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs2.edit();
            e.remove("device_name_key");
            e.apply();

            activity.showSignInFragment();
        }
        activity.progressDialog.dismiss();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        RegistrationActivity.showRequestError(activity, spiceException);
    }
}
