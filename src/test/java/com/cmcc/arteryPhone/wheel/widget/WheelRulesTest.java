/*
 * Pins down the drag rules of WheelView and RulerWheel with synthetic drags, and records listener
 * callbacks in mEvents to check their order. A wheel item is a fifth of the measured height, and a
 * drag of less than half an item snaps back. The plain wheel stops at its ends while a cyclic one
 * wraps. The ruler moves one unit per 10dp tick, dragging left raises the value, and it stays
 * between 0 and the max given to setValue.
 */
package com.cmcc.arteryPhone.wheel.widget;

import static com.cmcc.arteryPhone.TestUser.drag;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How a drag moves the wheel and the ruler, and where they stop. */
@RunWith(RobolectricTestRunner.class)
public class WheelRulesTest {
	private final List<String> mEvents = new ArrayList<String>();

	@Test
	public void wheelMovesOneItemPerItemHeightAndStopsOrWrapsAtEnds() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		// Numbers 1 to 12 give twelve items, at indexes 0 to 11.
		wheel.setAdapter(new NumericWheelAdapter(1, 12));
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				mEvents.add("start " + w.getCurrentItem());
			}

			public void onScrollingFinished(WheelView w) {
				mEvents.add("end " + w.getCurrentItem());
			}
		});
		wheel.measure(0, 0);
		float item = wheel.getMeasuredHeight() / 5f;
		wheel.setCurrentItem(5);

		drag(wheel, 0, -3 * item); // up: later items
		assertEquals(8, wheel.getCurrentItem());
		drag(wheel, 0, 0.4f * item); // less than half an item snaps back
		assertEquals(8, wheel.getCurrentItem());
		drag(wheel, 0, -20 * item);
		// Twenty items past index 8 stop at the last index, 11.
		assertEquals(11, wheel.getCurrentItem());
		wheel.setCurrentItem(-1);
		// A negative index is clamped to 0.
		assertEquals(0, wheel.getCurrentItem());

		wheel.setCyclic(true);
		drag(wheel, 0, 2 * item); // down past the first item wraps to the end
		// From 0, two items down a cyclic wheel wrap: 0 to 11 to 10.
		assertEquals(10, wheel.getCurrentItem());
		wheel.setCurrentItem(13);
		// Index 13 wraps modulo 12 to 1.
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("start 5", mEvents.get(0));
		assertEquals("end 8", mEvents.get(1));
		// setCurrentItem fires no scrolling events, so the last event is still the end of the
		// cyclic drag.
		assertEquals("end 10", mEvents.get(mEvents.size() - 1));
	}

	@Test
	public void rulerStepsOneUnitPerTickWithinZeroAndMax() {
		RulerWheel ruler = new RulerWheel(RuntimeEnvironment.getApplication(), null);
		float tick = 10 * ruler.getResources().getDisplayMetrics().density; // default spacing 10dp
		ruler.setValue(400, 300);
		// setValue(400, 300) caps the value at the max, 300.
		assertEquals(300, ruler.getValue());
		ruler.setScrollingListener(new RulerWheel.OnWheelScrollListener() {
			public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
				mEvents.add(oldValue + ">" + newValue);
			}

			public void onScrollingStarted(RulerWheel wheel) {
				mEvents.add("start");
			}

			public void onScrollingFinished(RulerWheel wheel) {
				mEvents.add("end " + wheel.getValue());
			}
		});
		ruler.setValue(165, 300);
		drag(ruler, -7 * tick, 0); // left: higher values
		assertEquals(172, ruler.getValue());
		drag(ruler, 3 * tick, 0);
		assertEquals(169, ruler.getValue());
		// Five hundred ticks down would go far below zero, and the ruler stops at 0.
		drag(ruler, 500 * tick, 0);
		assertEquals(0, ruler.getValue());
		// Each drag gives start, one change from old to final value, then end; setValue(165, 300)
		// fired no event.
		assertEquals("[start, 165>172, end 172, start, 172>169, end 169, start, 169>0, end 0]", mEvents.toString());
	}
}
