/*
 * Handles Google Cloud Messaging events. Incoming pushes become a status-bar notification that
 * opens NotificationActivity, and registration or unregistration is reported to a push server by
 * an asynchronous form POST. Registration sends the token together with the locale and device
 * details, while unregistration sends only the service name and token. Both build their address
 * through getAbsoluteUrl.
 */
package net.velridor.decoblend2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.velridor.decoblend2.data.DeviceInfoData;
import net.velridor.decoblend2.util.DeviceInfo;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String GCM_API_KEY = "YOUR_GCM_SENDER_ID";
	private static final String BASE_URI = "http://push.example/android-gcm/";
	private static final String SERVICE_NAME = "DecoBlend";

	public GCMIntentService() {
		// The base class receives the sender ID used for registration.
		super(GCM_API_KEY);
	}

	/**
	 * プッシュ通知受信時の処理
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String uri = intent.getStringExtra("uri");

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());

		//送信用インテントの作成
		Intent notificationIntent = new Intent(this, NotificationActivity.class);
		// The uri extra reaches NotificationActivity under the key ie_notification_uri, and it is
		// null if the push carried none.
		notificationIntent.putExtra("ie_notification_uri", uri);

		//ペンドインテントの作成
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), message, SERVICE_NAME, contentIntent);
		// The fixed id R.string.app_name makes each new push replace the earlier notification
		// instead of adding another.
		notificationManager.notify(R.string.app_name, notification);
	}

	/**
	 * GCM登録時の処理
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		DeviceInfoData deviceInfo = DeviceInfo.getInfo();

		RequestParams params = new RequestParams();
		params.put("service", SERVICE_NAME);
		params.put("token", registrationId);
		params.put("locale", deviceInfo.getLocale());
		params.put("brand", deviceInfo.getBrand());
		params.put("model", deviceInfo.getModel());
		params.put("version", deviceInfo.getVersion());
		// The integer version is sent as its decimal string, next to the text version.
		params.put("version_int", String.valueOf(deviceInfo.getVersionInt()));

		AsyncHttpClient apiClient = new AsyncHttpClient();
		// The blackhole handler drops the reply, so the server's reply is not checked.
		apiClient.post(getAbsoluteUrl("register"), params, new BlackholeHttpResponseHandler());
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	/**
	 * GCM登録解除の処理
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		RequestParams params = new RequestParams();
		params.put("service", SERVICE_NAME);
		params.put("token", registrationId);
		AsyncHttpClient apiClient = new AsyncHttpClient();
		// Only the service name and token are sent here, so the server gets no device details on
		// unregistration.
		apiClient.post(getAbsoluteUrl("unregister"), params, new BlackholeHttpResponseHandler());
	}
	// ---- private method ----

	/**
	 * BASE_URIとrelativeUrlを結合した絶対URIを取得
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation. BASE_URI, or the push.base_uri property that stands in its place
		// when set, ends in a slash, so "register" gives that base followed by register.
		return System.getProperty("push.base_uri", BASE_URI) + relativeUrl;
	}
}
