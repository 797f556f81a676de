package app.ui;

import com.talbebex.privatewifi.ActivationCellView;
import com.talbebex.privatewifi.SettingsController;

import compression.CompressionLevel;

import app.log.AppLog;

/**
 * Handles one of two radio-style cell groups on settings: level 0 is compression, any other value
 * is auto-connect.
 */
public final class CompressionLevelListener implements ActivationCellView.OnCheckedChangeListener {

    public final int level;
    public final SettingsController host;

    public CompressionLevelListener(SettingsController host, int level) {
        this.level = level;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(ActivationCellView view, boolean checked) {
        switch (level) {
            case 0:
                CompressionLevel compressionLevel = null;
                SettingsController settingsController = host;
                // A view that is neither compression cell leaves compressionLevel null, and the
                // log line below then throws.
                if (view == settingsController.compressionLowCell) {
                    compressionLevel = CompressionLevel.Moderate;
                } else if (view == settingsController.compressionHighCell) {
                    compressionLevel = CompressionLevel.Max;
                }

                AppLog.info("Compression level changed to %s", compressionLevel.name());
                if (checked) {
                    settingsController.setCompressionLevel(compressionLevel);
                } else {
                    // Unchecking the selected cell turns it back on, so one option in the group
                    // always stays chosen.
                    view.setChecked(true);
                }
                return;
        }

        SettingsController settingsController2 = host;
        int mode = -1;
        // mode stays -1 if the view is neither auto-connect cell.
        if (view == settingsController2.autoConnectOnCell) {
            mode = 0;
        } else if (view == settingsController2.autoConnectOffCell) {
            mode = 1;
        }

        if (checked) {
            settingsController2.setAutoConnectMode(mode);
        } else {
            view.setChecked(true);
        }
    }
}
