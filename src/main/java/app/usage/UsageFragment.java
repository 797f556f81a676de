/*
 * Shows usage data in a paged view with four tab buttons, keeping all of its state in a
 * UsagePageController that its listeners share. Android calls onAttach, onCreate and onCreateView
 * in that order, so the controller gets its context and empty session lists before the view is
 * built and the pager, tabs and request are wired. When the device is online, each view creation
 * starts a usage request, and that request's listener later updates the current page. The request
 * flags survive recreation through the saved bundle.
 */
package app.usage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.octo.android.robospice.SpiceManager;
import com.talbebex.services.UsageRequestUIV2;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;
import app.ui.BaseActivity;
import app.ui2.NetworkUtils;

import java.util.ArrayList;

public class UsageFragment extends Fragment {

    // part of the bundle where we store whether data was requested from the server
    private static final String USAGE_REQUESTED_BUNDLE_KEY = "USAGE_REQUESTED_BUNDLE_KEY";
    // part of the bundle where we store whether a request is currently in progress.
    private static final String USAGE_REQUEST_IN_PROGRESS_BUNDLE_KEY = "USAGE_REQUEST_IN_PROGRESS_BUNDLE_KEY";
    /**
     * Built at field initialisation with this fragment, so it exists before any lifecycle call.
     * Every listener below reads and writes this same instance.
     */
    public UsagePageController state = new UsagePageController(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is stored, so the controller keeps no reference to the activity
        // itself.
        state.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lists are fresh on every creation, and sessions are not in the bundle, so a
        // restored fragment starts with none.
        state.thisDeviceSessions = new ArrayList<>();
        state.allDevicesSessions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_usage,
                container,
                false
        );
        String displayName = AppConfig.getDisplayName();
        // Without a display name the title keeps the layout's text. Otherwise the name is
        // formatted upper-cased, so "abc" becomes "ABC" under the default locale.
        if (displayName != null) {
            TextView titleView = (TextView) rootView.findViewById(R.id.usage_title);
            titleView.setText(state.fragment.getResources().getString(
                    R.string.usage_title,
                    displayName.toUpperCase()
            ));
        }
        ((TextView) rootView.findViewById(R.id.usage_subtitle))
                .setText(state.getString(R.string.usage_subtitle_vpn_active));
        state.pager = (ViewPager) rootView.findViewById(R.id.usage_viewpager);
        state.pager.setAdapter(state.new UsagePagerAdapter());
        state.pager.addOnPageChangeListener(state);
        ImageView detailsButton = (ImageView) rootView.findViewById(R.id.savings_details);
        ImageView weekButton = (ImageView) rootView.findViewById(R.id.savings_1wk);
        ImageView monthButton = (ImageView) rootView.findViewById(R.id.savings_1mo);
        ImageView sixMonthButton = (ImageView) rootView.findViewById(R.id.savings_6mo);
        // One listener serves all four buttons and tells them apart by identity.
        UsageTabClickListener tabClickListener = new UsageTabClickListener(
                state,
                detailsButton,
                rootView,
                weekButton,
                monthButton,
                sixMonthButton
        );
        detailsButton.setOnClickListener(tabClickListener);
        weekButton.setOnClickListener(tabClickListener);
        monthButton.setOnClickListener(tabClickListener);
        sixMonthButton.setOnClickListener(tabClickListener);
        if (savedInstanceState != null) {
            // When the activity is restored.
            state.dataLoaded = savedInstanceState.getBoolean(
                    USAGE_REQUESTED_BUNDLE_KEY,
                    false
            );
        }
        // When online, a request always starts, whatever was restored, and both flags go true; the
        // listener clears loading when the request answers.
        if (NetworkUtils.isConnected(
                AppConfig.context
        )) {
            state.dataLoaded = true;
            state.loading = true;
            // The host activity must be a BaseActivity, or this cast throws ClassCastException.
            SpiceManager spiceManager = ((BaseActivity) state.getActivity()).getSpiceManager();
            UsageRequestUIV2 request = new UsageRequestUIV2(1);
            UsageRequestListener requestListener = new UsageRequestListener(state);
            spiceManager.execute(request, requestListener);
        }
        else if (state.dataLoaded) {
            state.loading = false;
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(
                USAGE_REQUESTED_BUNDLE_KEY,
                state.dataLoaded
        );
        outState.putBoolean(
                USAGE_REQUEST_IN_PROGRESS_BUNDLE_KEY,
                state.loading
        );
    }
}
