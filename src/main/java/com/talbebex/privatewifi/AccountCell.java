/*
 * A two-label row view. Either constructor inflates the cell_account layout into itself, then
 * finds the left and right text views and clears them; callers fill leftText and rightText
 * afterwards.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

public class AccountCell extends RelativeLayout {

    /*
     *  Members
     */

    public TextView leftText;
    public TextView rightText;

    /*
     *  Constructors
     */

    public AccountCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AccountCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /*
     *  Public
     */

    public void setupView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as root with attachToRoot true adds the inflated children directly to this
        // layout, which is why findViewById below can find them.
        mInflater.inflate(R.layout.cell_account, this, true);

        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);

        leftText.setText("");
        rightText.setText("");
    }
}
