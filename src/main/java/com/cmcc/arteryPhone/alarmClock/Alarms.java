/*
 * Stores the measuring reminders as one preference string and schedules them. load parses the
 * string, and save writes it and calls setAll, which sets each enabled reminder with AlarmManager
 * for its next time of day and cancels each disabled one. A reminder fires once, and AlarmReceiver
 * calls setAll again for the next day. All reminders share one receiver intent and differ only by
 * request code, their id.
 */
package com.cmcc.arteryPhone.alarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The measuring reminders: kept in preferences as "id,hour,minutes,enabled;" entries, each enabled one
 * set with AlarmManager for its next time of day.
 */
public class Alarms {
	private static final String PREF = "alarm_clock_pref";
	private static final String KEY_ALARMS = "alarms";

	public static class Alarm {
		public int id;
		public int hour;
		public int minutes;
		public boolean enabled;
	}

	public static List<Alarm> load(Context context) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		String s = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_ALARMS, "");
		// An empty string yields no reminders. Every non-empty entry must have four
		// comma-separated fields, or parsing throws. Example: "3,7,30,1;" loads id 3 at 07:30,
		// enabled.
		for (String item : s.split(";")) {
			if (item.length() == 0) {
				continue;
			}
			String[] f = item.split(",");
			Alarm a = new Alarm();
			a.id = Integer.parseInt(f[0]);
			a.hour = Integer.parseInt(f[1]);
			a.minutes = Integer.parseInt(f[2]);
			a.enabled = "1".equals(f[3]);
			alarms.add(a);
		}
		return alarms;
	}

	/** Stores the list and sets every enabled reminder in it, cancelling the others. */
	public static void save(Context context, List<Alarm> alarms) {
		StringBuilder sb = new StringBuilder();
		for (Alarm a : alarms) {
			sb.append(a.id).append(',').append(a.hour).append(',').append(a.minutes).append(',')
					.append(a.enabled ? 1 : 0).append(';');
		}
		// commit writes synchronously, so the list is stored before anything is scheduled.
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(KEY_ALARMS, sb.toString()).commit();
		setAll(context, alarms);
	}

	public static void setAll(Context context, List<Alarm> alarms) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (Alarm a : alarms) {
			if (!a.enabled) {
				am.cancel(operation(context, a.id));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// From KitKat on, set may be deferred by batching, so setExact is used to fire at
				// the chosen minute.
				am.setExact(AlarmManager.RTC_WAKEUP, nextTime(a), operation(context, a.id));
			} else {
				am.set(AlarmManager.RTC_WAKEUP, nextTime(a), operation(context, a.id));
			}
		}
	}

	public static void cancel(Context context, Alarm a) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(operation(context, a.id));
	}

	/** The next moment after now at the reminder's time of day. */
	static long nextTime(Alarm a) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, a.hour);
		c.set(Calendar.MINUTE, a.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Example: at 14:30, an 08:00 reminder has already passed today, so it moves to 08:00
		// tomorrow. A reminder for the current minute also moves, because its zero seconds are not
		// after now.
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	private static PendingIntent operation(Context context, int id) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// PendingIntents with equal intents are told apart only by request code, so ids must be
		// unique in the list to keep reminders from replacing each other.
		return PendingIntent.getBroadcast(context, id, intent, 0);
	}
}
