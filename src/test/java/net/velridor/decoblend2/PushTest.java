/*
 * Runs an HTTP server on a free loopback port and points the "push.base_uri" system property at
 * it. The tests then switch push on and off from SettingActivity and check the form fields that
 * GCMIntentService posts. Incoming messages are fed straight to the service, and the test checks
 * the single notification it posts and the NotificationActivity page that the notification's
 * intent opens.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Push: the settings toggle registers through GCMIntentService; a message opens NotificationActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The push server's stand-in on 127.0.0.1: records each POST as its path and form fields. */
	private HttpServer server;
	/**
	 * Hands each recorded post from the server's thread to the test thread; nextPost waits for
	 * one.
	 */
	private final LinkedBlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
	private Application app;

	@Before
	public void start() throws Exception {
		app = (Application) Device.setUp();
		// Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Handles every path: records the request path under "path" along with the form fields
		// from the body.
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			form.put("path", exchange.getRequestURI().getPath());
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				// Pairs split on "&" and at the first "="; a key without "=" maps to "", and an
				// empty body yields one "" key.
				for (String pair : body.toString("UTF-8").split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			// The post is queued before the 200 reply is sent.
			posts.add(form);
			// A length of -1 sends the reply with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Ends in "/android-gcm/", so the register call arrives at "/android-gcm/register".
		System.setProperty("push.base_uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/android-gcm/");
	}

	@After
	public void stop() {
		// Cleared after each test so that the property does not carry over to later ones.
		System.clearProperty("push.base_uri");
		server.stop(0);
	}

	/** Runs the service intent the stand-in GCMRegistrar started (onHandleIntent runs on its own thread). */
	private void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Builds the service with the started intent and runs one start command, with flags 0 and
		// start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private Map<String, String> nextPost() throws InterruptedException {
		// Waits up to 10 seconds and gets null when nothing was posted.
		Map<String, String> post = posts.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing posted to the push server", post);
		return post;
	}

	@Test
	public void toggleRegistersAndUnregistersWithDeviceDetails() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggleButtonPush);
		// Push is off on a fresh device.
		assertFalse(toggle.isChecked());

		toggle.performClick();
		runStartedService();
		Map<String, String> reg = nextPost();
		assertEquals("/android-gcm/register", reg.get("path"));
		String token = reg.get("token");
		// The token has to be non-empty; it is kept to compare with the unregister post.
		assertTrue(token.length() > 0);
		assertEquals("DecoBlend", reg.get("service"));
		assertEquals(Locale.getDefault().toString(), reg.get("locale"));
		assertEquals(Build.BRAND, reg.get("brand"));
		assertEquals(Build.MODEL, reg.get("model"));
		assertEquals(Build.VERSION.RELEASE, reg.get("version"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), reg.get("version_int"));

		// A new settings screen starts from the stored id: on. Off posts service and token only.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		toggle = (ToggleButton) settings.findViewById(R.id.toggleButtonPush);
		// The new screen shows on because it reads the stored registration.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		runStartedService();
		Map<String, String> unreg = nextPost();
		assertEquals("/android-gcm/unregister", unreg.get("path"));
		assertEquals(token, unreg.get("token"));
		assertEquals("DecoBlend", unreg.get("service"));
		// Three entries: "path", "token" and "service", with no device details.
		assertEquals(3, unreg.size());
		// A third settings screen shows off once the registration is gone.
		assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get()
				.<ToggleButton>findViewById(R.id.toggleButtonPush).isChecked());
	}

	private Notification receive(Intent message) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so the count below covers only this message.
		nm.cancelAll();
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		// Polls every 10 ms for up to 500 rounds, about 5 seconds, and stops at the first
		// notification.
		for (int i = 0; i < 500 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(10);
		}
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Each message must post exactly one notification.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void messageNotificationOpensItsPage() throws Exception {
		// The action of an incoming push message, carrying "message" and "uri" extras.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "New frames").putExtra("uri", "http://app-site.example/news");
		Notification notification = receive(message);
		// The ticker shows the "message" extra.
		assertEquals("New frames", notification.tickerText.toString());

		// The intent stored inside the notification's PendingIntent, that is, what a tap would
		// start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
		NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		// The page's WebView must load the "uri" from the message.
		assertEquals("http://app-site.example/news",
				shadowOf(page.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());

		// A message without a page: the notification still opens an empty screen.
		Intent noUri = shadowOf(receive(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Hello")).contentIntent).getSavedIntent();
		// Without a "uri" in the message, the tap intent carries no "ie_notification_uri".
		assertNull(noUri.getStringExtra("ie_notification_uri"));
		page = Robolectric.buildActivity(NotificationActivity.class, noUri).setup().get();
		// The screen still opens, but its WebView loads nothing.
		assertNull(shadowOf(page.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
