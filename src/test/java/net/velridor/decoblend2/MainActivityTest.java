/*
 * Starts the top screen once per test and clicks each of its five buttons in turn, checking which
 * activity class each click asks the system to open.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() {
		Device.setUp();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the intent that the click started, read from the activity's shadow; each read takes
	 * that intent off the queue, so every click is checked on its own.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		assertEquals(CameraActivity.class.getName(), click(R.id.imageViewCamera).getComponent().getClassName());
		Intent deco = click(R.id.imageViewDeco);
		assertEquals(BlendSelectImageActivity.class.getName(), deco.getComponent().getClassName());
		// The deco button must also pass "menu" as 3; the default 0 makes a missing extra fail.
		assertEquals(3, deco.getIntExtra("menu", 0));
		assertEquals(BlendMenuActivity.class.getName(), click(R.id.imageViewBlend).getComponent().getClassName());
		assertEquals(HotActivity.class.getName(), click(R.id.imageViewHot).getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(), click(R.id.imageViewMore).getComponent().getClassName());
	}
}
