/*
 * Shows the registration screen for a reached device limit and leaves the checks to a
 * DeviceLimitHelper. The error is shown when the view is built, and the limit is checked again on
 * every resume. When the helper reports the limit is resolved through onLimitResolved, the error
 * text and manage button give way to the title, the continue button and no alternate-email option.
 */
package com.talbebex.privatewifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privatewifi.datacompress.hybrid.R;

import app.ui.BaseActivity;
import ui.ViewUtils;

public class RegisterDeviceLimitFragment extends Fragment implements DeviceLimitHelper.DeviceLimitListener {
    public DeviceLimitHelper presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_device_limit_reached, container, false);
        // The helper is created with the view, so onResume and onStop depend on onCreateView
        // having run first.
        presenter = new DeviceLimitHelper((BaseActivity) getActivity(), this);
        presenter.showDeviceLimitError(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.validateDeviceLimit();
    }

    @Override
    public void onStop() {
        // Dismissing the helper's progress dialog on stop keeps it from staying on screen after
        // the fragment stops.
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing())
            presenter.progressDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onLimitResolved() {
        ViewUtils.setVisibilities(getView(),
                R.id.device_limit_reached_error_text, View.GONE,
                R.id.register_device_limit_reached_title, View.VISIBLE);

        ViewUtils.setVisibilities(getView(),
                R.id.register_device_limit_reached_manage_devices_button, View.GONE,
                R.id.register_device_limit_reached_continue_button, View.VISIBLE);

        getView().findViewById(R.id.register_device_limit_reached_or_enter_new_email)
                .setVisibility(View.GONE);
    }
}
