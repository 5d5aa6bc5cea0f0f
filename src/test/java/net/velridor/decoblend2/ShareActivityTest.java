package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.velridor.decoblend2.mixi.MixiMainActivity;
import net.velridor.decoblend2.mixi.MixiUtils;
import net.velridor.decoblend2.twitter.TwitterLoginActivity;
import net.velridor.decoblend2.twitter.TwitterMainActivity;
import net.velridor.decoblend2.twitter.TwitterUtils;
import net.velridor.decoblend2.util.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import twitterstub.TwitterServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

	private TwitterServer server;
	private File picture;
	/**
	 * Set by start() so that loginTwitter and the pause/resume in harmlessMistakesAreCaught can
	 * drive the same activity's lifecycle.
	 */
	private ActivityController<ShareActivity> controller;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		server = TwitterServer.start().point();
		// a saved picture, as SaveImageTask* leave it
		File dir = new File(Environment.getExternalStorageDirectory(), "DecoBlend");
		dir.mkdirs();
		picture = new File(dir, "saved.png");
		// A plain 64x48 picture, so the Twitter test can find the upload by decoding it and
		// checking for a width of 64.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(200, 40, 90));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ShareActivity start() {
		Intent intent = new Intent().putExtra(ShareActivity.INTENT_EXTRA_FILEPATH, picture.getPath());
		controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		Device.idle();
		return controller.get();
	}

	/** Lets the AsyncTasks started so far finish, running the main looper meanwhile. */
	static void finishTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so this marker
		// is done only after every task queued before it has run; tasks started on other executors
		// are not waited for.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		// Idling while waiting lets tasks that need the main thread move on; after 20 s the
		// assertion fails with "tasks still running".
		for (long end = System.currentTimeMillis() + 20000; !marker.isDone();) {
			Device.idle();
			Thread.sleep(20);
			assertTrue("tasks still running", System.currentTimeMillis() < end);
		}
		// Delivers onPostExecute and other results that were posted after the marker finished.
		Device.idle();
	}

	/** The user signs in on the stand-in's page: the browser goes there and the WebView is sent on to the callback. */
	static void loginTwitter(ActivityController<? extends Activity> controller) throws Exception {
		// Pauses and stops the caller, as the covering login screen would, before taking the
		// intent that was started for a result.
		Activity activity = controller.pause().stop().get();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TwitterLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, started.intent).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.twitterlogin);
		String authUrl = shadowOf(webView).getLastLoadedUrl();
		// The login WebView must have loaded the configured authorization URL with an oauth_token
		// query.
		assertTrue(authUrl, authUrl.startsWith(System.getProperty("twitter4j.oauth.authorizationURL") + "?oauth_token="));
		HttpURLConnection page = (HttpURLConnection) new URL(authUrl).openConnection();
		// Redirects are not followed, so the 302's Location header, the callback URL, can be
		// handed to the WebViewClient by hand.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// True means the client took over the callback URL instead of letting the WebView load it,
		// and that finishes the login screen.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location")));
		assertTrue(login.isFinishing());
		// Restart, then the result, then resume: the same order Android uses when a result
		// activity returns, so onActivityResult sees a started but not yet resumed activity.
		controller.restart();
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.resume();
		Device.idle();
	}

	/** A picture server whose answer waits for {@code release} (15 s at most): a 10 x 10 green PNG. */
	static HttpServer slowPicture(CountDownLatch release) throws Exception {
		// The PNG is encoded once, and every request gets the same bytes.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		green.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 makes the system pick a free port, which pictureComesLater reads back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				// After 15 s, or on interrupt, the handler answers anyway, so a test that never
				// releases the latch still ends.
				release.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The signed-in account's picture on a slow server: the screen opens at once and shows the picture when it comes. */
	static ImageView pictureComesLater(Supplier<Activity> open, String key, int view) throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer pictures = slowPicture(release);
		// The picture URL is stored under the given preference key before the screen opens, so the
		// screen finds it when it starts.
		new AppPref(RuntimeEnvironment.getApplication()).write(key,
				"http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + pictures.getAddress().getPort() + "/me.png");
		long begin = System.currentTimeMillis();
		ImageView picture = (ImageView) open.get().findViewById(view);
		Device.idle();
		// The server is still holding its answer here, so opening within 8 s shows that the screen
		// does not wait for the picture.
		assertTrue(System.currentTimeMillis() - begin < 8000);
		release.countDown();
		// Up to 500 rounds of 10 ms, until the view shows a bitmap 10 px wide, the green test PNG.
		for (int i = 0; i < 500 && !(picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 10); i++) {
			Thread.sleep(10);
			Device.idle();
		}
		// Stops without delay, before the final check, so a failing assertion still leaves no
		// server running.
		pictures.stop(0);
		assertEquals(10, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		return picture;
	}

	private static void send(ShareActivity activity, String message) throws Exception {
		((EditText) activity.findViewById(R.id.editMessage)).setText(message);
		activity.findViewById(R.id.buttonSend).performClick();
		finishTasks();
	}

	private static int count(Activity activity) {
		// The count of successful shares, 0 when the preference was never written.
		return new AppPref(activity).read("sns_contribution_count", 0);
	}

	@Test
	public void twitterLoginAndSendOpensFinish() throws Exception {
		ShareActivity activity = start();
		Device.screenshot(activity.getWindow().getDecorView(), "share");
		activity.findViewById(R.id.buttonTwitter).performClick();
		loginTwitter(controller);
		assertEquals(TwitterServer.SCREEN_NAME, ((TextView) activity.findViewById(R.id.textViewTwitter)).getText().toString());
		CheckBox twitter = (CheckBox) activity.findViewById(R.id.checkBoxTwitter);
		assertTrue(twitter.isShown() && twitter.isChecked());
		// The mixi row stays hidden under the default non-Japanese locale.
		assertEquals(View.GONE, activity.findViewById(R.id.tableRowMixi).getVisibility());

		send(activity, "夕焼け☀");
		// The 4 equals the message's length in UTF-16 chars: three for 夕焼け plus one for ☀.
		assertEquals("4", ((TextView) activity.findViewById(R.id.textCounter)).getText().toString());
		assertEquals(1, server.updates.size());
		// The posted text is the message, two spaces, then the share link.
		assertEquals("夕焼け☀  http://link.example/share", server.updates.get(0).text);
		Bitmap sent = BitmapFactory.decodeByteArray(server.updates.get(0).photo, 0, server.updates.get(0).photo.length);
		assertEquals(64, sent.getWidth());
		assertEquals(ShareFinishActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// One successful send adds exactly one to the stored count.
		assertEquals(1, count(activity));
	}

	@Test
	public void profilePictureFollowsTheOpenScreen() throws Exception {
		new AppPref(RuntimeEnvironment.getApplication()).write(AppPref.KEY_TWITTER_CONNECTED, true);
		assertEquals(4, pictureComesLater(this::start, AppPref.KEY_TWITTER_THUMBNAIL_URL, R.id.imageViewTwitter).getPaddingLeft());
	}

	@Test
	public void harmlessMistakesAreCaught() throws Exception {
		ShareActivity activity = start();
		// An empty message is rejected first; "hello" with no service checked gives a different
		// toast, and neither send starts a screen or adds to the count.
		send(activity, "");
		assertEquals(activity.getString(R.string.msg_error_share_empty), ShadowToast.getTextOfLatestToast());
		send(activity, "hello");
		assertEquals(activity.getString(R.string.msg_error_share_checkbok), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, count(activity));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network state is checked again on resume, which shows the error and hides the send
		// button.
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonSend).getVisibility());
	}

	@Test
	public void facebookSignInAndSendPostsThePhoto() throws Exception {
		ShareActivity activity = start();
		activity.findViewById(R.id.buttonFacebook).performClick();
		Device.idle();
		assertEquals("Stand-in User", ((TextView) activity.findViewById(R.id.textNameFB)).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxFacebook)).isChecked());
		// tableRowFB2 is gone once Facebook is signed in.
		assertEquals(View.GONE, activity.findViewById(R.id.tableRowFB2).getVisibility());

		send(activity, "hello");
		List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("Request");
		// The last Request log is the photo post, since the earlier "GET me" request logs under
		// the same tag; the regex requires a non-zero byte count with no leading zero.
		String request = requests.get(requests.size() - 1).msg;
		assertTrue(request, request.startsWith("POST me/photos") && request.contains("caption=hello")
				&& request.matches(".*picture=[1-9][0-9]* bytes.*"));
		assertEquals(ShareFinishActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, count(activity));
	}

	private static void installMixi() {
		PackageInfo mixi = new PackageInfo();
		// Registers this package with version code 19 in the shadow package manager, so the app's
		// package lookups find it installed.
		mixi.packageName = "jp.oblato";
		mixi.versionCode = 19;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mixi);
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void mixiOnJapaneseDeviceLogsInAndUploads() throws Exception {
		installMixi();
		ShareActivity activity = start();
		// Lets the tasks the screen starts on opening finish before the mixi button is used.
		finishTasks();
		activity.findViewById(R.id.buttonMixi).performClick();
		Device.idle();
		CheckBox mixi = (CheckBox) activity.findViewById(R.id.checkBoxMixi);
		assertTrue(mixi.isShown() && mixi.isChecked());

		send(activity, "こんにちは");
		List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("MixiContainer");
		// The second-to-last mixi log is the JPEG photo upload and the last is the status JSON;
		// the slashes in the link come out escaped as \/.
		assertTrue(posts.get(posts.size() - 2).msg.startsWith("POST /photo/mediaItems/@me/@self/@default image/jpeg"));
		assertTrue(posts.get(posts.size() - 1).msg.endsWith("{\"text\":\"こんにちは http:\\/\\/link.example\\/share\"}"));
		assertEquals(ShareFinishActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void failedUploadsNameTheirService() throws Exception {
		installMixi();
		AppPref pref = new AppPref(RuntimeEnvironment.getApplication());
		// signed in earlier; since then the Twitter token was revoked and mixi signed out
		pref.write(AppPref.KEY_TWITTER_CONNECTED, true);
		pref.write(AppPref.KEY_TWITTER_TOKEN, "1001-revoked");
		pref.write(AppPref.KEY_TWITTER_SECRET, "secret");
		pref.write(AppPref.KEY_MIXI_CONNECTED, true);
		ShareActivity activity = start();
		finishTasks();

		send(activity, "hello");
		// Each failed service adds a newline and its message, mixi first then Twitter.
		assertEquals("\n" + activity.getString(R.string.msg_share_failed_mixi) + "\n"
				+ activity.getString(R.string.msg_share_failed_twitter), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(server.updates.isEmpty());
	}

	@Test
	public void finishScreenAsksBeforeGoingTop() {
		ShareFinishActivity finish = Robolectric.buildActivity(ShareFinishActivity.class).setup().get();
		// Back does not close the finish screen; it asks first.
		finish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(finish.getString(R.string.dialog_back_top_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		// The negative button only closes the dialog, and the activity keeps running.
		assertTrue(!dialog.isShowing() && !finish.isFinishing());

		finish.findViewById(R.id.buttonTop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent top = shadowOf(finish).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		// The default 0 makes a missing extra fail here, and as on the settings screen CLEAR_TOP
		// must be the only flag.
		assertEquals(7, top.getIntExtra("ie_prev_activity", 0));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
		// Each banner opens an ACTION_VIEW link that has a host.
		for (int banner : new int[] { R.id.imageViewBokehPic, R.id.imageViewColorful, R.id.imageViewBettys }) {
			finish.findViewById(banner).performClick();
			Intent link = shadowOf(finish).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertNotNull(link.getData().getHost());
		}
		// without an app store the two app banners do nothing
		shadowOf(finish.getApplication()).checkActivities(true);
		finish.findViewById(R.id.imageViewBokehPic).performClick();
		finish.findViewById(R.id.imageViewColorful).performClick();
		assertNull(shadowOf(finish).getNextStartedActivity());
	}

	/** Types the message on a Twitter or mixi screen and taps Post. */
	private static void post(Activity screen, String message) throws Exception {
		((EditText) screen.findViewById(R.id.editMessage)).setText(message);
		// finishTasks waits for the post's background task and its result before any checks.
		screen.findViewById(R.id.buttonPost).performClick();
		finishTasks();
	}

	@Test
	public void twitterAndMixiScreensLogInAndPost() throws Exception {
		// One intent, with the picture path and MODE_SHARE, serves both the Twitter and the mixi
		// screen.
		Intent intent = new Intent().putExtra(TwitterMainActivity.INTENT_EXTRA_FILEPATH, picture.getPath())
				.putExtra(TwitterMainActivity.INTENT_EXTRA_MODE, TwitterMainActivity.MODE_SHARE);
		ActivityController<TwitterMainActivity> twitter = Robolectric.buildActivity(TwitterMainActivity.class, intent).setup();
		loginTwitter(twitter);
		assertTrue(TwitterUtils.isConnected());
		// An empty message is rejected with the post hint as a toast.
		post(twitter.get(), "");
		assertEquals(twitter.get().getString(R.string.label_share_post_hint), ShadowToast.getTextOfLatestToast());
		post(twitter.get(), "hello");
		// The Twitter screen posts with the same two-space link format as ShareActivity.
		assertEquals("hello  http://link.example/share", server.updates.get(0).text);
		assertEquals(ShareFinishActivity.class.getName(),
				shadowOf(twitter.get()).getNextStartedActivity().getComponent().getClassName());

		MixiMainActivity mixi = Robolectric.buildActivity(MixiMainActivity.class, intent).setup().get();
		// The mixi screen connects during setup and this idle, with no sign-in step.
		Device.idle();
		assertTrue(MixiUtils.isConnected());
		post(mixi, "");
		assertEquals(mixi.getString(R.string.label_share_post_hint), ShadowToast.getTextOfLatestToast());
		post(mixi, "hi");
		List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("MixiContainer");
		assertTrue(posts.get(posts.size() - 1).msg.endsWith("{\"text\":\"hi http:\\/\\/link.example\\/share\"}"));
		assertEquals(ShareFinishActivity.class.getName(),
				shadowOf(mixi).getNextStartedActivity().getComponent().getClassName());
	}
}
