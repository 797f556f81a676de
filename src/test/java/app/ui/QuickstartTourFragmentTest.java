/*
 * Tests the quick tour's slide pager in two places: its own activity and the home screen's menu.
 * The first test walks from the opening slide through Start and Next to Close. At each step it
 * checks the layout shown, the footer and dot visibility, which dot is lit and the button label.
 * The second test opens the tour from the home menu, jumps to the last slide and checks that Close
 * swaps back to the home fragment instead of finishing the activity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import app.network.Session;
import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.ExpiredActivity;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.HybridHomeFragment;
import com.talbebex.privatewifi.QuickstartTourActivity;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/** The quick tour, on its own screen and from the home screen's menu. */
public class QuickstartTourFragmentTest extends AppTest {

    /**
     * Reads back the drawable resource id the dot's image was inflated from, so a lit dot and an
     * unlit dot can be compared by id rather than by pixels.
     */
    private static int dot(ImageView dot) {
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    /** The slide layout the pager shows now. */
    private static int slideShown(QuickstartTourFragment tour) {
        // The pager's adapter is asked for the item at the current position. Since that fragment
        // is already attached, the item handed back is the live slide, not a fresh one.
        QuickstartTourFragment.SlidePagerAdapter adapter = (QuickstartTourFragment.SlidePagerAdapter) tour.viewPager.getAdapter();
        int position = tour.viewPager.getCurrentItem();
        QuickstartTourFragment.LayoutFragment slide = (QuickstartTourFragment.LayoutFragment)
                adapter.instantiateItem(tour.viewPager, position);
        // Fails if the adapter built a new, detached fragment, which would mean the pager is not
        // showing this position.
        assertTrue(slide.isAdded());
        return slide.getArguments().getInt("LAYOUT_ID_KEY");
    }

    /**
     * The click's effects are checked only after idleUntil runs with a condition that holds at
     * once.
     */
    private static void tap(View view) {
        view.performClick();
        idleUntil(() -> true);
    }

    /**
     * Each tap advances one slide. Slides one to three light dots two to four in turn, and the
     * button label changes from Next to Close only on the last slide.
     */
    @Test
    public void startAndNextGoThroughTheFourSlidesWithTheirDotsAndCloseFinishes() {
        QuickstartTourActivity activity = Robolectric.buildActivity(QuickstartTourActivity.class).setup().get();
        QuickstartTourFragment tour = (QuickstartTourFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LogTags.quickstartTourTag);
        // On slide zero the welcome footer shows and the pagination row is hidden but still takes
        // its space.
        assertEquals(4, tour.viewPager.getAdapter().getCount());
        assertEquals(R.layout.quickstarttour_slide_zero, slideShown(tour));
        assertEquals(View.VISIBLE, tour.zeroFooter.getVisibility());
        assertEquals(View.INVISIBLE, tour.paginationLayout.getVisibility());

        // The Start button lives in slide zero's footer rather than in the fragment's own fields,
        // so it is found through the activity.
        tap(activity.findViewById(R.id.quickstart_start_button));
        assertEquals(R.layout.quickstarttour_slide_one, slideShown(tour));
        assertEquals(View.INVISIBLE, tour.zeroFooter.getVisibility());
        assertEquals(View.VISIBLE, tour.paginationLayout.getVisibility());
        // Only two dot images exist, an on one and an off one, and every dot is compared against
        // their resource ids.
        int on = R.drawable.quickstarttour_pagination_circle_on;
        int off = R.drawable.quickstarttour_pagination_circle_off;
        assertEquals(on, dot(tour.paginationTwo));
        assertEquals(off, dot(tour.paginationThree));
        assertEquals(activity.getString(R.string.quickstart_button_next), tour.pageButton.getText().toString());

        tap(tour.pageButton);
        assertEquals(R.layout.quickstarttour_slide_two, slideShown(tour));
        assertEquals(off, dot(tour.paginationTwo));
        assertEquals(on, dot(tour.paginationThree));
        assertEquals(off, dot(tour.paginationFour));

        tap(tour.pageButton);
        assertEquals(R.layout.quickstarttour_slide_three, slideShown(tour));
        assertEquals(off, dot(tour.paginationThree));
        assertEquals(on, dot(tour.paginationFour));
        assertEquals(activity.getString(R.string.quickstart_button_close), tour.pageButton.getText().toString());

        // On the stand-alone tour activity, Close ends the activity.
        tap(tour.pageButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeOnTheLastSlideReturnsHome() {
        // Static flags shared by every test in the process are reset so that home does not start
        // from another test's expiry state or profile.
        ExpiredActivity.expirationHandled = false;
        ProfileHolder.profile = new ProfileResponse();
        server.addAccount("q9-tour@example.com", "secret1", "trial", 3);
        signIn("q9-tour@example.com", "secret1");
        server.addDevice("q9-tour@example.com", Session.getOrCreateDeviceId(), "Phone");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onMenuIconSelected(R.drawable.menu_icon_qst);
        idleUntil(() -> true);
        QuickstartTourFragment tour = (QuickstartTourFragment) home.currentFragment;
        // Jumps straight to slide three, the last one, with no scroll animation, so the test does
        // not have to tap through the earlier slides.
        tour.viewPager.setCurrentItem(3, false);
        idleUntil(() -> true);

        // When the tour is a fragment inside HomeActivity, Close must show the home fragment and
        // leave the activity running.
        tap(tour.pageButton);
        assertTrue(home.currentFragment instanceof HybridHomeFragment);
        assertTrue(home.currentFragment.isVisible());
        assertFalse(home.isFinishing());
    }
}
