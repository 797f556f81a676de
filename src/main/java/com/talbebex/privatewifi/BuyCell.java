/*
 * A purchase row. Construction inflates cell_buy, keeps the three labels and the buy button in
 * public fields, sets the cyclone font on the right label, and fills in default
 * annual-subscription texts. Callers may overwrite those texts or call applyAlternativeStyle for a
 * white-text variant.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

import app.ui2.FontUtils;

public class BuyCell extends LinearLayout {

    /*
     *  Members
     */

    public TextView leftText;
    public TextView middleText;
    public TextView rightText;
    public Button buyButton;

    /*
     *  Constructors
     */

    public BuyCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /*
     *  Public
     */

    public void applyAlternativeStyle() {
        // Relies on setupView having filled the fields, which the constructor guarantees; it
        // recolours the text and swaps the button background, and nothing here restores the
        // default look.
        leftText.setTextColor(Color.WHITE);
        middleText.setTextColor(Color.WHITE);
        rightText.setTextColor(Color.WHITE);
        buyButton.setBackground(getResources().getDrawable(R.drawable.button_alternative));
    }

    public void setupView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cell_buy, this, true);

        leftText = (TextView) findViewById(R.id.left_text);
        middleText = (TextView) findViewById(R.id.middle_text);
        rightText = (TextView) findViewById(R.id.right_text);
        buyButton = (Button) findViewById(R.id.buy_button);

        // Only the right-hand price label gets the custom font; the other two labels keep the
        // layout's font.
        FontUtils.applyCycloneFont(context, rightText);

        leftText.setText(R.string.annual_text);
        middleText.setText(R.string.for_text);
        rightText.setText(R.string.price_annual_subscription_3_devices);
    }
}
