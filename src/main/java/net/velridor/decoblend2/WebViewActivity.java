/*
 * Loads the page at the INTENT_EXTRA_URI extra by handing it to WebViewTask in onCreate. On each
 * resume without a network it shows a toast and goes back to SettingActivity.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import net.velridor.decoblend2.task.WebViewTask;

/**
 * Webビューを開くActivityクラス
 */
public class WebViewActivity extends Activity {

	/** WEBURI受け渡し用 */
	public static final String INTENT_EXTRA_URI = "intent_extra_uri";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WebView
		String url = getIntent().getStringExtra(INTENT_EXTRA_URI);
		WebViewTask task = new WebViewTask(WebViewActivity.this, this, url);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		// ネットワーク接続の確認をする
		if (!isConnected(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.msg_error_network),
					Toast.LENGTH_LONG).show();
			// 設定画面へ戻す
			Intent intent = new Intent(this, SettingActivity.class);
			// With SettingActivity already in the task, CLEAR_TOP closes this screen and the
			// others above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 *　ネットワーク接続の確認
	 *
	 * @param context
	 * @return true:接続されている false:接続されていない
	 */
	public static boolean isConnected(Context context) {
		// Same check as ShareActivity.isConnected: false with no active network, otherwise that
		// network's isConnected.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
		return (nwInfo != null) ? connectivityManager.getActiveNetworkInfo()
				.isConnected() : false;
	}
}
