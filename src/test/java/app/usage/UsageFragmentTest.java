/*
 * Tests the usage screen end to end against the fake backend. Sessions are seeded for a device and
 * the screen is opened from the menu's row 2. The test waits until its state is no longer loading,
 * then reads the details list, the week, month and six-month charts, and their total cells. Each
 * tab tap also checks that only that tab's icon is lit. Helpers rebuild the expected chart series,
 * oldest first. Small direct tests cover the age filter, the padding, and the error path for a
 * device the server does not know.
 */
package app.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.Session;
import app.ui.ErrorDialogFragment;
import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.services.pojo.UsageSession;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTest;

/**
 * The usage screen as the menu's savings row opens it: the request reaches the backend's stored
 * sessions, and the details list, the three charts and their totals show them.
 */
public class UsageFragmentTest extends AppTest {
    /**
     * The three arrays run in parallel by tab index: 0 is details, 1 is one week, 2 is one month
     * and 3 is six months. ON and OFF hold each tab's lit and unlit icon.
     */
    private static final int[] TABS = {R.id.savings_details, R.id.savings_1wk, R.id.savings_1mo, R.id.savings_6mo};
    private static final int[] ON = {R.drawable.savings_details_on, R.drawable.savings_1wk_on,
            R.drawable.savings_1mo_on, R.drawable.savings_6mo_on};
    private static final int[] OFF = {R.drawable.savings_details_off, R.drawable.savings_1week_off,
            R.drawable.savings_1mo_off, R.drawable.savings_6mo_off};
    /**
     * The default zone from before each test, put back afterwards so that other test classes keep
     * their own zone.
     */
    private TimeZone zone;

    // The backend totals days in UTC and the app groups them in the local zone: keep them one.
    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault is process-wide, so leaving UTC in place would change date grouping
        // in later tests.
        TimeZone.setDefault(zone);
    }

    /** Signs in a new account; the device id is unique to the test, as the server keeps sessions. */
    private static String signInDevice(String email, boolean registered) {
        // The device id preference is keyed on the email, so each test's sessions sit under their
        // own device on the shared server.
        RuntimeEnvironment.getApplication().getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE)
                .edit().putString("deviceid_key", email + "-device").commit();
        server.addAccount(email, "secret1", "trial", 3);
        signIn(email, "secret1");
        if (registered) {
            server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        }
        // The id actually used by the session is returned, and seeded sessions are filed under it.
        return Session.getOrCreateDeviceId();
    }

    private static Instant daysAgo(int days) {
        // Noon UTC of the date n days back, which keeps a seeded session well inside that day. For
        // example, daysAgo(2) is two calendar days before today at 12:00.
        return LocalDate.now(ZoneOffset.UTC).minusDays(days).atTime(12, 0).toInstant(ZoneOffset.UTC);
    }

    /** Taps the menu's savings row and waits for the usage request's answer. */
    private static UsageFragment openUsage() {
        // The menu adapter is filled after setup, so the test waits for it before clicking row 2,
        // the savings row. The click needs no row view.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.menuFragment.getListAdapter() != null);
        home.menuFragment.getListView().performItemClick(null, 2, 2);
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof UsageFragment);
        UsageFragment usage = (UsageFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The usage request is asynchronous, and every reading below depends on its answer having
        // arrived.
        idleUntil(() -> !usage.state.loading);
        return usage;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> rows(UsageFragment usage) {
        ListView list = usage.state.pageViews.get(0).findViewById(R.id.usage_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter and flattened to date, original, compressed,
            // savings, percent and ads, separated by spaces.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.usage_table_date) + " " + text(row, R.id.usage_table_original_size) + " "
                    + text(row, R.id.usage_table_compressed_size) + " " + text(row, R.id.usage_table_savings) + " "
                    + text(row, R.id.usage_table_percent_saved) + " " + text(row, R.id.usage_table_ad_blocked));
        }
        return rows;
    }

    /** Taps a tab; returns the page shown, after checking the tab icons. */
    private static View tap(UsageFragment usage, int tab) {
        // After the click, the pager must be on the tab's page, and exactly that tab's icon must
        // come from its on drawable.
        usage.getView().findViewById(TABS[tab]).performClick();
        idleUntil(() -> true);
        assertEquals(tab, usage.state.pager.getCurrentItem());
        for (int i = 0; i < TABS.length; i++) {
            ImageView icon = usage.getView().findViewById(TABS[i]);
            assertEquals("tab " + i, i == tab ? ON[i] : OFF[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return usage.state.pageViews.get(tab);
    }

    /** Line 0 is the original size (traffic + savings), line 1 the traffic. */
    private static List<Float> values(View page, int line) {
        // Gathers the y values of one chart line in the order the chart holds them.
        List<Float> ys = new ArrayList<>();
        for (PointValue p : ((LineChartView) page.findViewById(R.id.chart)).getLineChartData().getLines()
                .get(line).getValues()) {
            ys.add(p.getY());
        }
        return ys;
    }

    /**
     * Takes pairs of days-ago and value and places each value at index length − 1 − daysAgo,
     * leaving zeros elsewhere, so index length − 1 is today. For example, padded(7, 5, 80, 2, 40)
     * gives [0, 80, 0, 0, 40, 0, 0].
     */
    private static List<Float> padded(int length, float... valuesByDaysAgo) {
        Float[] ys = new Float[length];
        Arrays.fill(ys, 0f);
        for (int i = 0; i < valuesByDaysAgo.length; i += 2) {
            ys[length - 1 - (int) valuesByDaysAgo[i]] = valuesByDaysAgo[i + 1];
        }
        return Arrays.asList(ys);
    }

    /**
     * The four total cells in order: original data, after compression, savings with its percent,
     * and ads blocked.
     */
    private static List<String> totals(View page) {
        return Arrays.asList(text(page, R.id.usage_cell_total_data_value),
                text(page, R.id.usage_cell_after_compression_value),
                text(page, R.id.usage_cell_compression_savings_value),
                text(page, R.id.usage_cell_num_ads_blocked_value));
    }

    /**
     * Seven sessions over 120 days are spread across the four tabs by age. Days 2 and 5 fall in
     * the week, day 20 is added in the month, and days 70 and 120 are added only in six months.
     * The day-3 session with no traffic shows up nowhere in the details list.
     */
    @Test
    public void storedSessionsFillTheListChartsAndTotals() {
        String devid = signInDevice("t8-usage-sessions@example.com", true);
        // {days ago, traffic MB, savings MB, ads}
        int[][] seeds = {{120, 500, 250, 9}, {70, 300, 100, 7}, {20, 100, 0, 1}, {5, 60, 20, 6}, {3, 0, 0, 0},
                {2, 20, 5, 1}, {2, 10, 5, 2}};
        for (int[] s : seeds) {
            // Each session starts as many minutes past noon as it has ads, so the two day-2
            // sessions get different start times (12:01 and 12:02). Each lasts 600 seconds.
            server.addSession(devid, daysAgo(s[0]).plusSeconds(s[3] * 60L), 600, s[1], s[2], s[3], false);
        }

        UsageFragment usage = openUsage();

        // Details: one row per day of the last 31, newest first; the day with no traffic is left out.
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MM/dd/yy");
        // Day 2 merges its two sessions: traffic 20 + 10 = 30 and savings 5 + 5 = 10 give original
        // 40, 10 / 40 = 25%, and 1 + 2 = 3 ads.
        assertEquals(Arrays.asList(
                date.format(daysAgo(2).atZone(ZoneOffset.UTC)) + " 40.0 MB 30.0 MB 10.0 MB 25% 3",
                date.format(daysAgo(5).atZone(ZoneOffset.UTC)) + " 80.0 MB 60.0 MB 20.0 MB 25% 6",
                date.format(daysAgo(20).atZone(ZoneOffset.UTC)) + " 100.0 MB 100.0 MB 0.0 MB 0% 1"), rows(usage));
        assertEquals(View.GONE, usage.state.pageViews.get(0).findViewById(R.id.usage_empty_details_text)
                .getVisibility());

        View week = tap(usage, 1);
        assertEquals(padded(7, 5, 80, 2, 40), values(week, 0));
        assertEquals(padded(7, 5, 60, 2, 30), values(week, 1));
        // The week sums days 2 and 5: original 40 + 80 = 120, traffic 90, savings 30 (25%), and 3
        // + 6 = 9 ads.
        assertEquals(Arrays.asList("120.00 MB", "90.00 MB", "25%  30.00 MB", "9"), totals(week));

        View month = tap(usage, 2);
        assertEquals(padded(31, 20, 100, 5, 80, 2, 40), values(month, 0));
        assertEquals(padded(31, 20, 100, 5, 60, 2, 30), values(month, 1));
        // Adding day 20 makes original 220 and traffic 190. Savings stays 30, and 30 / 220 ≈ 13.6%
        // rounds to 14%, with 10 ads.
        assertEquals(Arrays.asList("220.00 MB", "190.00 MB", "14%  30.00 MB", "10"), totals(month));

        // Six months: one point per calendar month that has sessions, oldest first.
        TreeMap<YearMonth, float[]> byMonth = new TreeMap<>();
        for (int[] s : seeds) {
            // Groups the seeds by the calendar month of their UTC date. The TreeMap keeps the
            // months in ascending order, matching the chart's oldest-first points.
            float[] m = byMonth.computeIfAbsent(YearMonth.from(daysAgo(s[0]).atZone(ZoneOffset.UTC)), k -> new float[2]);
            m[0] += s[1] + s[2];
            m[1] += s[1];
        }
        List<Float> original = new ArrayList<>();
        List<Float> traffic = new ArrayList<>();
        byMonth.values().forEach(m -> {
            original.add(m[0]);
            traffic.add(m[1]);
        });
        View sixMonths = tap(usage, 3);
        assertEquals(original, values(sixMonths, 0));
        assertEquals(traffic, values(sixMonths, 1));
        // All seeds: traffic 990, savings 380, original 1370, 380 / 1370 ≈ 27.7% rounded to 28%,
        // and 26 ads.
        assertEquals(Arrays.asList("1370.00 MB", "990.00 MB", "28%  380.00 MB", "26"), totals(sixMonths));

        // Coming back to details shows the same three rows.
        tap(usage, 0);
        assertEquals(3, rows(usage).size());
    }

    /**
     * With no sessions, the details page shows its empty text, and the week chart and totals are
     * all zero.
     */
    @Test
    public void noSessionsShowTheEmptyTextAndZeroTotals() {
        signInDevice("t8-usage-none@example.com", true);

        UsageFragment usage = openUsage();

        assertEquals(0, rows(usage).size());
        assertEquals(View.VISIBLE, usage.state.pageViews.get(0).findViewById(R.id.usage_empty_details_text)
                .getVisibility());
        View week = tap(usage, 1);
        assertEquals(padded(7), values(week, 0));
        assertEquals(Arrays.asList("0.00 MB", "0.00 MB", "0%  0.00 MB", "0"), totals(week));
    }

    @Test
    public void sessionsOlderThanAWeekLeaveTheWeekEmpty() {
        String devid = signInDevice("t8-usage-old@example.com", true);
        // A session from 20 days ago is outside the 7-day window, so the week stays at zero even
        // though the month would include it.
        server.addSession(devid, daysAgo(20), 600, 100, 0, 1, false);

        View week = tap(openUsage(), 1);
        assertEquals(padded(7), values(week, 0));
        assertEquals(Arrays.asList("0.00 MB", "0.00 MB", "0%  0.00 MB", "0"), totals(week));
    }

    @Test
    public void aSessionFromAWeekAgoKeptByTheAgeFilterLeavesLaterDaysOnTheChart() {
        UsageSession weekAgo = new UsageSession();
        // One minute short of seven days old, so it sits just inside a 7-day filter.
        weekAgo.setDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7) + 60_000);
        UsageSession today = new UsageSession();
        today.setDate(System.currentTimeMillis());
        List<UsageSession> data = new ArrayList<>(Arrays.asList(weekAgo, today));
        // removeOlderThan keeps both sessions, which shows the boundary does not drop a session
        // that is not yet a full seven days old.
        UsagePageController.removeOlderThan(data, 7);
        assertEquals(2, data.size());

        // Padding the two sessions to seven days yields seven entries with today's session last,
        // so the week-old session does not push later days off the chart.
        new UsagePageController(null).padToDays(data, 7);
        assertEquals(7, data.size());
        assertSame(today, data.get(6));
    }

    /**
     * A signed-in device missing from the server's device list gets an error dialog from the usage
     * request, and the loading spinner is hidden.
     */
    @Test
    public void anUnregisteredDeviceGetsTheErrorDialog() {
        signInDevice("t8-usage-unregistered@example.com", false);

        UsageFragment usage = openUsage();

        Fragment dialog = usage.getParentFragmentManager().findFragmentByTag("ErrorDialogFragment");
        assertTrue(dialog instanceof ErrorDialogFragment);
        // The backend's 0014 text is shown, and dismissing the dialog signs the user out.
        assertTrue(((ErrorDialogFragment) dialog).shouldLogout);
        assertEquals("This device is not registered to t8-usage-unregistered@example.com.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The progress bar is hidden even on failure, so the error path does not leave the page
        // spinning.
        assertEquals(View.GONE, usage.state.pageViews.get(0).findViewById(R.id.usage_progress_bar).getVisibility());
    }
}
