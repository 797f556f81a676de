/*
 * A toggle row with a name, an on/off image and a status label, whose look depends on an integer
 * cell style from 0 to 3. The constructors read XML attributes into the fields, then setupView
 * inflates the layout, renders the name, image and status, wires the image click, and applies the
 * style's sizes and background. The checked flag drives the image. The on flag drives the status
 * text and, in style 1, the name wording. In styles 0 and 3, on is kept equal to checked. A click
 * flips checked when the cell is enabled and reports the new value to the listener.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

import app.ui.TooltipAnchor;

public class ActivationCellView extends RelativeLayout implements TooltipAnchor {

    /*
    *  Events
    */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ActivationCellView cell, boolean isChecked);
    }

    /*
     *  Members
     */

    public TextView nameText;
    public ImageView valueImage;
    public TextView statusText;

    public OnCheckedChangeListener onCheckedChangeListener;

    public String name;
    public boolean checked;
    public boolean enabled;
    public int cellStyle;
    public boolean on;

    public String serviceId;

    /*
     *  Constructors
     */

    public ActivationCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    public ActivationCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs, defStyle);
    }

    /*
     *  Public
     */

    @Override
    public boolean isEnabled() {
        // Returns this class's own enabled field; setEnabled below only stores that field, and the
        // click handler reads it through this method.
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Redraws the image and, in styles 0 and 3, resyncs on and the status text; the listener is
     * called only from a click, never from here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshCheckedState();
    }

    public int getCellStyle() {
        return cellStyle;
    }

    /**
     * Re-applies only the image size and background through applyCellStyle; the style-3
     * repositioning done in setupView and the style-dependent texts keep their construction-time
     * values until another setter refreshes them.
     */
    public void setCellStyle(int cellStyle) {
        this.cellStyle = cellStyle;
        applyCellStyle();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        updateNameText();
        invalidate();
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Updates both status and name, because style 1 puts the on state into the name text. In
     * styles 0 and 3, a later setChecked or click overwrites this value with checked.
     */
    public void setOn(boolean on) {
        this.on = on;
        updateStatusText();
        updateNameText();
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }



    /*
     *  Helpers
     */

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        // Indices are positions in the ActivationCellView styleable: 0 style, 1 checked, 2
        // enabled, 3 name, 4 on. The defaults give an enabled, unchecked, off, style-0 cell with a
        // null name.
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ActivationCellView, defStyle, 0);
        try {
            name = styledAttrs.getString(3);
            checked = styledAttrs.getBoolean(1, false);
            enabled = styledAttrs.getBoolean(2, true);
            on = styledAttrs.getBoolean(4, false);
            cellStyle = styledAttrs.getInt(0, 0);
        }
        finally {
            // Recycling in finally releases the TypedArray even if a read throws; it must not be
            // read after this.
            styledAttrs.recycle();
        }

        // In styles 0 and 3 the status follows the checked state
        if (cellStyle == 0 || cellStyle == 3) {
            this.on = checked;
        }

        // setupView runs only after every field is set, because it reads cellStyle, name, checked
        // and on while building the view.
        setupView(getContext());
    }

    public final void applyCellStyle() {
        ViewGroup.LayoutParams layoutParams;
        // Sizes are converted from dp to pixels; for example, 32 dp on a screen with density 2.0
        // gives 64 px. Styles outside 0 to 3 match no case and change nothing.
        switch (cellStyle) {
            case 0:
                layoutParams = valueImage.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                valueImage.setLayoutParams(layoutParams);
                setBackgroundResource(R.drawable.rounded_white_background);
                break;
            case 1:
            case 2:
                layoutParams = valueImage.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                valueImage.setLayoutParams(layoutParams);
                setBackgroundColor(Color.WHITE);
                break;
            case 3:
                // Style 3 edits the status label's params object in place without calling
                // setLayoutParams; the value image for this style is hidden in setupView.
                layoutParams = statusText.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                setBackgroundResource(R.drawable.rounded_white_background);
                break;
        }
    }

    public final void refreshCheckedState() {
        valueImage.setImageDrawable(checked ?
                getContext().getDrawable(R.drawable.btn_on) :
                getContext().getDrawable(R.drawable.btn_off)
        );

        // Only styles 0 and 3 tie on to checked; in styles 1 and 2, on stays as set by the
        // attribute or by setOn.
        if (cellStyle == 0 || cellStyle == 3) {
            this.on = checked;
            updateStatusText();
        }
    }

    public final void updateStatusText() {

        if (on) {

            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.vpn_switch_label_on);
        } else {

            // When off, styles 0, 2 and 3 show the off label, style 1 hides the label with GONE,
            // and any other style leaves the label's visibility and text unchanged.
            if (cellStyle == 0 || cellStyle == 2 || cellStyle == 3) {

                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.vpn_switch_label_off);
            } else {

                if (cellStyle == 1) {

                    statusText.setVisibility(GONE);
                }

            }
        }
    }

    public final void updateNameText() {
        switch (cellStyle) {
            case 0:
            case 2:
            case 3:
                nameText.setText(name);
                break;
            // While on, style 1 formats the name into the services_is string's placeholder; while
            // off, it shows the bare name.
            case 1: {
                if (on) {
                    nameText.setText(getResources().getString(R.string.services_is, name));
                } else {
                    nameText.setText(name);
                }
            }
        }
    }

    public void setupView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cell_activation, this, true);

        nameText = (TextView) findViewById(R.id.name_text);
        valueImage = (ImageView) findViewById(R.id.value_image);
        statusText = (TextView) findViewById(R.id.status_text);

        if (cellStyle == 3) {
            // Style 3 pins the status label to the parent's right edge and clears RIGHT_OF and
            // END_OF by giving them anchor 0, since the image it would sit beside is hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.END_OF, 0);

            valueImage.setVisibility(GONE);
        }

        // Order matters: name first, then refreshCheckedState, which may set on from checked, then
        // updateStatusText, which covers styles 1 and 2 that refreshCheckedState skips.
        updateNameText();

        refreshCheckedState();

        updateStatusText();

        valueImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled cell ignores taps entirely, so neither checked nor the listener is
                // touched.
                if (!isEnabled()) {
                    return;
                }

                checked = !checked;
                refreshCheckedState();

                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(ActivationCellView.this, checked);
                }
            }
        });

        // Runs last so that the value image and status label it resizes already exist.
        applyCellStyle();

    }

    @Override
    public View getHintLayout() {
        // Supplies the hint image for TooltipAnchor; findViewById returns null if the inflated
        // layout has no such id.
        return this.findViewById(R.id.hint_image);
    }
}
