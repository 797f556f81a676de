/*
 * Hosts the main screen inside a sliding side menu. onCreate installs the page layout and an
 * inflated menu view, and onPostCreate then moves the window's content into the SlidingMenu held
 * by menuHolder. onSaveInstanceState and onPostCreate carry the menu's open and secondary flags
 * across recreation. Menu picks arrive in onMenuIconSelected, which swaps the fragment in
 * fragment_container through switchFragment and keeps the currentFragment field in step. The home
 * fragment reports connection state through onHomeStateChanged, which gets VPN consent and then
 * starts or stops DNS, and onResume turns incoming error or ad-blocking intents into dialogs.
 */
package com.talbebex.privatewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import base.BaseSlidingActivity;
import app.usage.UsageFragment;
import app.log.AppLog;
import params.ServiceParams;
import app.network.ServiceStarter;
import ui.AccountFragment;
import ui.AdBlockingDialogFragment;
import app.ui.BaseActivity;
import app.ui.DismissDialogListener;
import app.ui.ErrorDialogFragment;
import app.ui.FaqFragment;
import app.ui.HomeDialogListener;
import app.ui.HomeRequestListener;
import app.ui.LogTags;
import app.ui.QuickstartTourFragment;
import app.ui.ServiceSettingsFragment;
import app.ui2.IntentHelper;
import app.ui2.ServicePrefs;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talbebex.services.DnsService;
import com.talbebex.services.GetServicesRequestDc;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.SetServicesRequest;
import com.talbebex.services.pojo.GetServicesResponse;
import com.talbebex.worker.GetServicesWorker;
import com.talbebex.worker.IpResolver;
import com.privatewifi.datacompress.hybrid.R;

import app.menu.MenuHolder;
import app.menu.MenuToggleTask;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends BaseSlidingActivity implements
        HybridHomeFragment.HomeStateListener, MenuFragment.MenuListener {
    /**
     * Set by the first back press on the home fragment and cleared 2000 ms later; a second press
     * while it is still true takes the exit path in onBackPressed.
     */
    public boolean backPressedOnce = false;
    /**
     * The fragment last placed in fragment_container, kept current by onCreate and switchFragment;
     * onBackPressed dereferences it without a null check.
     */
    public Fragment currentFragment;
    public MenuFragment menuFragment;
    /**
     * Built from the class name, so this action equals
     * "com.talbebex.privatewifi.HomeActivity.VPN_SHOW_AD_BLOCKING_WARNING"; onResume compares
     * the incoming intent's action against it.
     */
    public static final String VPN_SHOW_AD_BLOCKING_WARNING_ACTION = HomeActivity.class
            .getName() + ".VPN_SHOW_AD_BLOCKING_WARNING";
    public static final String VPN_SHOW_ERROR_ACTION = HomeActivity.class
            .getName() + ".VPN_SHOW_ERROR";
    /**
     * Extra carrying the error as JSON for VPN_SHOW_ERROR_ACTION; onResume passes it to
     * ErrorDialogFragment.newInstance.
     */
    public static final String KEY_ERROR_MESSAGE_JSON_EXTRA = HomeActivity.class
            .getName() + ".KEY_ERROR_MESSAGE_JSON";

    /**
     * Shows a fragment of class clazz under tag in fragment_container. It reuses the one the
     * manager already holds under that tag when the class matches, and creates a fresh one
     * otherwise. The parameter shadows the field of the same name: callers pass the field, and the
     * field is reassigned only at the end. Nothing happens when tag equals the current fragment's
     * tag, so picking the screen already shown does nothing.
     */
    public final void switchFragment(Fragment currentFragment, Class clazz,
                                String tag) {
        AppLog.verbose("Switching to fragment %s", tag);
        if (!tag.equals(currentFragment.getTag())) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // A pop of the back stack is queued on the manager before the new transaction's
            // operations are added.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            transaction.detach(currentFragment);
            currentFragment = fm.findFragmentByTag(tag);

            // A fragment found under the tag but of another class is not reused; it is dropped, so
            // a new instance of clazz is created under the same tag.
            if ((currentFragment != null) && (currentFragment.getClass() != clazz)) {
                currentFragment = null;
            }

            if (currentFragment == null) {
                // Instantiated with null arguments, so the fragment gets no Bundle from here.
                currentFragment = Fragment.instantiate(this, clazz.getName(), null);
                transaction.add(R.id.fragment_container, currentFragment,
                        tag);
            } else {
                transaction
                        .attach(currentFragment);
            }
            transaction.commit();

            // Only now does the field change; up to this line it still names the fragment that was
            // shown before the switch.
            this.currentFragment = currentFragment;
        }

    }

    /**
     * Runs once onCreate has finished and moves the activity's content into the SlidingMenu, so
     * both views must already be set. setContentView stores the content in menuHolder.contentView and
     * setBehindContentView stores the menu in menuHolder.secondaryView, and either one left null throws here.
     * A SlidingMenu that already has a parent also throws, so the move happens once per activity
     * instance.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        MenuHolder helper = this.menuHolder;
        if (helper.secondaryView == null || helper.contentView == null) {
            throw new IllegalStateException("Both setBehindContentView must be called in onCreate in addition to setContentView.");
        }
        SlidingMenu slidingMenu = helper.slidingMenu;
        Activity activity = helper.activity;
        if (slidingMenu.getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        TypedArray array = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        // The theme's windowBackground resource id, or 0 when the theme gives none; it is set on
        // the content view before that view leaves the decor view.
        int background = array.getResourceId(0, 0);
        array.recycle();
        // move the window content into the sliding menu
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decorView.removeView(decorChild);
        decorView.addView(slidingMenu);
        slidingMenu.setContent(decorChild);
        // Without saved state both flags stay false; otherwise they come from the keys written in
        // onSaveInstanceState.
        boolean open = false;
        boolean secondary;
        if (savedInstanceState != null) {
            open = savedInstanceState.getBoolean("SlidingActivityHelper.open");
            secondary = savedInstanceState.getBoolean("SlidingActivityHelper.secondary");
        } else {
            secondary = false;
        }
        // The flags go, together with the helper, into a task posted on a Handler for the current
        // thread, so that task runs after onPostCreate returns rather than inside it.
        new Handler().post(new MenuToggleTask(helper, open, secondary));
    }

    @Override
    public void setContentView(int resID) {
        // Inflating with a null root drops the layout root's own layout params; the overload below
        // replaces them with fill-parent in both directions.
        setContentView(getLayoutInflater().inflate(resID, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Every setContentView path ends here, so menuHolder.contentView always holds the latest content view,
     * which onPostCreate requires.
     */
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        menuHolder.contentView = v;
    }

    /**
     * Must be called in onCreate, before onPostCreate. It records v in menuHolder.secondaryView for the check
     * there and gives v to the SlidingMenu through setMenu.
     */
    public void setBehindContentView(View v) {
        MenuHolder helper = this.menuHolder;
        helper.secondaryView = v;
        helper.slidingMenu.setMenu(v);
    }

    /**
     * Searches the activity's own view tree first and falls back to the SlidingMenu, so ids that
     * exist only in the menu view resolve the same way. Returns null when neither tree holds the
     * id or when there is no menu.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        } else {
            RelativeLayout menu = menuHolder.slidingMenu;

            if (menu != null) {
                View slidingView = menu.findViewById(id);
                if (slidingView != null) {
                    return slidingView;
                }
            }
        }
        return null;
    }

    /**
     * Writes the keys that onPostCreate reads back: open is the SlidingMenu's isMenuShowing(), and
     * secondary its isSecondaryMenuShowing().
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        MenuHolder helper = this.menuHolder;
        outState.putBoolean("SlidingActivityHelper.open", helper.slidingMenu.isMenuShowing());
        outState.putBoolean("SlidingActivityHelper.secondary", helper.slidingMenu.isSecondaryMenuShowing());
    }

    /**
     * Consumes the back key only while the SlidingMenu's isMenuShowing() is true, answering with showContent(true) and
     * returning true. Any other key, and back while the menu is closed, goes to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MenuHolder helper = this.menuHolder;
        boolean consumed;
        // back key closes an open menu
        if (keyCode == KeyEvent.KEYCODE_BACK && helper.slidingMenu.isMenuShowing()) {
            helper.slidingMenu.showContent(true);
            consumed = true;
        } else {
            consumed = false;
        }
        if (consumed) {
            return consumed;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both the content view and the menu view must be set here for onPostCreate to succeed. A
     * fresh start adds a new MenuFragment and, further down, the home fragment. A recreation
     * instead finds the fragments the framework restored and only re-links them to this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.menu_frame, null);

        TextView versionText = (TextView) v
                .findViewById(R.id.menu_padding_text);
        // The version name fills the caption's first placeholder and the literal "1" the second;
        // if the package lookup fails, the error is logged and the caption keeps its layout text.
        try {
            String versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            versionText.setText(getString(
                    R.string.left_menu_item_customer_padding, versionName, "1"));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(e, "Can't fetch package name.");
        }
        setBehindContentView(v);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            menuFragment = new MenuFragment();
            menuFragment.listener = this;

            transaction.replace(R.id.top_menu_frame, menuFragment);
            transaction.commit();
        } else {
            // listener is a plain field on an instance this call did not create, so it is set
            // again so that menu picks reach this activity instance.
            menuFragment = (MenuFragment) fm.findFragmentById(R.id.top_menu_frame);
            menuFragment.listener = this;

        }
        // customize the SlidingMenu

        SlidingMenu sm = menuHolder.slidingMenu;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones take the offset straight from a dimension. Tablets use the screen width minus the
        // tablet dimension: for example, 1280 px wide minus 400 px gives an offset of 880 px.
        if (!isTablet) {
            sm.setBehindOffsetRes(R.dimen.sliding_menu_offset);

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int x = screenSize.x;
            sm.setBehindOffset(x - getResources().getDimensionPixelOffset(R.dimen.sliding_menu_offset_tablet));
        }

        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // A missing key reads as true, so the tour opens on the very first launch. The flag is
        // written false before the tour starts, so later launches skip it.
        if (ServicePrefs.prefs.getBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", true)) {
            ServicePrefs.prefs.edit().putBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", false).apply();
            startActivity(new Intent(this, QuickstartTourActivity.class));
        }

        // Tablets follow the sensor within landscape; phones are locked to portrait through
        // BaseActivity.setScreenOrientation.
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            BaseActivity.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.title_cancel).setMessage(
                R.string.cancel_connection_query);
        b.setCancelable(false);
        b.setNegativeButton(android.R.string.no, new DismissDialogListener(
                this));
        b.setPositiveButton(android.R.string.yes, new HomeDialogListener(this));
        AlertDialog ad = b.create();
        ad.setCanceledOnTouchOutside(false);

        // The request for GetServicesWorker is built with NetworkType.CONNECTED placed in its
        // constraints builder.
        OneTimeWorkRequest.Builder servicesFetchRequestBuilder =
                new OneTimeWorkRequest.Builder(GetServicesWorker.class);

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints networkConstraints = constraintsBuilder.build();

        servicesFetchRequestBuilder.setConstraints(networkConstraints);

        OneTimeWorkRequest getServicesRequest = servicesFetchRequestBuilder.build();
        // IpResolver stores the DNS address and cluster name that DnsService and the home screen
        // read, so DNS work appended to "initWork" waits for it.
        OneTimeWorkRequest ipResolverRequest = new OneTimeWorkRequest.Builder(IpResolver.class)
                .setConstraints(networkConstraints).build();

        // Passed under the name "initWork" with ExistingWorkPolicy.APPEND, the WorkManager policy
        // that chains new work after any unfinished work of the same name instead of replacing it.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "initWork",
                ExistingWorkPolicy.APPEND,
                Arrays.asList(getServicesRequest, ipResolverRequest)
        );

        ServiceStarter.register(getApplicationContext());

        // Layouts without fragment_container get no home fragment. On recreation the framework has
        // already restored the fragment, so the field is pointed back at it and the method returns
        // before adding a second one.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return;
            }
            currentFragment = new HybridHomeFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Tagged "hybridFragment", the value that onBackPressed and the home branch of
            // onMenuIconSelected use to recognise the home screen.
            transaction.add(R.id.fragment_container, currentFragment, "hybridFragment");

            transaction.commit();
        }
    }

    /**
     * Off the home screen, back returns home through onMenuIconSelected. On the home screen, the
     * first press arms backPressedOnce and shows a toast, and a second press within 2000 ms calls
     * super.onBackPressed(). Once that window passes, the flag clears and the next press starts over.
     */
    @Override
    public void onBackPressed() {
        if (!"hybridFragment".equals(currentFragment.getTag())) {
            onMenuIconSelected(R.drawable.menu_icon_home);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                this.backPressedOnce = true;
                Toast.makeText(this, getString(R.string.home_click_to_exit),
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Dispatches on the drawable id of the chosen menu row. Screen rows set an upper-cased title
     * and call switchFragment with the currentFragment field. The support and rate rows hand off
     * to IntentHelper and leave the fragment alone. An unknown id changes nothing else but still
     * reaches the final showContent(true) call.
     */
    public void onMenuIconSelected(int resId) {
        switch (resId) {
            case R.drawable.menu_icon_home:
                // Home shows the title image in place of the text title and hides the right icon;
                // the other screen rows set the text title through setActionBarTitle instead.
                findViewById(R.id.actionBarTitleTextView).setVisibility(View.GONE);
                findViewById(R.id.actionBarRightIconImageView).setVisibility(View.GONE);
                findViewById(R.id.actionBarTitleImageView).setVisibility(View.VISIBLE);
                switchFragment(currentFragment, HybridHomeFragment.class,
                        "hybridFragment");
                // Resets the menu highlight to row 0, so returning home by the back key also
                // updates the menu list.
                menuFragment.selectedPosition = 0;
                ((MenuFragment.MenuAdapter) menuFragment.getListAdapter()).notifyDataSetChanged();
                break;
            case R.drawable.menu_icon_account:
                setActionBarTitle(getString(R.string.left_menu_item_account)
                        .toUpperCase());
                switchFragment(currentFragment, AccountFragment.class,
                        LogTags.accountTag);
                break;
            case R.drawable.menu_icon_customerservice:
                IntentHelper.contactSupport(this);
                break;
            case R.drawable.menu_icon_rate:
                IntentHelper.rateApp(this);
                invalidateOptionsMenu();
                break;
            case R.drawable.menu_icon_qst:
                setActionBarTitle(getString(R.string.left_menu_item_qst)
                        .toUpperCase());
                switchFragment(currentFragment, QuickstartTourFragment.class,
                        LogTags.quickstartTourTag);
                break;
            case R.drawable.menu_icon_settings:
                setActionBarTitle(getString(R.string.left_menu_item_settings)
                        .toUpperCase());
                switchFragment(currentFragment,
                        ServiceSettingsFragment.class,
                        LogTags.serviceSettingsTag);
                break;
            case R.drawable.menu_icon_savings:
                setActionBarTitle(getString(R.string.left_menu_item_savings)
                        .toUpperCase());
                switchFragment(currentFragment, UsageFragment.class,
                        LogTags.usageTag);
                break;
            case R.drawable.menu_icon_faq:
                setActionBarTitle(getString(R.string.left_menu_item_faq)
                        .toUpperCase());
                switchFragment(currentFragment, FaqFragment.class,
                        LogTags.faqTag);
                break;
        }
        // Every pick ends with the same showContent(true) call that onKeyUp makes on the back key
        // while the menu is showing.
        menuHolder.slidingMenu.showContent(true);
    }

    /**
     * Storing the new intent lets the onResume that follows onNewIntent act on its action.
     */
    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        setIntent(data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set when the task comes back from the recent-apps
        // list, so a stale error or warning action is not acted on again.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {// check that the activity wasn't restored
            if (VPN_SHOW_ERROR_ACTION.equals(getIntent().getAction())) {
                String errorMessageJson = getIntent().getStringExtra(KEY_ERROR_MESSAGE_JSON_EXTRA);
                // Passes the JSON extra, which may be null, together with the generic
                // unknown-server text.
                ErrorDialogFragment.newInstance(errorMessageJson, getString(R.string.unknown_server_or_invalid_response_error_text))
                        .show(getSupportFragmentManager(), "ErrorDialogFragment");
            }

            else if (VPN_SHOW_AD_BLOCKING_WARNING_ACTION.equals(getIntent().getAction())) {
                showAdBlockingWarning();
            }
            // The intent is replaced after any non-history intent, whether or not its action
            // matched, so a later onResume finds no action.
            setIntent(new Intent(getApplicationContext(), HomeActivity.class));// clear intent data in order to avoid showing the warning multiple times
        }
    }

    /**
     * Shows the ad-blocking dialog first. Then, unless service "100000" is already active, it asks
     * the server to run that service along with the services already active. Nothing is sent when
     * no GetServicesResponse is held, although the dialog has still been shown.
     */
    public void showAdBlockingWarning() {
        String dialogTitle = getString(R.string.hybrid_home_ad_blocking_dialog_title);
        String dialogMessage = getString(R.string.hybrid_home_ad_blocking_dialog_message);
        AdBlockingDialogFragment dialog = new AdBlockingDialogFragment();
        // set up arguments
        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        args.putString("message", dialogMessage);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), LogTags.adBlockingDialogTag);
        // check ad blocking is active or inactive
        boolean isChecked = false;
        if (GetServicesRequestDc.getGetServicesResponse() != null) {
            // This loop only reads the active flag of service "100000"; when the list lacks that
            // service, isChecked stays false.
            for (int i = 0; i < GetServicesRequestDc.getGetServicesResponse().getServices().size(); i++) {
                GetServicesResponse.Service incomingService = GetServicesRequestDc.getGetServicesResponse().getServices().get(i);
                if (SetServicesRequest.AD_BLOCKING_SERVICE_ID.equals(incomingService.getId())) {
                    isChecked = incomingService.getActive();
                    break;
                }
            }
        }

        // if on, nothing to change
        if (isChecked) return;
        if (GetServicesRequestDc.getGetServicesResponse() != null) {
            ArrayList<String> servicesToStart = new ArrayList<>();
            for (int i = 0; i < GetServicesRequestDc.getGetServicesResponse().getServices().size(); i++) {
                String id = GetServicesRequestDc.getGetServicesResponse().getServices().get(i).getId();
                // Inside this switch, break leaves only the switch and falls through to the add
                // below, while continue skips the add. So "10" and "100000" are always requested,
                // "1000000" never is, and any other id only if it is already active. Example: 10
                // off, 100000 off, 1000000 on, 55 on, 66 off yields names for 10, 100000 and 55.
                switch (id) {
                    case SetServicesRequest.COMPRESSION_SERVICE_ID:
                    case SetServicesRequest.AD_BLOCKING_SERVICE_ID:
                        break;
                    case SetServicesRequest.ENCRYPTION_SERVICE_ID:
                        continue;
                    default:
                        if (!GetServicesRequestDc.getGetServicesResponse().getServices().get(i).getActive())
                            continue;
                }
                servicesToStart.add(SetServicesRequest.createServiceName(id));
            }

            SetServicesRequest setServicesRequest =
                    new SetServicesRequest(
                            servicesToStart,
                            ServiceParams.get()
                    );
            HomeRequestListener adBlockingRequestListener = new HomeRequestListener(this);
            // The reply is routed to a HomeRequestListener built with this activity.
            getSpiceManager().execute(
                    setServicesRequest,
                    adBlockingRequestListener
            );
        }
    }

    /**
     * Maps the home fragment's report onto setVpnEnabled. Connected with the switch on enables,
     * connected with the switch off leaves everything as it is, and any disconnected report
     * disables, whatever the switch says.
     */
    @Override
    public void onHomeStateChanged(boolean connected, boolean switchChecked) {
        final boolean toTurnOn;
        if (connected && switchChecked) {
            toTurnOn = true;
        } else if (connected) {
            return;
        } else {
            toTurnOn = false;
        }
        setVpnEnabled(toTurnOn);
    }

    /**
     * VpnService.prepare returns null once the user has already granted this app VPN rights, and
     * DNS then starts at once. Otherwise it returns the system consent intent, which is launched
     * with request code 1, and onActivityResult completes the start. Disabling stops DnsService
     * directly.
     */
    public final void setVpnEnabled(boolean enabled) {
        if (enabled) {
            Intent i = VpnService.prepare(this);

            if (i == null) {
                //already prepared
                ServiceUpdateHelper.startDns(this);
            } else {
                //need to prepare
                startActivityForResult(i, 1);
            }

        } else {
            DnsService.stop(this);
        }
    }

    /**
     * Request code 1 is the consent screen from setVpnEnabled; only RESULT_OK starts DNS, so
     * declining leaves it off. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(final int request, final int result, final Intent data) {
        switch (request) {
            case 1: {
                if (result == RESULT_OK) {//means that Vpn is allowed to run
                    ServiceUpdateHelper.startDns(this);
                }
                break;
            }
            default: {
                super.onActivityResult(request, result, data);
                break;
            }
        }
    }

}
