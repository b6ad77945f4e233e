/*
 * Looks up the current user's account, reads at most the two newest result rows for it, and fills
 * six text rows. The first two rows show dates; the other four show the measures, each formatted
 * by its own pattern. With no row, only the first line gets an error text. With one row, each
 * measure is shown alone, with no earlier value and no arrow.
 */
package com.cmcc.arteryPhone.dataManage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.UserResultSQLiteHelper;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import java.text.DecimalFormat;

/**
 * 对比：本次检测结果与上一次检测结果对比。
 * The results are the rows ResultActivity keeps in UserResultSQLiteHelper's table, one per day, read
 * for the current user's account. tv1/tv2 show the two dates, tv3..tv6 heart rate, si, ri and sdnn as
 * "last -> now" with an up or down arrow.
 */
public class CompareActivity extends FragmentActivityBase {

	/**
	 * Filled in id order tv1 to tv6; showCompare addresses the rows by that index.
	 */
	private TextView[] mRows = new TextView[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare);

		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompareActivity.this.finish();
			}
		});
		int[] ids = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6 };
		for (int i = 0; i < ids.length; i++) {
			mRows[i] = (TextView) findViewById(ids[i]);
		}

		UserInfoStore store = UserInfoStore.getInstance();
		String curUserName = store.getCurrentUserName(this);
		String userName = store.getUserInfo(this, "admin_info_pref", curUserName).getUserAcnt();
		// A null account is queried as the empty string, because SQLite bind arguments may not be
		// null.
		showCompare(readLastTwo(userName == null ? "" : userName));
	}

	/** The user's latest result first, then the one before it (at most two rows). */
	private ResultValue[] readLastTwo(String userName) {
		UserResultSQLiteHelper helper = new UserResultSQLiteHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows are sorted by the time column in descending order and limited to 2, so index 0 is
		// the newest. The order follows how the stored time text sorts.
		Cursor c = db.query(UserResultSQLiteHelper.TABLE_NAME, new String[] { UserResultSQLiteHelper.RESULT_TIME,
				UserResultSQLiteHelper.RESULT_USERHR, UserResultSQLiteHelper.RESULT_USERSI,
				UserResultSQLiteHelper.RESULT_USERRI, UserResultSQLiteHelper.RESULT_USERSDNN },
				UserResultSQLiteHelper.RESULT_USERNAME + "=?", new String[] { userName }, null, null,
				UserResultSQLiteHelper.RESULT_TIME + " DESC", "2");
		// The array is sized from the cursor count, which is 0, 1 or 2.
		ResultValue[] rvs = new ResultValue[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ResultValue r = new ResultValue();
			r.testtime = c.getString(0);
			r.hr = c.getInt(1);
			r.si = c.getDouble(2);
			r.ri = c.getDouble(3);
			r.sdnn = c.getDouble(4);
			rvs[i] = r;
		}
		c.close();
		db.close();
		return rvs;
	}

	private void showCompare(ResultValue[] rvs) {
		if (rvs.length == 0) {
			mRows[0].setText(getString(R.string.error_history_getdata_null_msg));
			return;
		}
		ResultValue now = rvs[0];
		ResultValue last = rvs.length > 1 ? rvs[1] : null;
		mRows[0].setText("本次检测：" + now.testtime);
		mRows[1].setText("上次检测：" + (last == null ? "无" : last.testtime));
		// hr is an int, boxed as a Double so all four rows share setRow; null means there is no
		// earlier result.
		setRow(mRows[2], R.string.string_c1, now.hr, last == null ? null : Double.valueOf(last.hr), "##0");
		setRow(mRows[3], R.string.string_c2, now.si, last == null ? null : Double.valueOf(last.si), "##0.00");
		setRow(mRows[4], R.string.string_c3, now.ri, last == null ? null : Double.valueOf(last.ri), "##0.00");
		setRow(mRows[5], R.string.string_c4, now.sdnn, last == null ? null : Double.valueOf(last.sdnn), "##0.00");
	}

	private void setRow(TextView row, int label, double now, Double last, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		if (last == null) {
			row.setText(getString(label) + "：" + df.format(now));
			return;
		}
		row.setText(getString(label) + "：" + df.format(last) + " → " + df.format(now));
		// The raw values are compared, not the formatted ones. So last 1.201 against now 1.204
		// shows "1.20 → 1.20" with an up arrow, while equal values get no arrow.
		if (now != last.doubleValue()) {
			int id = now > last.doubleValue() ? R.drawable.arrow_up : R.drawable.arrow_dowm;
			row.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
		}
	}
}
