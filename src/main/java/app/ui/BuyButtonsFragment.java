package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privatewifi.datacompress.hybrid.R;

import app.subscription.SubscriptionFragment;

/**
 * Shows the monthly and annual buy buttons; a tap sends the in-app purchase broadcast.
 */
public class BuyButtonsFragment extends SubscriptionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_buttons, container, false);
        bindViews(view);
        return view;
    }
}
