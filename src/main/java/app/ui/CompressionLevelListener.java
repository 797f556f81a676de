/*
 * Reacts to a settings cell being checked or unchecked, so that each group acts like radio
 * buttons. A checked cell sends its value to the settings controller. An unchecked cell is checked
 * again, so the group never ends up with nothing selected. The group number fixed at construction
 * decides whether the cell maps to a compression level or to an auto-connect mode.
 */
package app.ui;

import com.talbebex.privatewifi.ActivationCellView;
import com.talbebex.privatewifi.SettingsController;

import compression.CompressionLevel;

import app.log.AppLog;

/**
 * Handles one of two radio-style cell groups on settings: group 0 is compression, any other value
 * is auto-connect.
 */
public final class CompressionLevelListener implements ActivationCellView.OnCheckedChangeListener {

    public final int group;
    public final SettingsController host;

    public CompressionLevelListener(SettingsController host, int group) {
        this.group = group;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(ActivationCellView view, boolean checked) {
        // Group 0 returns at the end of its case, and every other group value falls through to the
        // auto-connect handling below.
        switch (group) {
            case 0:
                CompressionLevel compressionLevel = null;
                if (view == host.compressionLowCell) {
                    compressionLevel = CompressionLevel.Moderate;
                } else if (view == host.compressionHighCell) {
                    compressionLevel = CompressionLevel.Max;
                }

                AppLog.info("Compression level changed to %s", compressionLevel.name());
                if (checked) {
                    host.setCompressionLevel(compressionLevel);
                } else {
                    // Unchecking the active choice is undone instead of applied, so one cell stays
                    // selected.
                    view.setChecked(true);
                }
                return;
        }

        // The on cell maps to mode 0 and the off cell to mode 1, and -1 is left for any other
        // view.
        int mode = -1;
        if (view == host.autoConnectOnCell) {
            mode = 0;
        } else if (view == host.autoConnectOffCell) {
            mode = 1;
        }

        if (checked) {
            host.setAutoConnectMode(mode);
        } else {
            view.setChecked(true);
        }
    }
}
