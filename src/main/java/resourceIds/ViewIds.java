/*
 * Holds integer constants for view and tag identifiers, listed in name order, with no methods or
 * state. Because each is a static final int set to a constant, it can serve as a switch case
 * label. Values rise in name order but with gaps, so no id can be computed from another by adding
 * an offset.
 */
package resourceIds;

public final class ViewIds {
    public static final int accessibility_action_clickable_span = 2131230729;
    /**
     * The custom actions are ordered as text, not as numbers, and the values follow that order:
     * action_1 is 2131230731, action_10 is 2131230732, and action_2 only comes after action_19. So
     * the id of action n is not action_0's value plus n, and each one must be looked up by name.
     */
    public static final int accessibility_custom_action_0 = 2131230730;
    public static final int accessibility_custom_action_1 = 2131230731;
    public static final int accessibility_custom_action_10 = 2131230732;
    public static final int accessibility_custom_action_11 = 2131230733;
    public static final int accessibility_custom_action_12 = 2131230734;
    public static final int accessibility_custom_action_13 = 2131230735;
    public static final int accessibility_custom_action_14 = 2131230736;
    public static final int accessibility_custom_action_15 = 2131230737;
    public static final int accessibility_custom_action_16 = 2131230738;
    public static final int accessibility_custom_action_17 = 2131230739;
    public static final int accessibility_custom_action_18 = 2131230740;
    public static final int accessibility_custom_action_19 = 2131230741;
    /**
     * The value here is one more than action_19's 2131230741, so the text order, not the trailing
     * number, sets the value.
     */
    public static final int accessibility_custom_action_2 = 2131230742;
    public static final int accessibility_custom_action_20 = 2131230743;
    public static final int accessibility_custom_action_21 = 2131230744;
    public static final int accessibility_custom_action_22 = 2131230745;
    public static final int accessibility_custom_action_23 = 2131230746;
    public static final int accessibility_custom_action_24 = 2131230747;
    public static final int accessibility_custom_action_25 = 2131230748;
    public static final int accessibility_custom_action_26 = 2131230749;
    public static final int accessibility_custom_action_27 = 2131230750;
    public static final int accessibility_custom_action_28 = 2131230751;
    public static final int accessibility_custom_action_29 = 2131230752;
    public static final int accessibility_custom_action_3 = 2131230753;
    public static final int accessibility_custom_action_30 = 2131230754;
    public static final int accessibility_custom_action_31 = 2131230755;
    public static final int accessibility_custom_action_4 = 2131230756;
    public static final int accessibility_custom_action_5 = 2131230757;
    public static final int accessibility_custom_action_6 = 2131230758;
    public static final int accessibility_custom_action_7 = 2131230759;
    public static final int accessibility_custom_action_8 = 2131230760;
    public static final int accessibility_custom_action_9 = 2131230761;
    /**
     * After action_9 at 2131230761 the values jump to 2131230778, so the two groups are not
     * contiguous.
     */
    public static final int action_container = 2131230778;
    public static final int action_divider = 2131230780;
    public static final int action_image = 2131230781;
    public static final int action_text = 2131230787;
    public static final int actions = 2131230788;
    public static final int async = 2131230799;
    public static final int blocking = 2131230801;
    public static final int chronometer = 2131230820;
    public static final int dialog_button = 2131230830;
    public static final int forever = 2131230850;
    public static final int icon = 2131230881;
    public static final int icon_group = 2131230882;
    public static final int info = 2131230886;
    public static final int italic = 2131230888;
    public static final int line1 = 2131230892;
    public static final int line3 = 2131230893;
    public static final int normal = 2131230916;
    public static final int notification_background = 2131230917;
    public static final int notification_main_column = 2131230918;
    public static final int notification_main_column_container = 2131230919;
    public static final int right_icon = 2131230962;
    public static final int right_side = 2131230963;
    /**
     * The tag_ constants form an unbroken run from 2131231034 to 2131231041, eight ids in all,
     * each one above the last.
     */
    public static final int tag_accessibility_actions = 2131231034;
    public static final int tag_accessibility_clickable_spans = 2131231035;
    public static final int tag_accessibility_heading = 2131231036;
    public static final int tag_accessibility_pane_title = 2131231037;
    public static final int tag_screen_reader_focusable = 2131231038;
    public static final int tag_transition_group = 2131231039;
    public static final int tag_unhandled_key_event_manager = 2131231040;
    public static final int tag_unhandled_key_listeners = 2131231041;
    /**
     * text and text2 have adjacent values, while time, which follows, starts again after a gap of
     * three.
     */
    public static final int text = 2131231045;
    public static final int text2 = 2131231046;
    public static final int time = 2131231049;
    public static final int title = 2131231050;
}
