/*
 * Base fragment for subscription screens that wires purchase buttons and loads the user profile.
 * bindViews tags each buy button with a plan number and hooks it to purchaseClickListener, which
 * broadcasts that tag so another component can start the purchase; the one-device and
 * three-devices toggles swap the plan texts and tags. loadProfile feeds cached and then fresh
 * profile data to the listener built in onCreate, so onCreate must run before loadProfile.
 * Accepted profiles are stored in ProfileHolder and handed to onProfileLoaded for subclasses.
 */
package app.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.privatewifi.BuyCell;
import com.talbebex.privatewifi.HybridHomeFragment;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;
import com.privatewifi.datacompress.hybrid.R;

import app.ui.BaseActivity;
import app.ui.BuyButtonsFragment;
import app.ui.ErrorDialogFragment;
import app.ui2.FontUtils;
import app.ui2.ProfileHolder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class SubscriptionFragment extends Fragment {

    public BuyCell annualCell;
    public BuyCell monthlyCell;
    public Button oneDeviceButton;
    public Button threeDevicesButton;
    /**
     * Built in onCreate and used for both the cache lookup and the network request.
     */
    public RequestListener<ProfileResponse> profileListener;
    /**
     * Set when the manage-subscription button is tapped.
     */
    public boolean subscriptionRequested;

    /**
     * Shared by every buy button; the clicked button's tag selects the plan.
     */
    public View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer set by bindViews or setDefaultPlans: 3 and 4 for the
            // one-device monthly and annual plans, 1 and 2 for the three-device ones.
            int tag = (int) view.getTag();
            Bundle extras = new Bundle();
            extras.putInt("ButtonId", tag);

            Intent intent = new Intent("AccountInAppPurchaseRequested");
            intent.putExtras(extras);

            // sendBroadcastSync delivers the intent to registered receivers before onClick
            // returns.
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcastSync(intent);
        }
    };

    public void loadProfile() {
        // Requires the host activity to be a BaseActivity; a null spice manager fails fast at
        // requireNonNull.
        SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();


        {
            Objects.requireNonNull(spiceManager);
            // Keeps this lookup off the network; only the request below fetches remotely.
            // Load cached response first.
            spiceManager.getFromCache(ProfileResponse.class, ProfileRequestHelper.PROFILE_REQUEST_CACHE_KEY, -1, profileListener);
        }
        // Load network response last.
        spiceManager.execute(new ProfileRequestHelper.ProfileRequest(true), profileListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileListener = new ProfileRequestHelper.ProfilePendingRequestListener() {

            @Override
            public void onRequestSuccess(ProfileResponse profileResponse) {
                if (profileResponse == null) {
                    return;
                }
                // Returns early when the fragment is not added, or when a fragment is already
                // shown under "ErrorDialogFragment", the same tag the dialog below is added with.
                if (!SubscriptionFragment.this.isAdded() || getParentFragmentManager().findFragmentByTag("ErrorDialogFragment") != null) {
                    return;
                }
                // For these two codes the whole response is shown as JSON in an
                // ErrorDialogFragment and is not stored as the profile.
                if ("9908".equals(profileResponse.getCode()) ||
                        "0015".equals(profileResponse.getCode())) {
                    Gson gson = new Gson();
                    String json = gson.toJson(profileResponse);
                    ErrorDialogFragment.newInstanceWithJson(json).show(getParentFragmentManager(), "ErrorDialogFragment");
                    // Commits the show transaction now, so the tag check above already finds the
                    // dialog when the other response arrives.
                    getParentFragmentManager().executePendingTransactions();
                } else {
                    // Only responses without those codes replace the shared profile.
                    ProfileHolder.profile = profileResponse;
                    onProfileLoaded(true);
                }
            }
        };
    }

    /**
     * Hides the subscription content layout inside the given view.
     */
    public void hideContentLayout(View subscriptionView) {
        subscriptionView.findViewById(R.id.hybrid_subscription_content_layout).setVisibility(View.GONE);
    }

    /**
     * Empty hook that subclasses override to react to a loaded profile; the listener always passes
     * true.
     */
    public void onProfileLoaded(boolean isSubscribe) {
    }

    public void bindViews(View fragmentView) {

        // HybridHomeFragment and BuyButtonsFragment screens have plain monthly and annual buttons
        // with fixed one-device tags 3 and 4; all other screens use BuyCell rows plus device
        // toggles.
        if (this instanceof HybridHomeFragment || this instanceof BuyButtonsFragment) {
            Button buyButtonMonthly = fragmentView.findViewById(R.id.buy_button_monthly);
            buyButtonMonthly.setTag(3);
            buyButtonMonthly.setOnClickListener(purchaseClickListener);
            Button buyButtonAnnual = fragmentView.findViewById(R.id.buy_button_annual);
            buyButtonAnnual.setTag(4);
            buyButtonAnnual.setOnClickListener(purchaseClickListener);
        } else {

            monthlyCell = fragmentView.findViewById(R.id.buy_cell_three);
            // A cell missing from the layout leaves its field null; setDefaultPlans and the toggle
            // handler use both cells, so layouts on this path need to contain them.
            if (monthlyCell != null) {
                monthlyCell.buyButton.setOnClickListener(purchaseClickListener);
                monthlyCell.buyButton.setTag(3);
                monthlyCell.buyButton.setText(R.string.subscribe_button_title);
            }

            annualCell = fragmentView.findViewById(R.id.buy_cell_four);
            if (annualCell != null) {
                annualCell.buyButton.setOnClickListener(purchaseClickListener);
                annualCell.buyButton.setTag(4);
                annualCell.buyButton.setText(R.string.subscribe_button_title);
            }

            View.OnClickListener monthlySubscriptionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One device restores the default texts and tags 3 and 4; the filled circle
                    // background marks which toggle is selected.
                    if (v == oneDeviceButton) {
                        setDefaultPlans();
                        oneDeviceButton.setBackground(getActivity().getDrawable(R.drawable.in_app_circle_on));
                        threeDevicesButton.setBackground(getActivity().getDrawable(R.drawable.in_app_circle_off));

                    } else if (v == threeDevicesButton) {
                        // Three devices swaps in the three-device prices and retags the buttons 1
                        // and 2, so the next purchase click broadcasts those plans instead.
                        monthlyCell.leftText.setText(R.string.monthly_text);
                        monthlyCell.middleText.setText(getString(R.string.for_text));
                        monthlyCell.rightText.setText(R.string.price_monthly_subscription_3_devices);
                        monthlyCell.buyButton.setTag(1);

                        annualCell.leftText.setText(R.string.annual_text);
                        annualCell.middleText.setText(getString(R.string.for_text));
                        annualCell.rightText.setText(R.string.price_annual_subscription_3_devices);
                        annualCell.buyButton.setTag(2);
                        oneDeviceButton.setBackground(getActivity().getDrawable(R.drawable.in_app_circle_off));
                        threeDevicesButton.setBackground(getActivity().getDrawable(R.drawable.in_app_circle_on));
                    }
                }
            };

            // These toggles must exist in this layout, and their fields are what the click handler
            // above compares against.
            oneDeviceButton = fragmentView.findViewById(R.id.hybrid_one_device_button);
            oneDeviceButton.setOnClickListener(monthlySubscriptionClickListener);
            threeDevicesButton = fragmentView.findViewById(R.id.hybrid_three_devices_button);
            threeDevicesButton.setOnClickListener(monthlySubscriptionClickListener);

            FontUtils.applyCycloneFont(getActivity(), oneDeviceButton);
            FontUtils.applyCycloneFont(getActivity(), threeDevicesButton);

            boolean useAlternativeStyle = this instanceof BuyButtonsFragment;
            if (useAlternativeStyle) {
                monthlyCell.applyAlternativeStyle();
                annualCell.applyAlternativeStyle();
            }
            // Every screen on this path starts on the one-device plans.
            setDefaultPlans();
        }
    }

    /**
     * Resets both cells to the one-device prices with tags 3 (monthly) and 4 (annual); bindViews
     * must have assigned monthlyCell and annualCell first.
     */
    public void setDefaultPlans() {
        monthlyCell.leftText.setText(R.string.monthly_text);
        monthlyCell.middleText.setText(getString(R.string.for_text));
        monthlyCell.rightText.setText(R.string.price_monthly_subscription_1_device);
        monthlyCell.buyButton.setTag(3);

        annualCell.leftText.setText(R.string.annual_text);
        annualCell.middleText.setText(getString(R.string.for_text));
        annualCell.rightText.setText(R.string.price_annual_subscription_1_device);
        annualCell.buyButton.setTag(4);
    }
}
