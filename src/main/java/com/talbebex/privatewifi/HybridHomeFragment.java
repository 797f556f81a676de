/*
 * Renders the home screen from the profile in ProfileHolder. It picks the headers, message text
 * and network image, and may open the device-limit or expiry screens. The connection switch, the
 * "connected to" label and a per-second connection timer follow sticky DnsStateEvent events, and
 * the ad-blocking switch follows AdBlockingStateEvent while connected. The calls run in lifecycle
 * order. onCreate reads the timer format, and onCreateView binds the cells and their
 * ModeSwitchListener instances. onStart loads the profile and listens for connectivity broadcasts,
 * onResume renders and subscribes, and onPause unsubscribes. The three expiry checks share the
 * static flag ExpiredActivity.expirationHandled, so whichever fires first blocks the others unless
 * showAlways is passed.
 */
package com.talbebex.privatewifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.UpdateRequest;
import com.talbebex.services.pojo.ProfileResponse;
import com.privatewifi.datacompress.hybrid.R;

import callbacks.ConnectivityUpdateRunnable;
import events.AdBlockingStateEvent;
import events.DnsStateEvent;
import home.BaseHomeFragment;
import app.ui.BaseActivity;
import app.ui.ModeSwitchListener;
import ui.ViewUtils;

import app.ui2.FontUtils;
import app.ui2.NetworkUtils;
import app.ui2.ProfileHolder;
import app.ui2.ServicePrefs;
import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybridHomeFragment extends BaseHomeFragment {
    public static final int INITIAL_FLAG = 0;

    /**
     * Connection switch; it receives checkedChangeListener, a ModeSwitchListener with mode 0,
     * while the ad-blocking cell below gets mode 1.
     */
    public ActivationCellView activationCellView;
    public ActivationCellView adBlockingCellView;
    public TextView connectedToText;
    public TextView connectionTimeText;

    /**
     * Reset to false in every onStart and set once updateHomeState redirects, so the device-limit
     * screen is launched at most once per start even though updateHomeState runs on every resume.
     */
    public boolean deviceLimitRedirected;
    /**
     * Start time from the last connected DnsStateEvent; timerRunnable subtracts it from
     * SystemClock.elapsedRealtime(), so it is read on that clock's scale.
     */
    public long connectedSince;
    /**
     * Format from R.string.timer_format, filled by timerRunnable with hours, minutes and seconds
     * as longs, in that order.
     */
    public String timerFormat;
    /**
     * Bound to the main looper so timerRunnable, which writes to connectionTimeText, always runs
     * on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String dataUsageText;
    /**
     * Parsed from the profile only on the account_type 0 branch of updateHomeState;
     * tryShowPaygoExpired tests it against zero.
     */
    public float dataUsage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hybrid_home, container, false);
        activationCellView = (ActivationCellView) root.findViewById(R.id.hybrid_activation_cell_view);
        adBlockingCellView = (ActivationCellView) root.findViewById(R.id.hybrid_ad_blocking_cell_view);
        // Mode 0 targets the connection itself; the ad-blocking cell is wired with mode 1 three
        // lines below.
        activationCellView.setOnCheckedChangeListener(checkedChangeListener);
        connectedToText = root.findViewById(R.id.tvConnectedTo);
        connectionTimeText = root.findViewById(R.id.tvConnectionTime);
        adBlockingCellView.setOnCheckedChangeListener(new ModeSwitchListener(this, 1));
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(adBlockingStateListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false means a device-limit redirect from here asks the next screen to refetch
        // the profile.
        updateHomeState(false);
        updateConnectionStatus(getView());
        // Because onDnsStateChanged is sticky, registering replays the last DnsStateEvent at once,
        // restoring the switch, labels and timer after a pause.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Allows one fresh device-limit redirect for this start.
        deviceLimitRedirected = false;
        loadProfile();
        // The cast requires the host activity to be a BaseActivity.
        UpdateRequest.checkForVersionUpdate(((BaseActivity)getActivity()).getSpiceManager());
        // Registered here and unregistered in onStop(), so the pair stays balanced; a second register
        // without an unregister would leak the receiver.
        requireContext().registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the registerReceiver call made in onStart.
        requireContext().unregisterReceiver(connectivityReceiver);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void updateHomeState(boolean refreshProfile) {
        // Returns early when the fragment is detached or its view is not yet created, since every
        // branch below needs both the activity and the root view.
        if (getActivity() == null)
            return;

        final View root = getView();
        if (root == null)
            return;

        // A non-null status means a profile has been loaded; otherwise the final else branch hides
        // the content and both headers.
        ProfileResponse profile = ProfileHolder.profile;
        if (profile.getStatus() != null) {
            // Hide the information and branding headers and show the home content
            ViewUtils.setVisibilities(root,
                    R.id.hybrid_home_information_header, View.GONE,
                    R.id.hybrid_home_branding_header, View.GONE);
            // The content container is looked up on the activity rather than on this fragment's
            // root.
            getActivity().findViewById(R.id.hybrid_home_content)
                    .setVisibility(View.VISIBLE);

            // Detect device limit exceeded
            if (ProfileRequestHelper.isDeviceLimitExceeded(true)
                    && !deviceLimitRedirected) {
                // The flag is set before finish() and startActivity, so a repeated call in the
                // same start skips this block and renders normally.
                deviceLimitRedirected = true;
                getActivity().finish();
                Intent intent = new Intent(getActivity(), DeviceLimitReachedActivity.class);
                // Only the onResume path (refreshProfile false) adds REFETCH_PROFILE_EXTRA; a
                // caller that has just refreshed does not.
                if (!refreshProfile) {
                    intent.putExtra(DeviceLimitReachedActivity.REFETCH_PROFILE_EXTRA, true);
                }
                startActivity(intent);
                return;
            }

            // The first split is on the tariff's in-app flag, and each side then splits on trial
            // == 1, giving four layouts.
            if (!profile.getTariff().getIn_app()) {
                ViewUtils.setVisibilities(root,
                        R.id.hybrid_home_connected_header, View.VISIBLE,
                        R.id.hybrid_home_network_image, View.VISIBLE);
                hideContentLayout(root);
                // For a non-trial account, account_type 0 shows the data-usage message built from
                // dataUsage. Any other type shows the subscription message, which is replaced by
                // the expired message when the code is "0712".
                if (profile.getTrial() != 1) {
                    if (profile.getAccount_type() == 0) {
                        dataUsage = ProfileRequestHelper.parseDataUsageValue(profile);
                        dataUsageText = ProfileRequestHelper.formatDataUsageValue(profile,
                                dataUsage);
                        root.findViewById(R.id.hybrid_home_information_header)
                                .setVisibility(View.VISIBLE);
                        // R.bool.isTablet selects the phone or tablet wording of the same message.
                        showInformationMessage(root, (!getResources().getBoolean(R.bool.isTablet)) ?
                                getString(R.string.hybrid_home_paygo_message, dataUsageText) :
                                getString(R.string.hybrid_home_paygo_message_tablet, dataUsageText));
                        // The data-usage expiry check runs only when the caller asked for a
                        // refreshed profile.
                        if (refreshProfile)
                            tryShowPaygoExpired(false);
                    } else {
                        showSubscriptionMessage(root);
                        // showInformationMessage overwrites the text that showSubscriptionMessage
                        // just put in the same header.
                        if ("0712".equals(profile.getCode()))
                            showInformationMessage(root, getString(R.string.hybrid_home_expired_message));
                        else
                            showSubscriptionMessage(root);
                    }
                } else {
                    // A trial shows its end date from getNot_after(), then may open the
                    // trial-expired screen.
                    showTrialMessage(root, profile.getNot_after(), profile.getCode());
                    tryShowTrialExpired(profile, false);
                }
            } else {
                if (profile.getTrial() != 1) {
                    ViewUtils.setVisibilities(root,
                            R.id.hybrid_home_connected_header, View.VISIBLE,
                            R.id.hybrid_home_network_image, View.VISIBLE);
                    showSubscriptionMessage(root);
                    String subscriptionCode = profile.getCode();
                    // With code "0712", the connection header and image are hidden and the
                    // expired-subscription layout is shown. The subscription-expired screen may
                    // also open. Any other code hides the content layout instead.
                    if ("0712".equals(subscriptionCode)) {
                        ViewUtils.setVisibilities(root,
                                R.id.hybrid_home_connected_header, View.GONE,
                                R.id.hybrid_home_network_image, View.GONE);
                        showExpiredSubscription(root);
                        tryShowSubscriptionExpired(profile, false);
                    } else {
                        hideContentLayout(root);
                    }
                } else {
                    // An in-app trial hides the connection header and image and shows the
                    // subscription layout with the trial message.
                    ViewUtils.setVisibilities(root,
                            R.id.hybrid_home_connected_header, View.GONE,
                            R.id.hybrid_home_network_image, View.GONE);
                    root.findViewById(R.id.hybrid_subscription_content_layout)
                            .setVisibility(View.VISIBLE);
                    showTrialMessage(root, profile.getNot_after(), profile.getCode());
                    tryShowTrialExpired(profile, false);
                }
            }
        } else {
            // no profile status
            getActivity().findViewById(R.id.hybrid_home_content)
                    .setVisibility(View.INVISIBLE);
            root.findViewById(R.id.hybrid_home_information_header)
                    .setVisibility(View.GONE);
            root.findViewById(R.id.hybrid_home_branding_header)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Sticky with the default thread mode, so the newest DnsStateEvent is delivered as soon as
     * onResume registers the fragment.
     */
    @Subscribe(sticky = true)
    public void onDnsStateChanged(DnsStateEvent event) {
        if (event.connected) {
            connectedSince = event.connectedSince;
            activationCellView.setChecked(true);
            connectedToText.setVisibility(View.VISIBLE);
            connectionTimeText.setVisibility(View.VISIBLE);
            // Starts the per-second tick; timerRunnable keeps rescheduling itself until the
            // disconnected branch removes it.
            handler.post(timerRunnable);
            SharedPreferences prefs = ServicePrefs.prefs;
            // If no cluster name is stored under that key, null is passed into the format string.
            connectedToText.setText(getString(R.string.home_connectedTo_format, prefs.getString(
                    "com.talbebex.utilities.PrefsManager.clusterName", null)));
            // The ad-blocking listener subscribes only while connected, so its sticky event sets
            // the ad-blocking switch only then.
            EventBus.getDefault().register(adBlockingStateListener);
        } else {
            // Disconnecting stops the timer, drops the ad-blocking subscription, hides both labels
            // and unchecks both switches.
            handler.removeCallbacks(timerRunnable);
            EventBus.getDefault().unregister(adBlockingStateListener);
            connectedToText.setVisibility(View.GONE);
            connectionTimeText.setVisibility(View.GONE);
            activationCellView.setChecked(false);
            adBlockingCellView.setChecked(false);
        }
    }

    /**
     * Fires on each CONNECTIVITY_ACTION broadcast while started, and hands the UI refresh to
     * ConnectivityUpdateRunnable on the UI thread. Broadcasts that arrive while the fragment is
     * detached are ignored.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ConnectivityUpdateRunnable(HybridHomeFragment.this));
            }
        }
    };
    /**
     * A separate subscriber object, so ad-blocking events can be turned on and off apart from the
     * fragment's own DnsStateEvent subscription.
     */
    public final HybridHomeFragment.AdBlockingStateListener adBlockingStateListener = new HybridHomeFragment.AdBlockingStateListener();

    /**
     * Returns true and sets the shared flag when dataUsage is zero or less and either showAlways
     * is set or no expiry was handled yet. For example, dataUsage 0 with the flag false returns
     * true the first time and false after that.
     */
    public final boolean tryShowPaygoExpired(boolean showAlways) {
        if (dataUsage <= 0 && (showAlways || !ExpiredActivity.expirationHandled)) {
            ExpiredActivity.expirationHandled = true;
            return true;
        }
        return false;
    }

    /**
     * If the code is "0712" and the shared gate is open, this starts ExpiredActivity with
     * EXPIRATION_TYPE_KEY set to SUBSCRIPTION_EXPIRED. It then closes the gate for all three
     * expiry checks.
     */
    public final boolean tryShowSubscriptionExpired(ProfileResponse profile, boolean showAlways) {
        if ("0712".equals(profile.getCode())
                && (showAlways || !ExpiredActivity.expirationHandled)) {
            Intent expiredIntent = new Intent(getActivity(), ExpiredActivity.class);
            expiredIntent.putExtra("EXPIRATION_TYPE_KEY", "SUBSCRIPTION_EXPIRED");
            startActivity(expiredIntent);
            ExpiredActivity.expirationHandled = true;
            return true;
        }
        return false;
    }

    /**
     * Same gate as the subscription check, but the intent carries TRIAL_EXPIRED.
     */
    public final boolean tryShowTrialExpired(ProfileResponse profile, boolean showAlways) {
        if ("0712".equals(profile.getCode())
                && (showAlways || !ExpiredActivity.expirationHandled)) {
            Intent expiredIntent = new Intent(getActivity(), ExpiredActivity.class);
            expiredIntent.putExtra("EXPIRATION_TYPE_KEY", "TRIAL_EXPIRED");
            startActivity(expiredIntent);
            ExpiredActivity.expirationHandled = true;
            return true;
        }
        return false;
    }

    public final void updateConnectionStatus(View root) {
        // Reads the type through AppConfig.context, not this fragment's context.
        int connectionType = NetworkUtils.getConnectionType(AppConfig.context);
        int textRes, drawableRes;
        // -1 selects the no-connection text and image, 0 selects cellular, and every other value
        // falls through to Wi-Fi.
        switch (connectionType) {
            case -1:
                textRes = R.string.hybrid_home_no_connection_message;
                drawableRes = R.drawable.home_none;
                break;
            case 0:
                textRes = R.string.hybrid_home_connected_cellular_message;
                drawableRes = R.drawable.home_cell;
                break;
            default:
                textRes = R.string.hybrid_home_connected_wifi_message;
                drawableRes = R.drawable.home_wifi;
                break;
        }
        setConnectionStatusView(root, textRes, drawableRes);
    }

    public final void showInformationMessage(View root, String message) {
        final TextView information = (TextView) root
                .findViewById(R.id.hybrid_home_information_header);
        // The message is parsed as HTML and LinkMovementMethod makes any links in it tappable.
        information.setText(Html.fromHtml(message));
        information.setMovementMethod(LinkMovementMethod.getInstance());
        // The font is applied again on every message update.
        FontUtils.applyBryantFont(getActivity(), information);
    }

    public final void setConnectionStatusView(View root, int textRes, int drawableRes) {
        ((TextView) root.findViewById(R.id.hybrid_home_connected_header)).setText(textRes);
        ((ImageView) root.findViewById(R.id.hybrid_home_network_image))
                .setImageResource(drawableRes);
    }

    public final void showTrialMessage(View root, String endDate, String subscriptionCode) {
        root.findViewById(R.id.hybrid_home_information_header).setVisibility(View.VISIBLE);
        boolean isExpired = "0712".equals(subscriptionCode);
        // Four strings are possible: phone or tablet, times expired ("0712") or active, each
        // formatted with the same end date.
        showInformationMessage(root, (!getResources().getBoolean(R.bool.isTablet)) ?
                (isExpired ? getString(R.string.hybrid_home_expired_trial_message,
                        u.ServerDateFormatter.format(endDate, false, true, false)) :
                        getString(R.string.hybrid_home_trial_message, u.ServerDateFormatter.format(endDate, false, true, false))) :
                (isExpired ? getString(R.string.hybrid_home_expired_trial_message_tablet,
                        u.ServerDateFormatter.format(endDate, false, true, false)) :
                        getString(R.string.hybrid_home_trial_message_tablet, u.ServerDateFormatter.format(endDate, false, true, false))));
    }

    public final void showSubscriptionMessage(View root) {
        root.findViewById(R.id.hybrid_home_information_header).setVisibility(View.VISIBLE);
        showInformationMessage(root, getString(R.string.hybrid_home_subscription_message));
    }

    /**
     * Listener notified when the Home fragment state changes
     */
    public interface HomeStateListener {
        void onHomeStateChanged(boolean homeActivated, boolean homeEnabled);
    }

    /**
     * Runnable that refreshes the connection duration every second
     */
    public final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(timerRunnable, 1000);
            long diff = SystemClock.elapsedRealtime() - connectedSince;
            long seconds = diff / 1000;
            // Example: a diff of 3,725,000 ms gives 3725 seconds. Then 3725 % 3600 = 125, divided
            // by 60 gives minutes 2; 3725 / 3600 gives hours 1; and 3725 % 60 gives seconds 5. The
            // format receives 1, 2, 5.
            long minutes = seconds % 3600 / 60;
            long hours = seconds / 3600;
            seconds %= 60;
            connectionTimeText.setText(String.format(timerFormat, hours, minutes, seconds));
        }
    };

    public class AdBlockingStateListener {
        /**
         * Delivered on the main thread; as a sticky subscriber it receives the latest state as
         * soon as it is registered.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onAdBlockingStateSet(AdBlockingStateEvent event) {
            adBlockingCellView.setChecked(event.enabled);
        }
    }

    /**
     * A field initializer, so the listener exists before onCreateView hands it to
     * activationCellView.
     */
    public ActivationCellView.OnCheckedChangeListener checkedChangeListener = new ModeSwitchListener(this, 0);

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The format is loaded here, before onResume can register for DnsStateEvent and start the
        // timer that uses it.
        timerFormat = getString(R.string.timer_format);
    }

    public void showExpiredSubscription(View root) {
        // Shows the subscription layout with the phone or tablet expired message.
        root.findViewById(R.id.hybrid_subscription_content_layout).setVisibility(View.VISIBLE);
        showInformationMessage(root, getString((!getResources().getBoolean(R.bool.isTablet)) ?
                R.string.hybrid_home_expired_message : R.string.hybrid_home_expired_message_tablet));
    }
}
