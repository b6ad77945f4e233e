/*
 * Exercises the measurement-reminder screen: adding reminders through its time picker, switching
 * one off, deleting one by long press, and reloading the saved list. It also fires a due alarm
 * into the reminder dialog, whose button leads to the standby screen. Alarms are read from
 * Robolectric's shadow AlarmManager, so each add, switch-off and delete is checked against the
 * number of alarms that are really set.
 */
package com.cmcc.arteryPhone.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeskClockMainActivityTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static DeskClockMainActivity open() {
		return Robolectric.buildActivity(DeskClockMainActivity.class).setup().get();
	}

	/**
	 * Clicks add, sets the picker that appears and confirms; the looper is idled so that list
	 * updates and the toast posted by the confirm have run before the caller checks them.
	 */
	private static void add(DeskClockMainActivity activity, int hour, int minute) {
		activity.findViewById(R.id.add_alarm).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Each row as the user sees it: time and whether its switch is on. */
	private static List<String> rows(DeskClockMainActivity activity) {
		// Idles first so the adapter's pending refresh has laid out the rows; only attached
		// children are read, so rows beyond those laid out would not appear.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.alarms_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.timeDisplay)).getText() + " "
					+ ((CheckBox) list.getChildAt(i).findViewById(R.id.clock_onoff)).isChecked());
		}
		return rows;
	}

	@Test
	public void addSwitchOffDeleteAndKeepReminders() {
		DeskClockMainActivity activity = open();
		add(activity, 7, 30);
		add(activity, 21, 5);
		assertEquals("测量提醒设置成功", ShadowToast.getTextOfLatestToast());
		// Two rows, both on, and two alarms scheduled, one for each enabled reminder.
		assertEquals("[07:30 true, 21:05 true]", rows(activity).toString());
		assertEquals(2, alarms().getScheduledAlarms().size());

		ListView list = (ListView) activity.findViewById(R.id.alarms_list);
		// Unchecking the first row's switch cancels its alarm but keeps the row, so 2 alarms
		// become 1.
		list.getChildAt(0).findViewById(R.id.clock_onoff).performClick();
		assertEquals(1, alarms().getScheduledAlarms().size());

		list.getChildAt(1).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete confirmation's message is the row's time.
		assertEquals("21:05", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[07:30 false]", rows(activity).toString());
		// Deleting the still-on 21:05 removes its alarm, leaving none, while the switched-off
		// 07:30 row stays.
		assertEquals(0, alarms().getScheduledAlarms().size());

		activity.finish();
		// A fresh activity reads the stored reminders back with the off state kept.
		assertEquals("[07:30 false]", rows(open()).toString());
	}

	@Test
	public void dueReminderShowsReminderToMeasure() {
		add(open(), 8, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// 8:00 is set for its next occurrence, so the trigger time lies after now.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// The alarm leads to an activity start through the application, so the intent is taken
		// from the application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DeskClockMainActivity remind = Robolectric.buildActivity(DeskClockMainActivity.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("测量提醒", shadowOf(dialog).getTitle().toString());
		assertEquals("该测量脉搏波了，现在去测量吗？", shadowOf(dialog).getMessage().toString());
		// One alarm is still scheduled after firing, so a reminder stays set.
		assertEquals(1, alarms().getScheduledAlarms().size());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(StandbyActivity.class.getName(), shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
		assertTrue(remind.isFinishing());
	}
}
