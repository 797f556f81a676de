package app.ui;

import app.subscription.SubscriptionFragment;
import app.usage.UsageFragment;
import ui.AdBlockingDialogFragment;

/**
 * Tag strings built from fragment simple names; renaming a class changes its tag.
 */
public class LogTags {
    public static final String tagOne = OverviewFragment.class.getSimpleName();
    public static final String tagTwo = ServiceSettingsFragment.class.getSimpleName();
    public static final String tagThree = UsageFragment.class.getSimpleName();
    public static final String tagFour = SubscriptionFragment.class.getSimpleName();
    public static final String tagFive = FaqFragment.class.getSimpleName();
    public static final String tagSix = QuickstartTourFragment.class.getSimpleName();
    public static final String adBlockingDialogTag = AdBlockingDialogFragment.class.getSimpleName();
}
