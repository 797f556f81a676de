/*
 * Implements a settings row with a title and a Switch, inflated from cell_switch. Only toggles the
 * user causes reach the listener set through setOnCheckedChangeListener. A touch on the switch
 * sets userTouched, and the inner change listener calls the outer one only when that flag is set,
 * then clears it. A setChecked call from code therefore changes the switch without notifying the
 * listener.
 */
package com.talbebex.privatewifi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

import app.ui2.FontUtils;

import java.util.Hashtable;

public class SwitchCell extends RelativeLayout {

    public boolean userTouched;
    /**
     * The caller's listener is stored here, apart from the listener installed on switchControl,
     * which must stay in place for the filtering to work.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
	public TextView titleView;
    public Switch switchControl;
	
	public SwitchCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public SwitchCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setupView(context);
	}

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener(){
        return checkedChangeListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        this.checkedChangeListener = listener;
    }

	public void setTitle(int titleRes){
		// Set the cell title text label.
		String title = getContext().getString(titleRes);
		titleView.setText(title);
	}

	public void setUpdateTitle(int titleRes){
		String title = getContext().getString(titleRes);
	}

	public void setupView(Context context){

		// Casts the context to Activity to get its inflater, so the cell must be created with an
		// Activity context.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		inflater.inflate(R.layout.cell_switch, this, true);

		// Set the value of the cell label.
		titleView = (TextView) findViewById(R.id.left_text);
		switchControl = (Switch) findViewById(R.id.cell_switch_status);
		titleView.setText("");

        switchControl.setOnTouchListener(new OnTouchListener() {
            // Mark the next check change as coming from the user.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                // Returning false lets the switch handle the touch normally and toggle.
                return false;
            }
        });

        switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (checkedChangeListener != null && userTouched) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
                // Cleared after every change, whether forwarded or not, so a later change made by
                // code is not taken for a user one.
                userTouched = false;
            }
		});
	}
}
