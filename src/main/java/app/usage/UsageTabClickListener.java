/*
 * Handles taps on four tab buttons for a usage pager, mapping each to an index from 0 to 3 that
 * drives both the savings icons and the pager page. It holds the buttons only to compare the
 * clicked view against them.
 */
package app.usage;

import android.view.View;
import android.widget.ImageView;

public class UsageTabClickListener implements View.OnClickListener {

    // owner page controller.
    public final UsagePageController owner;

    public final ImageView detailsButton;

    /**
     * Passed to updateSavingsIcons, which receives the whole layout rather than a single button.
     */
    public final View rootView;

    public final ImageView weekButton;

    public final ImageView monthButton;

    public final ImageView sixMonthButton;

    public UsageTabClickListener(
            UsagePageController owner,
            ImageView detailsButton,
            View rootView,
            ImageView weekButton,
            ImageView monthButton,
            ImageView sixMonthButton
    ) {
        this.owner = owner;
        this.detailsButton = detailsButton;
        this.rootView = rootView;
        this.weekButton = weekButton;
        this.monthButton = monthButton;
        this.sixMonthButton = sixMonthButton;
    }

    /**
     * Matching is by reference, so any view other than these four is ignored. Icons change before
     * the page, and owner.pager must already be set, as onCreateView does before wiring this
     * listener. For example, the month button gives index 2 to both calls.
     */
    @Override
    public void onClick(final View v) {
        // update savings icons and switch to the tapped page.
        if (v == detailsButton) {
            owner.updateSavingsIcons(
                    rootView,
                    0
            );
            owner.pager.setCurrentItem(
                    0
            );
        }
        else if (v == weekButton) {
            owner.updateSavingsIcons(
                    rootView,
                    1
            );
            owner.pager.setCurrentItem(
                    1
            );
        }
        else if (v == monthButton) {
            owner.updateSavingsIcons(
                    rootView,
                    2
            );
            owner.pager.setCurrentItem(
                    2
            );
        }
        else if (v == sixMonthButton) {
            owner.updateSavingsIcons(
                    rootView,
                    3
            );
            owner.pager.setCurrentItem(
                    3
            );
        }
    }
}
