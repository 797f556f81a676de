/*
 * Holds the simple class name of each main screen fragment and of the ad-blocking dialog, for use
 * as tags.
 */
package app.ui;

import app.subscription.SubscriptionFragment;
import app.usage.UsageFragment;
import ui.AdBlockingDialogFragment;

public class LogTags {
    public static final String overviewTag = OverviewFragment.class.getSimpleName();
    public static final String serviceSettingsTag = ServiceSettingsFragment.class.getSimpleName();
    public static final String usageTag = UsageFragment.class.getSimpleName();
    public static final String accountTag = SubscriptionFragment.class.getSimpleName();
    public static final String faqTag = FaqFragment.class.getSimpleName();
    public static final String quickstartTourTag = QuickstartTourFragment.class.getSimpleName();
    public static final String adBlockingDialogTag = AdBlockingDialogFragment.class.getSimpleName();
}
