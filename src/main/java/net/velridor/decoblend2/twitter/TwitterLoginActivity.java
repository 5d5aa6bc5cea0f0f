/*
 * The OAuth login screen. onCreate loads the authorization URL from the intent into a WebView,
 * whose client checks every URL against the callback prefix. Either the override hook or
 * onPageStarted can catch the callback. returnResult then reads oauth_token and oauth_verifier
 * from the query, sets RESULT_OK and finishes.
 */
package net.velridor.decoblend2.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.velridor.decoblend2.Const;
import net.velridor.decoblend2.R;

/**
 * Twitter認証画面<br>
 * Shows the authorization page given in auth_url. When the page redirects to the callback URL,
 * its oauth_token and oauth_verifier are returned with RESULT_OK.
 */
public class TwitterLoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);

		String url = getIntent().getStringExtra(Const.INTENT_EXTRA_TWITTER_AUTH_URL);

		WebView webView = (WebView) findViewById(R.id.twitterlogin);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith(Const.TWITTER_CALLBACK_URL)) {
					returnResult(url);
					// Returning true means the WebView does not load the callback URL itself.
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A redirect can start loading without shouldOverrideUrlLoading being asked.
				if (url != null && url.startsWith(Const.TWITTER_CALLBACK_URL)) {
					view.stopLoading();
					returnResult(url);
				}
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * コールバックURLから認証結果を取り出して返す
	 */
	private void returnResult(String url) {
		// Both hooks can fire for the same redirect. Once the activity is finishing, a second call
		// does nothing, so the result is set only once.
		if (isFinishing()) {
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		// getQueryParameter gives null when a parameter is absent, so the caller can receive null
		// extras.
		intent.putExtra(Const.INTENT_EXTRA_TWITTER_OAUTH_TOKEN,
				uri.getQueryParameter("oauth_token"));
		intent.putExtra(Const.INTENT_EXTRA_TWITTER_OAUTH_VERIFIER,
				uri.getQueryParameter("oauth_verifier"));
		setResult(RESULT_OK, intent);
		finish();
	}
}
