/*
 * Checks the history screens against measurements uploaded for test accounts. Helpers recompute
 * what each chart should hold from the uploaded samples and their DetectData levels. They then
 * poll each LineChart until its labels match, because the data arrive asynchronously. The shared
 * account is filled once in @Before while user is null and selected again before each test.
 * HistoryData.upload switches the app session to whichever account uploads, and several tests
 * register their own. Other tests read the week dots by reflection, restart screens and compare
 * ResultReference with DetectData.
 */
package com.cmcc.arteryPhone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cmcc.arteryPhone.dataManage.ResultReference;
import com.cmcc.arteryPhone.dataManage.ResultValue;
import com.cmcc.arteryPhone.generic.ui.SpringProgressView;
import com.cmcc.arteryPhone.tech.upload.DetectData;
import com.cmcc.arteryPhone.wheel.widget.History2Activity;
import com.cmcc.arteryPhone.wheel.widget.History3Activity;
import com.cmcc.phone.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
	/**
	 * Shared across tests through static fields; latest is the sample uploaded last, timed 30
	 * seconds in the past.
	 */
	private static HistoryData user;
	private static HistoryData.Sample latest;

	@Before
	public void measurements() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (user == null) {
			// Yesterday holds morning samples at 7:30 and 10:00 plus one at 19:00, so the per-day
			// rule must keep the later morning one. The samples from 20 and 60 days ago exercise
			// the month and quarter windows.
			HistoryData u = HistoryData.register("13900000611");
			LocalDate today = LocalDate.now();
			LocalDate y = today.minusDays(1);
			u.upload(app, y.atTime(7, 30), HistoryData.A);
			u.upload(app, y.atTime(10, 0), HistoryData.C);
			u.upload(app, y.atTime(19, 0), HistoryData.B);
			u.upload(app, today.minusDays(20).atTime(9, 0), HistoryData.A);
			u.upload(app, today.minusDays(60).atTime(21, 0), HistoryData.C);
			// Nanoseconds are cut because uploads are named to the second; the 30 seconds keep the
			// time in the past.
			u.upload(app, LocalDateTime.now().withNano(0).minusSeconds(30), HistoryData.B);
			latest = u.samples.get(u.samples.size() - 1);
			user = u;
		}
		// Needed before every test, because tests that upload for their own accounts leave the
		// session on those accounts.
		user.use(app);
	}

	/** What a chart of the last `days` days shows: per day the latest fatigue (or vessel) level of the half. */
	private static float[] expected(int days, boolean am, boolean fatigue, List<String> labels) {
		LocalDateTime now = LocalDateTime.now();
		// TreeMap sorts days in ascending order and put overwrites, so each day keeps the sample
		// added last. Uploads within a day happen in time order. For example, yesterday morning
		// keeps C from 10:00 over A from 7:30.
		TreeMap<LocalDate, HistoryData.Sample> perDay = new TreeMap<>();
		for (HistoryData.Sample s : user.samples)
			if (!s.when.isBefore(now.minusDays(days)) && (s.when.getHour() < 12) == am)
				perDay.put(s.when.toLocalDate(), s);
		float[] r = new float[perDay.size()];
		int i = 0;
		for (HistoryData.Sample s : perDay.values()) {
			labels.add(s.when.format(DateTimeFormatter.ofPattern("MM-dd")));
			DetectData d = HistoryData.detect(s.v);
			r[i++] = fatigue ? d.getFatigueLevel() : d.getBloodLevel();
		}
		return r;
	}

	private static float[] shown(Activity a, int chart, List<String> labels) {
		LineData data = ((LineChart) a.findViewById(chart)).getData();
		// Null while the chart has no data yet.
		if (data == null) return null;
		labels.addAll(data.getXVals());
		List<Entry> e = data.getDataSetByIndex(0).getYVals();
		float[] r = new float[e.size()];
		for (int i = 0; i < r.length; i++) r[i] = e.get(i).getVal();
		return r;
	}

	private static void assertChart(Activity a, int chart, int days, boolean am, boolean fatigue) throws Exception {
		List<String> want = new ArrayList<>(), got = new ArrayList<>();
		float[] w = expected(days, am, fatigue, want);
		// Polls with a fresh label list on each try until the labels match, then compares labels
		// and values exactly.
		TestUser.waitFor(() -> { List<String> l = new ArrayList<>(); return shown(a, chart, l) != null && want.equals(l); });
		float[] g = shown(a, chart, got);
		assertEquals(want, got);
		assertArrayEquals(w, g, 0f);
	}

	private static boolean dayTime() {
		// The test expects the screens to open on the morning half from 6:00 to 18:00 and on the
		// evening half otherwise.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return h >= 6 && h < 18;
	}

	@Test
	public void history3ChartsWeekMonthQuarterAndSwitchHalves() throws Exception {
		History3Activity a = Robolectric.buildActivity(History3Activity.class).setup().get();
		View finger = a.findViewById(R.id.finger_showview);
		assertEquals(View.VISIBLE, finger.getVisibility());
		// The finger hint hides on its first tap and stores that in the default preferences, which
		// are checked again at the end.
		finger.performClick();
		assertEquals(View.GONE, finger.getVisibility());

		boolean day = dayTime();
		assertChart(a, R.id.week_tired, 7, day, true);
		assertChart(a, R.id.week_vessel, 7, day, false);
		// A switch click flips the half, so the week chart now shows the other one.
		a.findViewById(R.id.week_pilao_switch).performClick();
		assertChart(a, R.id.week_tired, 7, !day, true);

		((RadioButton) a.findViewById(R.id.month_btn)).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.month_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.week_view).getVisibility());
		assertChart(a, R.id.month_vessel, 30, day, false);
		((RadioButton) a.findViewById(R.id.quarter_btn)).performClick();
		assertChart(a, R.id.quarter_tired, 90, day, true);
		a.findViewById(R.id.quarter_xueguan_switch).performClick();
		assertChart(a, R.id.quarter_vessel, 90, !day, false);

		// the finger hint shows once only
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("show finger view", true));
		// A second screen in the same test reads the stored flag and keeps the hint hidden.
		History3Activity again = Robolectric.buildActivity(History3Activity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.finger_showview).getVisibility());
	}

	/** Whether the chart's x axis reaches its last point (the chart lays out only that span). */
	private static boolean spansAll(LineChart chart) {
		List<Entry> e = chart.getData().getDataSetByIndex(0).getYVals();
		int last = e.get(e.size() - 1).getXIndex();
		return chart.getXAxis().getAxisMaximum(last) >= last;
	}

	@Test
	public void history3WeekChartsReachTheSeventhDay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HistoryData u = HistoryData.register("13900000613");
		LocalDateTime at = LocalDateTime.now().withNano(0).minusSeconds(30);
		// Seven uploads to this account, one per day from six days ago to today, all at the same
		// time of day. Each upload also selects this account's session.
		for (int d = 6; d >= 0; d--) u.upload(app, at.minusDays(d), HistoryData.A);
		History3Activity a = Robolectric.buildActivity(History3Activity.class).setup().get();
		LineChart tired = (LineChart) a.findViewById(R.id.week_tired), vessel = (LineChart) a.findViewById(R.id.week_vessel);
		TestUser.waitFor(() -> vessel.getData() != null);
		((CompoundButton) a.findViewById(R.id.week_pilao_switch)).setChecked(at.getHour() < 12);
		((CompoundButton) a.findViewById(R.id.week_xueguan_switch)).setChecked(at.getHour() < 12);
		// Both switches were set from the upload hour, so each chart shows the half that holds the
		// seven samples, one point per day.
		assertEquals(7, tired.getData().getDataSetByIndex(0).getYVals().size());
		assertEquals(7, vessel.getData().getDataSetByIndex(0).getYVals().size());
		assertTrue(spansAll(tired));
		assertTrue(spansAll(vessel));
	}

	/** Back on the screen after the month tab: the week shows with its tab checked, and the month tab opens again. */
	private static void returnAfterMonth(Class<? extends Activity> screen) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
		Activity a = c.get();
		TestUser.waitFor(() -> ((LineChart) a.findViewById(R.id.week_tired)).getData() != null);
		((RadioButton) a.findViewById(R.id.month_btn)).performClick();
		TestUser.waitFor(() -> ((LineChart) a.findViewById(R.id.month_tired)).getData() != null);
		// Runs a full stop and restart of the same activity instance.
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.week_view).getVisibility());
		assertTrue(((RadioButton) a.findViewById(R.id.week_btn)).isChecked());
		((RadioButton) a.findViewById(R.id.month_btn)).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.month_view).getVisibility());
	}

	@Test
	public void returningShowsTheWeekTabAndTheMonthTabOpensAgain() throws Exception {
		returnAfterMonth(History2Activity.class);
		returnAfterMonth(History3Activity.class);
	}

	@Test
	public void history2RedrawsNewDataOnReturn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HistoryData u = HistoryData.register("13900000614");
		u.upload(app, LocalDateTime.now().withNano(0).minusSeconds(60), HistoryData.A);
		ActivityController<History2Activity> c = Robolectric.buildActivity(History2Activity.class).setup();
		LineChart tired = (LineChart) c.get().findViewById(R.id.week_tired);
		TestUser.waitFor(() -> tired.getData() != null);
		// Keeps the list reference. The wait below compares by identity, so any newly built list
		// counts, even one with equal content.
		List<Entry> before = tired.getData().getDataSetByIndex(0).getYVals();
		// Runs three seconds of posted main-looper work before the second upload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		u.upload(app, LocalDateTime.now().withNano(0).minusSeconds(30), HistoryData.C);
		// Clears the flag so the check below sees only a redraw that follows the resume.
		shadowOf(tired).clearWasInvalidated();
		c.pause().resume();
		TestUser.waitFor(() -> tired.getData().getDataSetByIndex(0).getYVals() != before);
		assertTrue(shadowOf(tired).wasInvalidated());
	}

	private static ResultReference levels(HistoryData.Sample s) {
		ResultValue rv = new ResultValue();
		double[] v = s.v;
		// Passes hr truncated to int, then si, ri, sdnn, tp, lf, hf and lfhf, taken from the
		// sample by HistoryData's value order.
		rv.init("", s.when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), 0, "male", 0, (int) v[0],
				v[2], v[1], v[4], v[7], v[9], v[10], v[11]);
		ResultReference rr = new ResultReference();
		rr.update(rv);
		return rr;
	}

	@Test
	public void hfBetweenItsBandsCountsAsTheNeighbouringBand() {
		// all green but hf, which is yellow outside 40-60 up to 20 and 80, and green in there
		double[] hfs = { 20.5, 39.5, 60, 79.5, 59.5 };
		int[] levels = { 2, 2, 2, 2, 1 };
		ResultReference rr = new ResultReference();
		for (int i = 0; i < hfs.length; i++) {
			// The clone keeps the shared A array unchanged for other tests.
			double[] v = HistoryData.A.clone();
			v[10] = hfs[i];
			// ResultReference and DetectData must rate each hf value alike; 59.5 is the only green
			// case.
			rr.update(44, true, 70, 8, 60, 40, hfs[i], 1.0, "2026-01-05");
			assertEquals("hf " + hfs[i], levels[i], rr.pilao_level());
			assertEquals("hf " + hfs[i], levels[i], HistoryData.detect(v).getFatigueLevel());
		}
	}

	@Test
	public void history2ChartsTheLatestRecord() throws Exception {
		History2Activity a = Robolectric.buildActivity(History2Activity.class).setup().get();
		TestUser.waitFor(() -> ((LineChart) a.findViewById(R.id.week_tired)).getData() != null);
		List<String> labels = new ArrayList<>();
		float[] tired = shown(a, R.id.week_tired, labels);
		// History2 charts only the newest record, so one label and one point are expected.
		assertEquals(List.of(latest.when.format(DateTimeFormatter.ofPattern("MM-dd"))), labels);
		ResultReference rr = levels(latest);
		assertArrayEquals(new float[] {rr.pilao_level()}, tired, 0f);
		assertArrayEquals(new float[] {rr.xueguan_level()}, shown(a, R.id.week_vessel, new ArrayList<>()), 0f);
	}

	private static float[] dots(Activity a, int id) throws Exception {
		// Reads SpringProgressView's private per-slot values by reflection.
		Field f = SpringProgressView.class.getDeclaredField("currentCount");
		f.setAccessible(true);
		return (float[]) f.get(a.findViewById(id));
	}

	@Test
	public void weekDotsShowTheLatestResultOnItsWeekday() throws Exception {
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		TestUser.waitFor(() -> "历史信息下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("历史信息下载成功！", ShadowToast.getTextOfLatestToast());

		float[] fatigue = dots(a, R.id.pilao_progress_view), vessel = dots(a, R.id.xueguan_progress_view);
		float[] wantF = new float[7], wantV = new float[7];
		// DayOfWeek runs from Monday 1 to Sunday 7; this formula gives Sunday 1, Monday 2 and
		// Saturday 7.
		int slot = latest.when.getDayOfWeek().getValue() % 7 + 1; // Calendar: Sunday 1 .. Saturday 7
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// For example, just after midnight on a Sunday, a Saturday result has slot 7, above
		// today's 1, so all dots stay zero.
		if (slot <= today) { // the screen's rule: this week, Sunday to today
			ResultReference rr = levels(latest);
			// The dots show inverted levels: 8 minus the fatigue level and 6 minus the vessel
			// level.
			wantF[slot - 1] = 8 - rr.pilao_level();
			wantV[slot - 1] = 6 - rr.xueguan_level();
		}
		assertArrayEquals(wantF, fatigue, 0f);
		assertArrayEquals(wantV, vessel, 0f);
	}

	@Test
	public void weekDotsShowASundayResultInTheSundaySlot() throws Exception {
		HistoryData u = HistoryData.register("13900000615");
		// The most recent Sunday up to 30 seconds ago, expected in slot 1.
		LocalDateTime sunday = LocalDateTime.now().withNano(0).minusSeconds(30).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		u.upload(RuntimeEnvironment.getApplication(), sunday, HistoryData.B);
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		TestUser.waitFor(() -> "历史信息下载成功！".equals(ShadowToast.getTextOfLatestToast()));
		ResultReference rr = levels(u.samples.get(0));
		float[] wantF = new float[7], wantV = new float[7];
		wantF[0] = 8 - rr.pilao_level();
		wantV[0] = 6 - rr.xueguan_level();
		assertArrayEquals(wantF, dots(a, R.id.pilao_progress_view), 0f);
		assertArrayEquals(wantV, dots(a, R.id.xueguan_progress_view), 0f);
	}

	@Test
	public void weekDotsWithoutMeasurementsShowTheFailureDialog() throws Exception {
		// A new account with no uploads; use switches the session to it.
		HistoryData.register("13900000612").use(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(HistoryActivity.class).setup();
		TestUser.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_history_getdata_title),
				shadowOf(d).getTitle().toString());
	}

	@Test
	public void serverCountsTheMonth() throws Exception {
		JSONObject r = user.call("detect/do_getDetectDataStatistics.do", "monthDate", "");
		LocalDate today = LocalDate.now();
		int month = 0, am = 0, ext = 0, total = 0;
		for (HistoryData.Sample s : user.samples) {
			DetectData d = HistoryData.detect(s.v);
			// A sample is abnormal when its fatigue level is 6 or more or its vessel level is 5.
			boolean abnormal = d.getFatigueLevel() >= 6 || d.getBloodLevel() == 5;
			if (abnormal) total++;
			// Only samples in the current calendar month count here; on the first day of a month,
			// yesterday's samples fall outside.
			if (s.when.getYear() == today.getYear() && s.when.getMonth() == today.getMonth()) {
				month++;
				if (s.when.getHour() < 12) am++;
				if (abnormal) ext++;
			}
		}
		assertEquals(month, r.getInt("monthUseCount"));
		assertEquals(am, r.getInt("countAm"));
		assertEquals(month - am, r.getInt("countPm"));
		assertEquals(ext, r.getInt("monthExtCount"));
		assertEquals(total, r.getInt("totalExtNum"));
		assertEquals(0, r.getInt("continueExtNum")); // the latest one is not abnormal
		assertEquals(2, r.getInt("continueDay")); // today and yesterday
		assertEquals("13900000611", r.getString("nickName"));
	}
}
