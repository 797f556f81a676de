/*
 * Four-slide quickstart tour shown in a ViewPager. SlidePagerAdapter creates one LayoutFragment
 * per slide and passes the slide's layout id in the fragment arguments. onCreateView locks the
 * screen orientation, wires the pager and buttons, and keeps view references in fields that the
 * page-change listener and resetPaginationDots share. Slide 0 shows its own start footer, while
 * slides 1 to 3 show three pagination dots and a next or close button. On the last slide, that
 * button leaves the tour in a way that depends on the host activity.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.QuickstartTourActivity;
import com.privatewifi.datacompress.hybrid.R;

public class QuickstartTourFragment extends Fragment
{
	public ViewPager viewPager;
	public ImageView paginationTwo;
	public ImageView paginationThree;
	public ImageView paginationFour;
	public Button pageButton;
	public ViewGroup zeroFooter;
	public RelativeLayout paginationLayout;


	/**
	 * A static nested class with a default constructor, which lets the fragment manager recreate
	 * slides. It inflates whatever layout id its arguments hold.
	 */
	public static class LayoutFragment extends Fragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Inflating with a null parent ignores the slide root's layout parameters.
			return inflater.inflate(getArguments().getInt("LAYOUT_ID_KEY"), null);
		}
	}

	/**
	 * An inner class of the fragment whose slide order defines pages 0 to 3.
	 */
	public class SlidePagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The page listener and the next-button code hardcode pages 0 to 3, so adding or
		 * reordering slides means updating them too.
		 */
		public int[] slideLayouts = new int[]{
			R.layout.quickstarttour_slide_zero,
			R.layout.quickstarttour_slide_one,
			R.layout.quickstarttour_slide_two,
			R.layout.quickstarttour_slide_three
		};

		public SlidePagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return this.slideLayouts.length;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each call makes a new fragment. FragmentStatePagerAdapter decides when to call it
			// and keeps saved state for removed pages.
			LayoutFragment slide = new LayoutFragment();
			Bundle args = new Bundle();
			args.putInt("LAYOUT_ID_KEY", this.slideLayouts[position]);
			slide.setArguments(args);
			return slide;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View quickstartTourView = inflater.inflate(R.layout.fragment_quickstarttourslides, container, false);

		// If the device is a tablet, lock to landscape. Otherwise lock to portrait.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets are locked to either landscape direction. Phones go through BaseActivity's
		// portrait helper.
		if (isTablet)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			BaseActivity.setScreenOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// adding layout fragments to show up on ViewPager
		this.viewPager = (ViewPager) quickstartTourView.findViewById(R.id.horizontal_pager);
		// The child fragment manager is used because the slides live inside this fragment, not the
		// activity.
		this.viewPager.setAdapter(new SlidePagerAdapter(getChildFragmentManager()));
		this.paginationLayout = (RelativeLayout) quickstartTourView.findViewById(R.id.quickstarttour_pagination_page_layout);
		// The listener reads fields assigned further down, all before this method returns and
		// before any page can be selected.
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				switch (position)
				{
					// Page 0 hides the dots and shows its own footer, and leaves the button text
					// as it was.
					case 0:
						// Disabling pagination when on homepage.
						QuickstartTourFragment.this.zeroFooter.setVisibility(View.VISIBLE);
						QuickstartTourFragment.this.paginationLayout.setVisibility(View.INVISIBLE);
						break;
					case 1:  // On page one turn on ImageView dot 2
						// Clears all dots and then lights the one for the current page: page 1
						// lights dot two, page 2 dot three, page 3 dot four.
						QuickstartTourFragment.resetPaginationDots(QuickstartTourFragment.this);
						QuickstartTourFragment.this.paginationTwo.setImageResource(R.drawable.quickstarttour_pagination_circle_on);
						QuickstartTourFragment.this.pageButton.setText(R.string.quickstart_button_next);
						QuickstartTourFragment.this.zeroFooter.setVisibility(View.INVISIBLE);
						QuickstartTourFragment.this.paginationLayout.setVisibility(View.VISIBLE);
						break;
					case 2:  // On page two turn on ImageView dot 3
						QuickstartTourFragment.resetPaginationDots(QuickstartTourFragment.this);
						QuickstartTourFragment.this.paginationThree.setImageResource(R.drawable.quickstarttour_pagination_circle_on);
						QuickstartTourFragment.this.pageButton.setText(R.string.quickstart_button_next);
						QuickstartTourFragment.this.zeroFooter.setVisibility(View.INVISIBLE);
						QuickstartTourFragment.this.paginationLayout.setVisibility(View.VISIBLE);
						break;
					case 3:  // On page three turn on ImageView dot 4
						QuickstartTourFragment.resetPaginationDots(QuickstartTourFragment.this);
						QuickstartTourFragment.this.paginationFour.setImageResource(R.drawable.quickstarttour_pagination_circle_on);
						// The last page relabels the button to close, which matches the click
						// handler leaving the tour at index 3.
						QuickstartTourFragment.this.pageButton.setText(R.string.quickstart_button_close);
						QuickstartTourFragment.this.zeroFooter.setVisibility(View.INVISIBLE);
						QuickstartTourFragment.this.paginationLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		// Setting-up ImageView dots on view
		this.zeroFooter = (ViewGroup) quickstartTourView.findViewById(R.id.quickstart_zero_footer);
		this.paginationTwo = (ImageView) quickstartTourView.findViewById(R.id.quickstart_pagination_two);
		this.paginationThree = (ImageView) quickstartTourView.findViewById(R.id.quickstart_pagination_three);
		this.paginationFour = (ImageView) quickstartTourView.findViewById(R.id.quickstart_pagination_four);
		// Dot two starts lit because page 1 is the first page that shows the dots.
		this.paginationTwo.setImageResource(R.drawable.quickstarttour_pagination_circle_on);

		// Setting-up button beneath ViewPager
		this.pageButton = (Button) quickstartTourView.findViewById(R.id.quickstart_pagination_button);
		this.pageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int viewPagerCurrentItem = QuickstartTourFragment.this.viewPager.getCurrentItem();
				// Moves forward one page, for example from 1 to 2. At index 3 it leaves the tour
				// instead.
				if (viewPagerCurrentItem < 3)
				{
					QuickstartTourFragment.this.viewPager.setCurrentItem(viewPagerCurrentItem + 1, true);
				}
				else
				{
					Activity activity = getActivity();
					// Inside HomeActivity the tour is left by selecting the home menu entry. In
					// QuickstartTourActivity the activity finishes, and any other host ignores the
					// click.
					if (activity instanceof HomeActivity)
						((HomeActivity) activity).onMenuIconSelected(R.drawable.menu_icon_home);
					else if (activity instanceof QuickstartTourActivity)
						activity.finish();
				}
			}
		});

		// Overlaying button for starting the tour on homepage
		ImageView startButton = (ImageView) quickstartTourView.findViewById(R.id.quickstart_start_button);
		// The start image shown on page 0 jumps straight to page 1, and the listener then updates
		// the footer.
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set viewpager to page one when the start button is pressed.
				QuickstartTourFragment.this.viewPager.setCurrentItem(1, true);
			}
		});

		return quickstartTourView;
	}

	/**
	 * Turns all three dots off. Page 0 has no dot.
	 */
	public static void resetPaginationDots(QuickstartTourFragment quickstartTourFragment)
	{

		quickstartTourFragment.paginationTwo.setImageResource(R.drawable.quickstarttour_pagination_circle_off);
		quickstartTourFragment.paginationThree.setImageResource(R.drawable.quickstarttour_pagination_circle_off);
		quickstartTourFragment.paginationFour.setImageResource(R.drawable.quickstarttour_pagination_circle_off);
	}
}
