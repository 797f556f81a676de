/*
 * Drives a four-page usage screen: page 0 lists per-session details, and pages 1 to 3 chart and
 * total the stored usage sessions. A ViewPager adapter inflates each page and records it in
 * pageViews. When the user selects a page, onPageSelected finds that view again and refills it
 * through populateView. populateView reloads the shared thisDeviceSessions and allDevicesSessions
 * lists from UsageRequestUIV2 storage, trims and merges them in place, then binds totals, the
 * detail list or a hellocharts line chart. The thisDeviceSessions and allDevicesSessions lists
 * must be set before any page is populated, because populateView clears them first.
 */
package app.usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import config.AppConfig;
import com.talbebex.services.UsageRequestUIV2;
import com.talbebex.services.pojo.UsageSession;
import com.privatewifi.datacompress.hybrid.R;

import lecho.lib.hellocharts.gesture.ZoomType;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.formatter.AxisValueFormatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class UsagePageController implements ViewPager.OnPageChangeListener {

	public Context context;
	public Fragment fragment;
	public long startTime;
	/**
	 * Backing list of the page-0 ListView adapter. populateView refills this same instance and
	 * then notifies the adapter, so the field must not be reassigned.
	 */
	public List<UsageSession> detailSessions = new ArrayList<>();

	public List<UsageSession> thisDeviceSessions;
	public List<UsageSession> allDevicesSessions;

	/**
	 * While true, each page shown or created gets its progress bar made visible.
	 */
	public boolean loading;
	public ViewPager pager;
	/**
	 * Maps a pager position to its inflated view, so onPageSelected can refill a page it did not
	 * create.
	 */
	public WeakHashMap<Integer, View> pageViews = new WeakHashMap<>();
	public boolean dataLoaded;

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageSelected(int i) {

		// Icons are switched first, even when the page view is not inflated yet and the method
		// returns early below.
		updateSavingsIcons(fragment.getView(),i);

		View vPage = pageViews.get(i);
		if (vPage == null) return;
		if (loading) {
			vPage.findViewById(R.id.usage_progress_bar).setVisibility(View.VISIBLE);
		} else {
			vPage.findViewById(R.id.usage_progress_bar).setVisibility(View.GONE);
		}
		populateView(vPage, i);
	}

	public class UsagePagerAdapter extends PagerAdapter
	{

		public boolean restorePending = false;

		@Override
		public int getCount() {
			// The page count equals the length of the usage_strings_items array, which also
			// supplies the page titles.
			return resourcesOf(UsagePageController.this).getStringArray(R.array.usage_strings_items).length;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return o == view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return resourcesOf(UsagePageController.this).getStringArray(R.array.usage_strings_items)[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View inflated;
			if (position == 0) {
				inflated = getActivity().getLayoutInflater()
						.inflate(R.layout.usage_details, container, false);
				final ListView listView = inflated.findViewById(R.id.usage_list);
				// The adapter shares detailSessions, so changes made by populateView show up after
				// notifyDataSetChanged.
				listView.setAdapter(new UsageDetailsAdapter(getActivity(), detailSessions));
				updateEmptyState(inflated);
				if (loading) inflated.findViewById(R.id.usage_progress_bar).setVisibility(View.VISIBLE);
			} else {
				inflated = getActivity().getLayoutInflater()
						.inflate(R.layout.usage_by_period, container, false);
				if (loading)
					inflated.findViewById(R.id.usage_progress_bar).setVisibility(View.VISIBLE);
			}

			pageViews.put(position, inflated);

			container.addView(inflated);

			// Only the first page created after a state restore is re-synced, and that also clears
			// the flag.
			if (restorePending) {
				restorePending = false;
				onPageSelected(position);
			}
			return inflated;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Views aren't created yet; re-sync the page once it is instantiated
			restorePending = true;
		}
	}

	public class UsageDetailsAdapter extends ArrayAdapter<UsageSession> {

		public final List<UsageSession> sessions;

		public UsageDetailsAdapter(Context context, List<UsageSession> sessions) {
			super(context, R.layout.cell_usage, sessions);
			this.sessions = sessions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if(row == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				row = inflater.inflate(R.layout.cell_usage, parent, false);
			}

			// On tablets, rows alternate white and light blue by the parity of their position.
			if (resourcesOf(UsagePageController.this).getBoolean(R.bool.isTablet)) {
				row.setBackgroundColor(Color.parseColor((position % 2) == 0 ? "#ffffff" : "#eef5f8"));
			}

			TextView tvDate = row.findViewById(R.id.usage_table_date);
			TextView tvOriginalSize = row.findViewById(R.id.usage_table_original_size);
			TextView tvSavings = row.findViewById(R.id.usage_table_savings);
			TextView tvAdBlocked = row.findViewById(R.id.usage_table_ad_blocked);
			TextView tvCompressedSize = row.findViewById(R.id.usage_table_compressed_size);
			TextView tvPercentSaved = row.findViewById(R.id.usage_table_percent_saved);

			UsageSession usageSession = sessions.get(position);

			tvDate.setText(DateFormat.format("MM/dd/yy", new Date(usageSession.getDate())).toString());
			// Original size is the compressed traffic plus the amount saved. For example, traffic
			// 30 and savings 10 give 40 MB.
			double original = usageSession.getTraffic() + usageSession.getSavings();
			tvOriginalSize.setText(String.format(Locale.getDefault(),"%.1f ", (float) original) + context.getString(R.string.usage_mb));
			tvSavings.setText(String.format(Locale.getDefault(),"%.1f ", usageSession.getSavings()) + context.getString(R.string.usage_mb));
			tvAdBlocked.setText(String.format(Locale.getDefault(), "%d", usageSession.getAdBlocked()));
			tvCompressedSize.setText(String.format(Locale.getDefault(),"%.1f ", (float) usageSession.getTraffic()) + context.getString(R.string.usage_mb));

			// Continuing that example, 10 / 40 * 100 gives 25%. A zero original shows 0% and
			// avoids dividing by zero.
			double percentSaved = (original > 0) ? usageSession.getSavings() / original * 100 : 0;
			tvPercentSaved.setText(new DecimalFormat("0").format(percentSaved) + "%");

			return row;
		}
	}

	/**
	 * Resources are read through the fragment, so the fragment must still be attached when this is
	 * called.
	 */
	public static Resources resourcesOf(UsagePageController myDfm) {
		return myDfm.fragment.getResources();
	}

	public static final int TEXT_COLOR = Color.parseColor("#5e5e5e");

	public final void populateView(View view, int pageNum) {

		// Both lists are cleared and refilled on every call, so no page keeps data from an earlier
		// page.
		thisDeviceSessions.clear();
		allDevicesSessions.clear();

		switch (pageNum) {

			// Only page 3 uses the six-month stores. Every other page, including the details list,
			// uses the 30-day stores.
			case 3:
				thisDeviceSessions.addAll(UsageRequestUIV2.getStoredUsageSessions(UsageRequestUIV2.SP_KEY_THIS_DEVICE_6_MONTHS));
				allDevicesSessions.addAll(UsageRequestUIV2.getStoredUsageSessions(UsageRequestUIV2.SP_KEY_ALL_DEVICES_6_MONTHS));
				break;

			default:
				thisDeviceSessions.addAll(UsageRequestUIV2.getStoredUsageSessions(UsageRequestUIV2.SP_KEY_THIS_DEVICE_30_DAYS));
				allDevicesSessions.addAll(UsageRequestUIV2.getStoredUsageSessions(UsageRequestUIV2.SP_KEY_ALL_DEVICES_30_DAYS));

		}

		if (pageNum == 0) {

			List<UsageSession> data = thisDeviceSessions;

			// Fix up data as necessary

			clampNegatives(data);
			// The cutoff is 31 days, even though the data comes from the 30-day store.
			removeOlderThan(data, 31);

			List<UsageSession> filteredList = data.stream().filter(new UsageSessionFilter()).collect(Collectors.toList());

			// Deep copy of the filtered sessions, newest first

			detailSessions.clear();

			int listLength = filteredList.size();
			ArrayList<UsageSession> newSessions = new ArrayList<>(listLength);
			try {
				for (UsageSession u : filteredList) {
					newSessions.add((UsageSession)u.clone());
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			// Stored sessions are ascending by date, so after reversing, the newest session is
			// shown first.
			Collections.reverse(newSessions);
			detailSessions.addAll(newSessions);

			updateEmptyState(view);
			ListView lv = view.findViewById(R.id.usage_list);
			((UsageDetailsAdapter) lv.getAdapter()).notifyDataSetChanged();
			lv.refreshDrawableState();

			// Size the list view to its whole content, as it sits inside a ScrollView

			UsageDetailsAdapter listAdapter = (UsageDetailsAdapter) lv.getAdapter();
			if (listAdapter == null) {
				return;
			}

			// Every row is measured with unspecified bounds. For example, 3 rows of 50 px with a 2
			// px divider give 150 + 2 * 2 = 154 px.
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// Height is the sum of the rows plus the dividers between them, count minus one, or none.
			params.height = totalHeight + (lv.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			lv.setLayoutParams(params);

		} else  {

			ArrayList<Line> lines = new ArrayList<>();
			ArrayList<AxisValue> atv = new ArrayList<>();
			ArrayList<PointValue> beforeCompress = new ArrayList<>();
			ArrayList<PointValue> afterCompress = new ArrayList<>();

			LineChartView chart = (LineChartView)view.findViewById(R.id.chart);

			Line line = new Line();
			Line line2 = new Line();

			List<UsageSession> data = thisDeviceSessions;

			// Negatives are clamped before merging, so a negative value cannot cancel a positive
			// one in the daily sums.
			clampNegatives(data);

			// Fix up data as necessary and fill in gaps

			switch (pageNum)
			{
				case 1:
					// For the week page, this keeps the last 7 days, sums each day into one
					// session, totals them, then fills missing days with empty sessions.
					removeOlderThan(data, 7);
					mergeSameDay(data);
					// Totals are bound before padding, so they cover only real sessions.
					bindSummary(view, data);
					padToDays(data, 7);
					break;

				case 2:
					removeOlderThan(data, 31);
					mergeSameDay(data);
					bindSummary(view, data);
					padToDays(data, 31);
					break;

				// Page 3 charts the six-month sessions as stored, without trimming, merging or
				// padding.
				default:
					bindSummary(view, data);
			}

			// If data is empty, startTime keeps its earlier value, which the axis formatters then
			// use.
			if (data.size() > 0) startTime = data.get(0).getDate();

			for (int i = 0; i < data.size(); i++)
			{
				UsageSession session = data.get(i);
				// The long division truncates to whole minutes before the float conversion. Six
				// months is about 262,800 minutes, well under 2^24, so a float holds these values
				// exactly.
				float minutesSinceStart = (session.getDate() - startTime) / DateUtils.MINUTE_IN_MILLIS;
				// The grey line plots the size before compression, and the blue line plots traffic
				// after compression.
				beforeCompress.add(new PointValue(minutesSinceStart, (float) (session.getTraffic() + session.getSavings())));
				afterCompress.add(new PointValue(minutesSinceStart, (float) session.getTraffic()));
				atv.add(new AxisValue(minutesSinceStart));
			}


			String lineColor1 = "#828080";
			line.setColor(Color.parseColor(lineColor1));

			String lineColor2 = "#41bfd6";
			line2.setColor(Color.parseColor(lineColor2));


			styleLine(beforeCompress, line);
			styleLine(afterCompress, line2);


			lines.add(line);
			lines.add(line2);

			LineChartData data8 = new LineChartData(lines);
			Axis axisX = new Axis();
			Axis axisY = new Axis();

			axisX.setHasLines(true);
			axisX.setTextColor(TEXT_COLOR);

			// The six-month page labels the axis by month and the shorter pages by day. Explicit
			// tick values are set only for pages 3 and 1, and only on tablets.
			if (pageNum == 3) {
				axisX.setFormatter(new TimeAxisFormatter(startTime, 1));
				setAxisValues(axisX, atv);
			} else {
				axisX.setFormatter(new TimeAxisFormatter(startTime, 0));
				if (pageNum == 1) {
					setAxisValues(axisX, atv);
				}
			}

			axisY.setHasLines(true);
			axisY.setLineColor(TEXT_COLOR);
			axisY.setTextColor(TEXT_COLOR);
			axisY.setFormatter(new DataSizeFormatter(null));

			data8.setAxisXBottom(axisX);
			data8.setAxisYLeft(axisY);
			data8.setBaseValue(Float.NEGATIVE_INFINITY);

			chart.setLineChartData(data8);
			chart.setZoomType(ZoomType.HORIZONTAL); // Only allow zooming/panning horizontally (by time)
			chart.setMaxZoom(1000f);
			// data is the same list as thisDeviceSessions, so this checks the size after padding.
			// The 7- and 31-day pages therefore always pass true.
			adjustViewport(chart, thisDeviceSessions.size() > 1);

		}

	}

	/**
	 * Rebuilds data as exactly `length` consecutive days ending today, filling days with no
	 * session with an empty session. Each day takes at most one session, and only while sessions
	 * are in ascending day order. Sessions before the first day are skipped. A session whose day
	 * does not line up otherwise blocks all later ones, which are then dropped.
	 */
	public final void padToDays(List<UsageSession> data, int length) {
		List<UsageSession> newData = new ArrayList<>(length);
		Calendar cal = Calendar.getInstance();
		int i;
		int dataIndex = 0;
		// With length 7, if today is day D, cal starts at D-6 at the current time of day and
		// advances one day per step.
		cal.add(Calendar.DAY_OF_MONTH, (1 - length));	// Start from length - 1 days ago
		// The age filter can keep a session from length days ago, later in its day than now.
		Calendar firstDay = (Calendar) cal.clone();
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);
		while (dataIndex < data.size() && data.get(dataIndex).getDate() < firstDay.getTimeInMillis()) {
			dataIndex++;
		}
		for (i = 0; i < length; i++, cal.add(Calendar.DAY_OF_MONTH, 1))
		{
			UsageSession next = null;

			if (dataIndex < data.size())
			{
				Calendar rcal = Calendar.getInstance();
				rcal.setTimeInMillis(data.get(dataIndex).getDate());
				// Matching compares only the calendar year and day of year, so time of day is
				// ignored.
				if ((cal.get(Calendar.YEAR) == rcal.get(Calendar.YEAR)) && (cal.get(Calendar.DAY_OF_YEAR) == rcal.get(Calendar.DAY_OF_YEAR)))
				{
					next = data.get(dataIndex);
					dataIndex++;
				}
			}

			if (next == null)
			{
				next = new UsageSession();
				// A padding session is dated at the current time of day on its calendar day and is
				// otherwise left at its defaults.
				next.setDate(cal.getTimeInMillis());
			}
			newData.add(i, next);
		}
		data.clear();
		data.addAll(newData);
	}

	public final void setAxisValues(Axis axisX, List<AxisValue> axisValues) {

		// On phones, the axis keeps generating its own tick values.
		final boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

		if (isTablet) {
			axisX.setAutoGenerated(false);
			axisX.setValues(axisValues);
			axisX.setAutoGenerated(false);
		}
	}

	public final void styleLine(List<PointValue> data, Line line) {
		line.setValues(data);
		line.setCubic(false);
		line.setFilled(true);
		line.setAreaTransparency(255);
		line.setHasLabels(false);
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		// With fewer than 2 values, no segment can be drawn, so a point of radius 3 makes a single
		// value visible.
		if(data.size() < 2) {
			line.setHasPoints(true);
			line.setPointRadius(3);
		} else {
			line.setHasPoints(false);
		}
	}

	/**
	 * The call goes through the fragment's resources, which needs the fragment to be attached.
	 */
	public final String getString(int id) {
		return fragment.getResources().getString(id);
	}

	public final FragmentActivity getActivity() {
		return fragment.getActivity();
	}

	/**
	 * Sums the traffic, savings and blocked-ad counts of adjacent same-day sessions into the first
	 * session of each run, then compacts the list in place. Sessions of one day must be adjacent,
	 * as ascending dates ensure. For example, [A1, A2, B1], where A1 and A2 share a day, becomes
	 * [A1 + A2, B1], and A1 itself is modified.
	 */
	public final void mergeSameDay(List<UsageSession> data) {
		if (data.size() < 2) return;

		int i, j;
		int currentIndex;
		long currentDate;
		Calendar cal1, cal2;

		// i is the last kept slot, and j scans ahead. After the inner loop, j points at the first
		// session of the next day, or past the end.
		for (i = 0, j = 1; j < data.size(); j++)
		{
			currentIndex = i;
			currentDate = data.get(i).getDate();

			for (; j < data.size(); j++)
			{
				long comparisonDate = data.get(j).getDate();
				cal1 = Calendar.getInstance();
				cal2 = Calendar.getInstance();
				cal1.setTimeInMillis(currentDate);
				cal2.setTimeInMillis(comparisonDate);

				if (!((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
						&& (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)))) {
					break;
				} else {
					data.get(currentIndex).setTraffic(data.get(currentIndex).getTraffic() + data.get(j).getTraffic());
					data.get(currentIndex).setSavings(data.get(currentIndex).getSavings() + data.get(j).getSavings());
					data.get(currentIndex).setAdBlocked(data.get(currentIndex).getAdBlocked() + data.get(j).getAdBlocked());
				}
			}

			// The session from the next day is moved into the next free slot. The outer j++ then
			// skips it, because it is now the current session.
			if (j < data.size()) data.set(++i, data.get(j));
		}

		// Everything after the last kept slot is a merged or moved leftover.
		data.subList(i + 1, data.size()).clear();
	}

	/**
	 * Modifies the session objects in place, so later totals and chart values never drop below
	 * zero.
	 */
	public static void clampNegatives(List<UsageSession> data) {

		for (UsageSession session : data) {

			if (session.getTraffic() < 0) {
				session.setTraffic(0);
			}
			if (session.getSavings() < 0) {
				session.setSavings(0);
			}
		}

	}

	/**
	 * Keeps sessions dated strictly after now minus `days`, removing the leading older entries.
	 * This assumes ascending dates. If no session is newer than the cutoff, all are removed.
	 */
	public static void removeOlderThan(List<UsageSession> data, int days) {
		Calendar cal0 = Calendar.getInstance();
		// For example, with days = 7 and now Wednesday 15:00, the cutoff is the previous Wednesday
		// at 15:00. A session that day at 16:00 is kept.
		cal0.add(Calendar.DAY_OF_MONTH, 0 - days);

		int i;
		for (i = 0; i < data.size(); i++)
		{
			Calendar rcal = Calendar.getInstance();
			rcal.setTimeInMillis(data.get(i).getDate());
			if (rcal.after(cal0)) {
				break;
			}
		}
		// Removes the leading sessions that fall before the first kept one. An empty list stays
		// empty.
		data.subList(0, i).clear();

	}

	public final void bindSummary(View view, List<UsageSession> data) {

		double compressed = 0;
		double saved = 0;
		int blocked = 0;
		for (int i = 0; i < data.size(); i++) {
			compressed += data.get(i).getTraffic();
			saved += data.get(i).getSavings();
			blocked += data.get(i).getAdBlocked();
		}
		double original = compressed + saved;

		// For example, compressed 30.5 and saved 9.5 give original 40. The labels then read "40.00
		// MB", "30.50 MB" and "24%  9.50 MB", because 23.75 rounds to 24.
		String format = "";
		DecimalFormat df = new DecimalFormat("0.00");

		format += df.format(original);

		format += " " + getString(R.string.usage_mb);

		((TextView) view.findViewById(R.id.usage_cell_total_data_value)).setText(format);

		format = df.format(compressed) + " " + getString(R.string.usage_mb);
		((TextView) view.findViewById(R.id.usage_cell_after_compression_value)).setText(format);

		// A zero original total shows 0% rather than dividing by zero.
		double percentSaved = (original > 0) ? (saved / original * 100) : 0;
		format = new DecimalFormat("0").format(percentSaved);
		format += "%  " + df.format(saved) + " " + getString(R.string.usage_mb);
		((TextView) view.findViewById(R.id.usage_cell_compression_savings_value)).setText(format);

		((TextView) view.findViewById(R.id.usage_cell_num_ads_blocked_value)).setText(String.format(Locale.getDefault(), "%d", blocked));

	}

	public UsagePageController(Fragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * The viewport is computed from the chart's maximum viewport, so chart data must be set first.
	 */
	public final void adjustViewport(LineChartView chart, boolean linesExist)
	{
		Viewport v = new Viewport(chart.getMaximumViewport());

		// The y range starts at zero, and the top gets 10% headroom above the largest value.
		v.bottom = 0.f;
		v.top *= 1.1f; // Widen by 10%

		// Pad the range by 10% on both sides, or use a fixed range when there is at most one point.

		if (linesExist) {

			// For example, x from 0 to 8640 minutes gives a pad of 864, so the range becomes -864
			// to 9504.
			float vpad = (v.right - v.left) * 0.1f;
			v.right += vpad;
			v.left -= vpad;

		} else {

			// With at most one point, all points sit at x = 0, so a fixed span of 3 minutes on
			// each side centres them.
			v.left = -3;
			v.right = 3;

		}

		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

	}

	public static class DataSizeFormatter implements AxisValueFormatter
	{

		/**
		 * The listener argument is ignored, and populateView passes null.
		 */
		public DataSizeFormatter(UsageTabClickListener usageTabClickListener) {
		}

		@Override
		public int formatValueForManualAxis(char[] buffer, AxisValue axisValue) {
			return formatValue(buffer, new float[]{axisValue.getValue()}, axisValue.getLabelAsChars());
		}

		/**
		 * Only the last element of value is formatted, and label is ignored.
		 */
		public int formatValue(char[] buffer, float[] value, char[] label) {
			int len = value.length;
			boolean switchUnits = true;

			float number = value[len - 1];

			// Switch to GB above 1024 MB
			if (!(number > 1024f)) switchUnits = false;
			if (switchUnits) number /= 1024;

			DecimalFormat df = new DecimalFormat("#.##");
			String num = df.format(number);
			if (!switchUnits) {
				// Unit strings come from AppConfig.context, not from the fragment.
				num += AppConfig.context.getString(R.string.usage_mb);
			} else {
				num += AppConfig.context.getString(R.string.usage_gb);
			}

			char[] raw = num.toCharArray();

			// The text is written right-aligned into the end of buffer, and the returned length
			// tells the chart how many trailing characters to draw.
			System.arraycopy(raw, 0, buffer, buffer.length - raw.length, raw.length);
			return raw.length;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] buffer, float value, int decimalPlace) {
			return formatValue(buffer, new float[]{value}, null);
		}
	};

	public static class TimeAxisFormatter implements AxisValueFormatter
	{

		/**
		 * Any other formatType is accepted here but throws IllegalArgumentException once a label
		 * is formatted.
		 */
		public final int formatType; // 0 = day (MM/dd), 1 = month (MMM)
		public final long baseTime;

		public TimeAxisFormatter(long baseTime, int type)
		{
			this.formatType = type;
			this.baseTime = baseTime;
		}

		@Override
		public int formatValueForManualAxis(char[] buffer, AxisValue axisValue) {
			return formatValue(buffer, new float[]{axisValue.getValue()}, axisValue.getLabelAsChars());
		}

		public int formatValue(char[] buffer, float[] value, char[] label) {

			char[] raw;
			// The axis value counts minutes from baseTime, and its fractional part is dropped. For
			// example, value 1440 maps to one day after baseTime.
			long time = baseTime + (long) value[value.length - 1] * DateUtils.MINUTE_IN_MILLIS;

			switch (formatType)
			{
				case 0:

					raw = new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(time)).toCharArray();
					System.arraycopy(raw, 0, buffer, buffer.length - raw.length, raw.length);
					return raw.length;

				case 1:

					raw = new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date(time)).toCharArray();
					System.arraycopy(raw, 0, buffer, buffer.length - raw.length, raw.length);
					return raw.length;

				default:

					throw new IllegalArgumentException("Invalid format type argument.");
			}
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] buffer, float value, int decimalPlace) {

			return formatValue(buffer, new float[]{value}, null);
		}
	}

	/**
	 * view is the fragment's root view, which holds the four tab icons outside the pager pages.
	 */
	public final void updateSavingsIcons(View view, int index) {

		ImageView savingsDetailsIcon = view.findViewById(R.id.savings_details);
		ImageView savings1wkIcon = view.findViewById(R.id.savings_1wk);
		ImageView savings1moIcon = view.findViewById(R.id.savings_1mo);
		ImageView savings6moIcon = view.findViewById(R.id.savings_6mo);

		switch(index){

			case 0:

				savingsDetailsIcon.setImageResource(R.drawable.savings_details_on);
				savings1wkIcon.setImageResource(R.drawable.savings_1week_off);
				savings1moIcon.setImageResource(R.drawable.savings_1mo_off);

				break;

			case 1:

				savingsDetailsIcon.setImageResource(R.drawable.savings_details_off);
				savings1wkIcon.setImageResource(R.drawable.savings_1wk_on);
				savings1moIcon.setImageResource(R.drawable.savings_1mo_off);

				break;

			case 2:

				savingsDetailsIcon.setImageResource(R.drawable.savings_details_off);
				savings1wkIcon.setImageResource(R.drawable.savings_1week_off);
				savings1moIcon.setImageResource(R.drawable.savings_1mo_on);

				break;

			case 3:

				savingsDetailsIcon.setImageResource(R.drawable.savings_details_off);
				savings1wkIcon.setImageResource(R.drawable.savings_1week_off);
				savings1moIcon.setImageResource(R.drawable.savings_1mo_off);
				savings6moIcon.setImageResource(R.drawable.savings_6mo_on);

				// Only the six-month icon is turned on, and the early return skips turning it off
				// below.
				return;

			default:

				// Any other index leaves every icon unchanged.
				return;

		}

		// Reached only for indexes 0 to 2, and turns off the six-month icon.
		savings6moIcon.setImageResource(R.drawable.savings_6mo_off);

	}

	public final void updateEmptyState(View view) {
		// Must run after detailSessions is refilled, so the empty text matches the list contents.
		int listSize = detailSessions.size();

		view.findViewById(R.id.usage_empty_details_text).setVisibility((listSize > 0) ? View.GONE : View.VISIBLE);
	}

}
