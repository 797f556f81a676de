/*
 * Receives the usage request's outcome and updates the page the pager shows at that moment. Both
 * callbacks clear the loading flag and hide that page's progress bar. After that, a failure shows
 * an error dialog and a success fills the page.
 */
package app.usage;

import android.view.View;

import com.google.gson.Gson;
import com.talbebex.services.DefaultRequestListener;
import com.talbebex.services.pojo.BaseResponse;
import com.privatewifi.datacompress.hybrid.R;

import app.ui.ErrorDialogFragment;

public class UsageRequestListener extends DefaultRequestListener<BaseResponse> {

    public final UsagePageController owner;

    public UsageRequestListener(UsagePageController owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFailure(final BaseResponse result) {
        owner.loading = false;
        final int index = owner.pager.getCurrentItem();
        // pageViews must hold a view for the current pager position, or this lookup fails before
        // the bar is hidden.
        final View view = owner.pageViews.get(
                index
        );
        view.findViewById(
                R.id.usage_progress_bar
        ).setVisibility(
                View.GONE
        );
        // The whole response is serialised to JSON with Gson and handed to the dialog together
        // with the error text.
        ErrorDialogFragment.newInstance(
                new Gson().toJson(result),
                owner.context.getString(R.string.error_download_usage)
        ).show(
                owner.getActivity().getSupportFragmentManager(),
                "ErrorDialogFragment"
        );
    }

    @Override
    public void onRequestStatusSuccess(final BaseResponse result) {
        owner.loading = false;
        final int index = owner.pager.getCurrentItem();
        final View view = owner.pageViews.get(
                index
        );
        view.findViewById(
                R.id.usage_progress_bar
        ).setVisibility(
                View.GONE
        );
        // Only the page visible when the response arrives is populated. For example, if the user
        // moved to index 2 while loading, page 2 is the one filled.
        owner.populateView(
                view,
                index
        );
    }
}
