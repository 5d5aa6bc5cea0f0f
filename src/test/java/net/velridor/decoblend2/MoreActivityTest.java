package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The More screen's buttons and the review prompt shown by the top screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private Context context;

	@Before
	public void start() {
		context = Device.setUp();
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void moreButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent toMore = click(main, R.id.imageViewMore);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, toMore).setup().get();

		Intent top = click(more, R.id.imageViewTop);
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(HotActivity.class.getName(), click(more, R.id.imageViewHot).getComponent().getClassName());
		Intent ourApps = click(more, R.id.imageViewOurapps);
		assertEquals(WebViewActivity.class.getName(), ourApps.getComponent().getClassName());
		assertEquals(Const.OFFICIAL_URI, ourApps.getStringExtra("intent_extra_uri"));
		Intent setting = click(more, R.id.imageViewSetting);
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		Robolectric.buildActivity(SettingActivity.class, setting).setup();
	}

	/** Starts the top screen; true when it showed the review prompt (left open for its buttons). */
	private boolean startShowsPrompt() {
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private void answer(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reviewPromptCountsStartsAndKeepsTheAnswer() {
		// First start of this version: shown at once; it stays until answered.
		assertTrue(startShowsPrompt());
		answer(R.id.buttonPositive); // "later": counting starts over
		for (int i = 1; i <= 4; i++) {
			assertFalse("start " + i, startShowsPrompt());
		}
		assertTrue(startShowsPrompt()); // the fifth start after the reset
		assertTrue(startShowsPrompt());
		answer(R.id.buttonNegative); // "no, thanks": never again for this version
		for (int i = 1; i <= 6; i++) {
			assertFalse(startShowsPrompt());
		}
		// A new version asks again.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		assertTrue(startShowsPrompt());
	}
}
