/*
 * Lists the reminders loaded from Alarms and edits them in memory. Adding through a time picker,
 * deleting after a long press and switching with a check box each change mAlarms, and each then
 * saves the whole list, which stores and reschedules it. The adapter reads mAlarms directly, so
 * every change to the list is followed by notifyDataSetChanged. When AlarmReceiver starts this
 * page with EXTRA_REMIND, a dialog asks the user to measure.
 */
package com.cmcc.arteryPhone.alarmClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.phone.R;

import java.util.Calendar;
import java.util.List;

/**
 * The measuring reminders: a list of times of day the user adds, switches on and off and deletes.
 * Started with EXTRA_REMIND (by AlarmReceiver) it shows the reminder to measure.
 */
public class DeskClockMainActivity extends Activity {
	public static final String EXTRA_REMIND = "remind";

	/**
	 * Working copy of the stored reminders. Every change must be followed by Alarms.save to reach
	 * both the preferences and AlarmManager.
	 */
	private List<Alarms.Alarm> mAlarms;
	private AlarmAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);
		setTitle(R.string.alarm_list_title);
		mAlarms = Alarms.load(this);
		mAdapter = new AlarmAdapter();
		ListView list = (ListView) findViewById(R.id.alarms_list);
		list.setAdapter(mAdapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(mAlarms.get(position));
				return true;
			}
		});
		findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlarm();
			}
		});
		if (getIntent().getBooleanExtra(EXTRA_REMIND, false)) {
			showRemind();
		}
	}

	private void addAlarm() {
		Calendar c = Calendar.getInstance();
		// The picker opens at the current time in 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Alarms.Alarm a = new Alarms.Alarm();
				// The new id is one more than the highest existing id, or 0 for an empty list; for
				// example, ids 0 and 3 give 4. Gaps left by deletions are not refilled.
				for (Alarms.Alarm other : mAlarms) {
					a.id = Math.max(a.id, other.id + 1);
				}
				a.hour = hourOfDay;
				a.minutes = minute;
				a.enabled = true;
				mAlarms.add(a);
				Alarms.save(DeskClockMainActivity.this, mAlarms);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(DeskClockMainActivity.this, R.string.dialog_alarm_setting_succeed, Toast.LENGTH_SHORT).show();
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dialog.setTitle(R.string.dialog_alarm_setting_time_msg);
		dialog.show();
	}

	private void confirmDelete(final Alarms.Alarm a) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_alarm)
				.setMessage(timeText(a))
				.setPositiveButton(R.string.delete_alarm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlarms.remove(a);
						// The removed reminder must be cancelled explicitly, because save only
						// schedules or cancels reminders that are still in the list.
						Alarms.cancel(DeskClockMainActivity.this, a);
						Alarms.save(DeskClockMainActivity.this, mAlarms);
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void showRemind() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_alarm_detection_title)
				.setMessage(R.string.dialog_alarm_detection_msg)
				.setPositiveButton(R.string.dialog_alarm_detection_button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK opens the measuring page and closes this one; cancel leaves the
						// reminder list open.
						startActivity(new Intent(DeskClockMainActivity.this, StandbyActivity.class));
						finish();
					}
				})
				.setNegativeButton(R.string.dialog_alarm_detection_button_cancel, null)
				.show();
	}

	private static String timeText(Alarms.Alarm a) {
		return String.format("%02d:%02d", a.hour, a.minutes);
	}

	private class AlarmAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAlarms.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mAlarms.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text, check state and click listener are set again on
			// every bind. A reused row never keeps another reminder's values.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.alarm_time, parent, false);
			final Alarms.Alarm a = mAlarms.get(position);
			((TextView) view.findViewById(R.id.timeDisplay)).setText(timeText(a));
			CheckBox onoff = (CheckBox) view.findViewById(R.id.clock_onoff);
			onoff.setChecked(a.enabled);
			// This is a click listener, not a change listener, so setChecked above does not
			// trigger a save during binding. A click copies the new state into the reminder and
			// saves the whole list.
			onoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.enabled = ((CheckBox) v).isChecked();
					Alarms.save(DeskClockMainActivity.this, mAlarms);
				}
			});
			return view;
		}
	}
}
