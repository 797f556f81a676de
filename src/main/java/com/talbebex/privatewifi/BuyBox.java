/*
 * A static container view whose only constructor inflates the buy_box layout straight into this
 * RelativeLayout. It adds no fields or behaviour, so all its content comes from that layout.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.privatewifi.datacompress.hybrid.R;

public class BuyBox extends RelativeLayout {

    /*
     *  Constructors
     */

    public BuyBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /*
     *  Public
     */

    public void setupView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.buy_box, this, true);
    }
}
