package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.velridor.decoblend2.twitter.TwitterUtils;
import net.velridor.decoblend2.util.AppPref;

import twitterstub.TwitterServer;

/** The settings screen: SNS sign-in rows, links, version, back; and the web page screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class SettingActivityTest {

	private Context context;
	/**
	 * JUnit builds a new instance for each test, so this holds the locale from before that test
	 * changes it.
	 */
	private final Locale locale = Locale.getDefault();
	private TwitterServer server;

	@Before
	public void start() throws Exception {
		context = Device.setUp();
		// The returned server is kept so restoreLocale can stop it after the test.
		server = TwitterServer.start().point();
	}

	@After
	public void restoreLocale() {
		// mixiLoginLogoutAndOfficialSiteInJapan sets Locale.JAPAN, and without this reset the mixi
		// row would show in later tests in the same JVM.
		Locale.setDefault(locale);
		server.stop();
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Returns null when the click started nothing; getNextStartedActivity also removes the intent
	 * it returns, so two calls never see the same one.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Device.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Confirms the logout dialog (label_logout_dialog_*). */
	private void confirmLogout() {
		// Checks the message first, so that confirming an unrelated dialog fails the test.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.label_logout_dialog_msg),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 s plus idle time, then fails if still not
	 * done; the idle in each round delivers work that background threads post to the main looper.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Device.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void twitterLoginAndLogout() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		// This click starts TwitterLoginActivity for a result, which loginTwitter then picks up
		// from the shadow.
		settings.findViewById(R.id.buttonTwitter).performClick();
		ShareActivityTest.loginTwitter(controller);
		assertEquals(TwitterServer.SCREEN_NAME, text(settings, R.id.textNameTwitter));
		assertEquals(context.getString(R.string.label_share_logout), text(settings, R.id.buttonTwitter));
		Device.screenshot(settings.getWindow().getDecorView(), "setting");

		settings.findViewById(R.id.buttonTwitter).performClick();
		confirmLogout();
		assertEquals(context.getString(R.string.label_name_twitter), text(settings, R.id.textNameTwitter));
		assertEquals(context.getString(R.string.label_share_login), text(settings, R.id.buttonTwitter));
		// The default "?" is returned only if the key is missing, so this shows that logout writes
		// an empty token rather than removing the key.
		assertEquals("", context.getSharedPreferences("MyPreference", 0).getString("twitter_oauth_token", "?"));
		assertFalse(TwitterUtils.isConnected());
	}

	@Test
	public void profilePictureFollowsTheOpenScreen() throws Exception {
		new AppPref(context).write(AppPref.KEY_TWITTER_CONNECTED, true);
		// The same check with the same padding of 4 runs on the share screen in ShareActivityTest.
		assertEquals(4, ShareActivityTest.pictureComesLater(this::open, AppPref.KEY_TWITTER_THUMBNAIL_URL, R.id.imageThumbTwitter)
				.getPaddingLeft());
	}

	@Test
	public void linksVersionAndBack() throws Exception {
		SettingActivity settings = open();
		assertEquals("1.0.0", text(settings, R.id.textViewVersion));
		// Under a non-Japanese default locale both rows are hidden; the Japan test shows the mixi
		// row as visible.
		assertEquals(View.GONE, settings.findViewById(R.id.tableRowMixi).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.tableRowOfficial).getVisibility());

		Intent info = click(settings, R.id.textViewInfo);
		assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("http://app-site.example/update", info.getStringExtra("intent_extra_uri"));
		assertEquals("http://app-site.example/policy",
				click(settings, R.id.textViewPolicy).getStringExtra("intent_extra_uri"));

		// True means the activity consumed Back; it starts MainActivity itself instead of just
		// finishing.
		assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The default 0 makes a missing extra fail here, and the equality on getFlags means
		// CLEAR_TOP must be the only flag set.
		assertEquals(3, back.getIntExtra("ie_prev_activity", 0));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void webPageLoadsAndOfflineReturnsToSettings() throws Exception {
		Intent info = click(open(), R.id.textViewInfo);
		// The intent captured from the settings screen starts the web screen the same way the
		// platform would.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, info).setup().get();
		ViewGroup content = web.findViewById(android.R.id.content);
		// The WebView is added to the content view later, so the test waits for it rather than
		// checking at once.
		waitFor(() -> content.getChildCount() == 1 && content.getChildAt(0) instanceof WebView);
		assertEquals("http://app-site.example/update", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// The latest dialog is the loading dialog; it must be closed once the page is loaded.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the loading dialog is closed
		assertEquals(null, shadowOf(web).getNextStartedActivity());

		// With no active network, a fresh web screen shows the network error toast and goes back
		// to SettingActivity.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		web = Robolectric.buildActivity(WebViewActivity.class, info).setup().get();
		assertEquals(context.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(web).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void mixiLoginLogoutAndOfficialSiteInJapan() {
		Locale.setDefault(Locale.JAPAN);
		SettingActivity settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tableRowMixi).getVisibility());
		// The official link opens an ACTION_VIEW intent with the site URL, not WebViewActivity.
		Intent site = click(settings, R.id.textViewOfficial);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://app-site.example/", site.getDataString());

		click(settings, R.id.buttonMixi);
		assertEquals("Stand-in User", text(settings, R.id.textNameMixi));
		assertEquals(context.getString(R.string.label_share_logout), text(settings, R.id.buttonMixi));

		click(settings, R.id.buttonMixi);
		confirmLogout();
		assertEquals(context.getString(R.string.label_name_mixi), text(settings, R.id.textNameMixi));
		assertEquals(context.getString(R.string.label_share_login), text(settings, R.id.buttonMixi));
		// A new screen starts logged out too.
		assertEquals(context.getString(R.string.label_share_login), text(open(), R.id.buttonMixi));
	}

	@Test
	public void facebookSignInShowsProfile() throws Exception {
		SettingActivity settings = open();
		// Before sign-in the profile picture view has no drawable.
		assertEquals(null, ((com.facebook.widget.ProfilePictureView) settings.findViewById(R.id.imageThumbFB)).getDrawable());
		click(settings, R.id.buttonFacebook);
		assertEquals("Stand-in User", text(settings, R.id.textNameFB));
		assertNotNull(((com.facebook.widget.ProfilePictureView) settings.findViewById(R.id.imageThumbFB)).getDrawable());
		// Signed in already: a new screen loads the user at start.
		settings = open();
		// The stub Request answers through a Runnable posted to the main looper, so the name
		// appears only after this idle.
		Device.idle();
		assertEquals("Stand-in User", text(settings, R.id.textNameFB));
	}
}
