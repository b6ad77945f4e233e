/*
 * Drives the weekly report screen against readings uploaded for a newly registered HistoryData
 * user. It checks the title's date range, the user line, the four percent-change rows with their
 * arrows, the missing-data state, that the week does not depend on locale, and the offline dialog.
 * Each test registers its own fixed phone number and places readings relative to the Saturday that
 * saturday() computes. It opens the screen through open() and then waits until the title is
 * filled, because the report arrives in the background.
 */
package com.cmcc.arteryPhone;

import static com.cmcc.arteryPhone.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cmcc.phone.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeekReportActivityTest {

	/** The Saturday the screen asks for: today when it is Saturday, else the one before. */
	private static LocalDate saturday() {
		// previousOrSame works on ISO days, so the Saturday found does not depend on the default
		// locale's first day of the week; on a Wednesday, for example, it steps back four days.
		return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
	}

	private static WeekReportActivity open(HistoryData user) {
		Application app = RuntimeEnvironment.getApplication();
		// The user is put in place before setup, because setup runs the activity's create, start
		// and resume right away.
		user.use(app);
		ActivityController<WeekReportActivity> c = Robolectric.buildActivity(WeekReportActivity.class).setup();
		return c.get();
	}

	private static int arrow(WeekReportActivity a, int id) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and getCreatedFromResId
		// names the resource it came from, which tells the up arrow from the down one.
		Drawable d = ((TextView) a.findViewById(id)).getCompoundDrawables()[2];
		assertNotNull(d);
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void reportComparesThisWeekWithTheWeekBefore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HistoryData user = HistoryData.register("13900000601");
		LocalDate d = saturday();
		// Two readings on the Friday of the reported week and one eight days back, which falls in
		// the week before (d-13 to d-7).
		user.upload(app, d.minusDays(1).atTime(8, 0), HistoryData.A);
		user.upload(app, d.minusDays(1).atTime(20, 0), HistoryData.C);
		user.upload(app, d.minusDays(8).atTime(9, 0), HistoryData.B);

		WeekReportActivity a = open(user);
		// The report is filled asynchronously; an empty title means the reply has not been shown
		// yet.
		TestUser.waitFor(() -> !text(a, R.id.title1).isEmpty());

		DateTimeFormatter f = DateTimeFormatter.ofPattern("MM月dd日");
		// The range runs from the Sunday six days before the Saturday up to the Saturday itself.
		assertEquals(a.getString(R.string.detection_direction, d.minusDays(6).format(f) + "-" + d.format(f)),
				text(a, R.id.title1));
		assertEquals(a.getString(R.string.userinfo, "13900000601"), text(a, R.id.userinfo));
		// week means against the week before, in percent: si (8+13)/2 vs 11, ri (60+90)/2 vs 45,
		// sdnn (40+10)/2 vs 20, lf/hf (1.0+3.5)/2 vs 2.0
		assertEquals("-4.55 m/s", text(a, R.id.descTextView1));
		// Traced: ri (75 - 45) / 45 = 66.67, sdnn (25 - 20) / 20 = 25.00, lf/hf (2.25 - 2.0) / 2.0
		// = 12.50, si (10.5 - 11) / 11 = -4.55; a negative change gets the down arrow.
		assertEquals("66.67 m/s", text(a, R.id.descTextView2));
		assertEquals("25.00 m/s", text(a, R.id.descTextView3));
		assertEquals("12.50 m/s", text(a, R.id.descTextView4));
		assertEquals(R.drawable.arrow_dowm, arrow(a, R.id.descTextView1));
		assertEquals(R.drawable.arrow_up, arrow(a, R.id.descTextView2));
		assertEquals(View.GONE, a.findViewById(R.id.errorLy).getVisibility());
		// getLatestDialog is null when no dialog was ever shown, so this passes either then or
		// when the latest dialog is closed.
		assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutLastWeekTheRowsSayTheDataIsMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HistoryData user = HistoryData.register("13900000602");
		// The only reading is on the Saturday itself, so the week before has nothing to compare
		// against.
		user.upload(app, saturday().atTime(7, 0), HistoryData.A);

		WeekReportActivity a = open(user);
		TestUser.waitFor(() -> !text(a, R.id.title1).isEmpty());

		assertEquals(View.VISIBLE, a.findViewById(R.id.errorLy).getVisibility());
		assertEquals(a.getString(R.string.error_data), text(a, R.id.descTextView1));
		assertEquals(a.getString(R.string.error_data), text(a, R.id.descTextView4));
		assertEquals(a.getString(R.string.userinfo, "13900000602"), text(a, R.id.userinfo));
	}

	@Test
	public void reportAsksForTheSameSaturdayWhereWeeksStartOnMondayOrSaturday() throws Exception {
		HistoryData user = HistoryData.register("13900000604");
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MM月dd日");
		String want = RuntimeEnvironment.getApplication().getString(R.string.detection_direction,
				saturday().minusDays(6).format(f) + "-" + saturday().format(f));
		// The default locale is process-wide, so it is restored in finally to keep later tests
		// from running under these locales' week rules.
		Locale before = Locale.getDefault();
		try {
			for (String tag : new String[] {"de-DE", "en-AE"}) {
				Locale.setDefault(Locale.forLanguageTag(tag));
				WeekReportActivity a = open(user);
				TestUser.waitFor(() -> !text(a, R.id.title1).isEmpty());
				// want was built once under the original locale, so both de-DE and en-AE must
				// produce exactly that title.
				assertEquals(tag, want, text(a, R.id.title1));
			}
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void offlineShowsTheNetworkDialogWhoseButtonLeaves() throws Exception {
		HistoryData user = HistoryData.register("13900000603");
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, the screen sees no connection when it is created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		WeekReportActivity a = open(user);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.error_intent_title), shadowOf(dialog).getTitle().toString());
		assertEquals(a.getString(R.string.error_intent_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the queued main-thread work lets the button's handler finish the activity.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}
}
