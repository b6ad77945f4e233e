package com.cmcc.arteryPhone.userInfoManage;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cmcc.arteryPhone.wheel.widget.RulerWheel;
import com.cmcc.arteryPhone.wheel.widget.WheelView;

import org.robolectric.Robolectric;

import static com.cmcc.arteryPhone.TestUser.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The small driving aids the profile tests share. */
final class ProfileTestKit {
	/** Checks that the screen started the expected one and starts it with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void clickRow(Activity a, int listId, int position) {
		((ListView) a.findViewById(listId)).performItemClick(null, position, position);
	}

	/** Drags the wheel by whole items; positive shows later items. */
	static void dragItems(WheelView wheel, int items) {
		wheel.measure(0, 0); // five items tall
		drag(wheel, 0, -items * wheel.getMeasuredHeight() / 5f);
	}

	/** Drags the ruler (ticks 10dp apart in the layouts) by whole ticks; positive raises the value. */
	static void dragTicks(RulerWheel ruler, int ticks) {
		drag(ruler, -ticks * 10 * ruler.getResources().getDisplayMetrics().density, 0);
	}

	private ProfileTestKit() {
	}
}
