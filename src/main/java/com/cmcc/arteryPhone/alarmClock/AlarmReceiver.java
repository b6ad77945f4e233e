package com.cmcc.arteryPhone.alarmClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A reminder is due: sets the reminders again for their next time and shows the reminder to measure.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Alarms.setAll(context, Alarms.load(context));
		Intent remind = new Intent(context, DeskClockMainActivity.class);
		remind.putExtra(DeskClockMainActivity.EXTRA_REMIND, true);
		remind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(remind);
	}
}
