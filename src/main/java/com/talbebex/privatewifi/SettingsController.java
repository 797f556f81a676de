/*
 * Keeps the settings screen's cells in step with stored settings on behalf of a fragment.
 * loadSettings reads the auto-connect setting, the enabled-services set and the saved compression
 * level ordinal. It then calls the two setters, which check or uncheck the matching cells. All
 * five cells must be assigned before loadSettings runs, because it and the setters use them
 * directly. The fragment wrappers give helpers such as TooltipClickListener resources and the
 * activity, and addToolTip keeps each tooltip anchor it wires in hintViews.
 */
package com.talbebex.privatewifi;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.talbebex.services.ServicesStorage;

import compression.CompressionLevel;

import app.ui.TooltipAnchor;
import app.ui.TooltipClickListener;

import app.ui2.ServicePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsController {
    public Fragment fragment;

    public SettingsController(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * getString and getResources go through the fragment, so they need it to be attached to a
     * context.
     */
    public final String getString(int id) {
        return fragment.getResources().getString(id);
    }

    public final androidx.fragment.app.FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    public final Resources getResources() {
        return fragment.getResources();
    }

    public ActivationCellView dataSavingCell;
    public ActivationCellView autoConnectOnCell;
    public ActivationCellView autoConnectOffCell;
    public ActivationCellView compressionLowCell;
    public ActivationCellView compressionHighCell;

    /**
     * Compression level loaded from the preferences
     */
    public CompressionLevel compressionLevel = null;

    /**
     * Flag indicating wether data saving is enabled or not
     */
    public boolean dataSaving = false;

    /**
     * Compression level shown on the UI
     */
    public CompressionLevel selectedCompressionLevel = null;

    /**
     * Current auto-connection mode (0 = enabled, 1 = disabled, -1 = not set)
     */
    public int autoConnectMode = -1;

    public List<TooltipAnchor> hintViews = new ArrayList<>();

    public final void loadSettings() {
        boolean autoConnectEnabled = ServicesStorage.loadAutoConnectionSettings();
        // true maps to mode 0 and false to mode 1; this path never produces the unset value -1.
        setAutoConnectMode(autoConnectEnabled ? 0 : 1);
        Set<Pair<String, Boolean>> enabledServices = ServicePrefs.getEnabledServices();
        for (Pair<String, Boolean> serviceInfo : enabledServices) {
            String serviceId = serviceInfo.first;
            boolean active = serviceInfo.second;
            // Only the entry with id "100000" drives the data-saving cell and flag; all other
            // service ids are skipped.
            if ("100000".equals(serviceId)) {
                dataSavingCell.setChecked(active);
                dataSavingCell.setOn(false);
                dataSaving = active;
            }
        }
        SharedPreferences prefs = ServicePrefs.prefs;
        // Defaults to ordinal 1 when the key is missing. The value indexes
        // CompressionLevel.values() directly, so a stored number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int compressionLevelOrdinal = prefs.getInt("com.talbebex.utilities.PrefsManager.compressionLevel", 1);
        compressionLevel = CompressionLevel.values()[compressionLevelOrdinal];
        setCompressionLevel(compressionLevel);
        compressionLowCell.setOn(false);
        compressionHighCell.setOn(false);
    }

    /**
     * Method used to update how the specified <tt>auto-connection mode</tt> is reflected on the
     * UI
     *
     * @param autoConnectMode the target auto-connection mode (0 = enabled, 1 = disabled)
     */
    public final void setAutoConnectMode(int autoConnectMode) {
        this.autoConnectMode = autoConnectMode;
        // Any mode other than 0 or 1 is stored, but neither cell's checked state changes.
        if (this.autoConnectMode == 0) {
            autoConnectOnCell.setChecked(true);
            autoConnectOffCell.setChecked(false);
        } else if (this.autoConnectMode == 1) {
            autoConnectOnCell.setChecked(false);
            autoConnectOffCell.setChecked(true);
        }
    }

    /**
     * Reflects the given compression level on the compression cells
     *
     * @param level the compression level to be set
     */
    public final void setCompressionLevel(CompressionLevel level) {
        this.selectedCompressionLevel = level;
        // Ordinal 0 unchecks both cells, 1 checks only the low cell, and 2 checks only the high
        // cell. For example, a stored ordinal of 2 from loadSettings leaves only
        // compressionHighCell checked. Any other ordinal changes nothing.
        switch (this.selectedCompressionLevel.ordinal()) {
            case 0:
                compressionLowCell.setChecked(false);
                compressionHighCell.setChecked(false);
                break;
            case 1:
                compressionLowCell.setChecked(true);
                compressionHighCell.setChecked(false);
                break;
            case 2:
                compressionLowCell.setChecked(false);
                compressionHighCell.setChecked(true);
                break;
            default:
                break;
        }
    }

    public final void addToolTip(String resKey, TooltipAnchor anchor, ViewGroup root) {
        // Anchors accumulate in hintViews; adding the same anchor twice keeps two entries.
        hintViews.add(anchor);
        View hintView = anchor.getHintLayout();
        hintView.setVisibility(View.VISIBLE);
        // The click listener gets this controller, the hint view, the resource key, the anchor and
        // the root group.
        hintView.setOnClickListener(new TooltipClickListener(this, hintView, resKey, anchor, root));
    }
}
