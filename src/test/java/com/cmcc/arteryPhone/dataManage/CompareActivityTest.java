/*
 * Seeds the results table directly through UserResultSQLiteHelper. It checks that the compare
 * screen shows the current user's newest result against the one before it, with arrows for the
 * direction of change. With no rows it shows the no-data message instead.
 */
package com.cmcc.arteryPhone.dataManage;

import static com.cmcc.arteryPhone.TestUser.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.cmcc.arteryPhone.UserResultSQLiteHelper;
import com.cmcc.arteryPhone.userInfoManage.UserInfoStore;
import com.cmcc.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

	private static void keep(SQLiteDatabase db, UserResultSQLiteHelper h, String name, String day, int hr, double si) {
		ResultValue rv = new ResultValue();
		rv.init(name, day, 40, "male", 170, hr, si, 60, 30, 800, 50, 40, 1.2);
		// Only the name, day, hr and si arguments differ between rows; the other init values are
		// fixed.
		db.insert(UserResultSQLiteHelper.TABLE_NAME, null, h.createContentValues(rv));
	}

	@Test
	public void comparesTheLatestResultWithTheOneBefore() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoStore store = UserInfoStore.getInstance();
		store.setUserAcnt("13900000621");
		store.infoStore(app, "admin_info_pref", "13900000621");
		store.setCurrentUserName(app, "13900000621");
		UserResultSQLiteHelper h = new UserResultSQLiteHelper(app);
		SQLiteDatabase db = h.getWritableDatabase();
		// Rows are inserted out of date order, so the screen must order by day: 01-05 is newest
		// and 01-03 comes before it, 01-01 is older, and the other name's 01-09 row must be left
		// out.
		keep(db, h, "13900000621", "2026-01-03", 70, 9.5);
		keep(db, h, "13900000621", "2026-01-05", 66, 10.25);
		keep(db, h, "13900000621", "2026-01-01", 90, 13);
		keep(db, h, "someone else", "2026-01-09", 100, 14);
		db.close();

		CompareActivity a = Robolectric.buildActivity(CompareActivity.class).setup().get();
		assertEquals("本次检测：2026-01-05", text(a, R.id.tv1));
		assertEquals("上次检测：2026-01-03", text(a, R.id.tv2));
		assertEquals("心率：70 → 66", text(a, R.id.tv3));
		assertEquals("血管硬化指数：9.50 → 10.25", text(a, R.id.tv4));
		// Heart rate fell from 70 to 66, giving the down arrow; si rose from 9.50 to 10.25, giving
		// the up arrow.
		assertEquals(R.drawable.arrow_dowm,
				shadowOf(((TextView) a.findViewById(R.id.tv3)).getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals(R.drawable.arrow_up,
				shadowOf(((TextView) a.findViewById(R.id.tv4)).getCompoundDrawables()[2]).getCreatedFromResId());
		a.findViewById(R.id.iv_back).performClick();
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void withoutResultsSaysThereIsNoData() {
		// No rows are seeded in this test, so the first line carries the no-data message.
		CompareActivity a = Robolectric.buildActivity(CompareActivity.class).setup().get();
		assertEquals(a.getString(R.string.error_history_getdata_null_msg), text(a, R.id.tv1));
	}
}
