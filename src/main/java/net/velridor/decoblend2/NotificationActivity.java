/*
 * Opened from a push notification. It shows the page named by the ie_notification_uri extra in the
 * layout's WebView.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * プッシュ通知から開く画面<br>
 * Shows the page the push carried (ie_notification_uri); without one the screen stays empty.
 */
public class NotificationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);

		String uri = getIntent().getStringExtra("ie_notification_uri");
		if(uri != null) {
			WebView webView = (WebView)findViewById(R.id.webView);
			// With a WebViewClient set, links and redirects load inside this WebView and are not
			// handed to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(uri);
		}
	}
}
