/*
 * Builds the service settings screen and hands its views to a SettingsController created with this
 * fragment. onCreateView stores the compression, activation and data-saving cells on the
 * controller and adds their tooltips to one shared holder. It wires the cancel and apply buttons
 * and the checked listeners by mode number, and calls loadSettings last, after every cell is
 * assigned. The controller is a field, so it survives each new view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talbebex.privatewifi.ActivationCellView;
import com.talbebex.privatewifi.SettingsController;
import com.privatewifi.datacompress.hybrid.R;

public class ServiceSettingsFragment extends Fragment {

    public SettingsController serviceSettingsController = new SettingsController(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_settings, container, false);
        SettingsController controller = serviceSettingsController;
        FrameLayout toolTipHolder = (FrameLayout) v.findViewById(R.id.services_tool_tip_view_holder);
        // The same controller serves each newly created view, so its tooltip list is emptied
        // before this view's tooltips are added.
        controller.hintViews.clear();
        v.findViewById(R.id.services_cancel_button)
                .setOnClickListener(new ServiceSettingsClickListener(controller, 0));
        v.findViewById(R.id.services_apply_button)
                .setOnClickListener(new ServiceSettingsClickListener(controller, 1));
        controller.compressionLowCell = (ActivationCellView) v.findViewById(R.id.services_cell_moderate_compression);
        controller.compressionHighCell = (ActivationCellView) v.findViewById(R.id.services_cell_max_compression);
        // Both compression cells share one listener in mode 0, and both activation cells share one
        // in mode 1. The data-saving cell gets only a tooltip.
        CompressionLevelListener compressionListener = new CompressionLevelListener(controller, 0);
        CompressionLevelListener activationListener = new CompressionLevelListener(controller, 1);
        controller.compressionLowCell.setOnCheckedChangeListener(compressionListener);
        controller.compressionHighCell.setOnCheckedChangeListener(compressionListener);
        controller.autoConnectOnCell = (ActivationCellView) v.findViewById(R.id.services_cell_automatic_activation);
        controller.addToolTip(controller.getString(R.string.services_automatic_activation_inline_help),
                controller.autoConnectOnCell, toolTipHolder);
        controller.autoConnectOffCell = (ActivationCellView) v.findViewById(R.id.services_cell_manual_activation);
        controller.addToolTip(controller.getString(R.string.services_manual_activation_inline_help),
                controller.autoConnectOffCell, toolTipHolder);
        controller.autoConnectOnCell.setOnCheckedChangeListener(activationListener);
        controller.autoConnectOffCell.setOnCheckedChangeListener(activationListener);
        controller.dataSavingCell = (ActivationCellView) v.findViewById(R.id.services_cell_ad_blocking_cell_view);
        controller.addToolTip(controller.getString(R.string.services_ad_blocking_inline_help),
                controller.dataSavingCell, toolTipHolder);
        controller.loadSettings();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether the controller's fragment is hidden is saved, under "isHidden".
        outState.putBoolean("isHidden", serviceSettingsController.fragment.isHidden());
    }
}
