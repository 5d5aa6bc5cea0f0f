/*
 * Screen for posting a message with an image to Twitter. onCreate reads the mode and image path
 * from the launching intent, prepares the shared TwitterUtils state, shows the image and may start
 * login at once. The Post button either uploads through UploadTask or, when not connected, starts
 * login. The login screen's answer comes back in onActivityResult, which passes it to
 * TwitterUtils.parseLoginResult; that call sets the connected flag later clicks check.
 */
package net.velridor.decoblend2.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.task.UploadTask;
import net.velridor.decoblend2.util.Util;

public class TwitterMainActivity extends Activity {
	private TextView textTitle;

	public final static int MODE_NONE = 0;
	public final static int MODE_LOGIN = 1;
	public final static int MODE_LOGOUT = 2;
	public final static int MODE_SHARE = 3;

	public final static String INTENT_EXTRA_FILEPATH = "filepath";
	public final static String INTENT_EXTRA_MODE = "mode";

	/**
	 * Static, so every instance of this screen shares it. Each onCreate overwrites it from the
	 * intent, and it falls back to MODE_NONE when the extra is absent.
	 */
	static int mode = MODE_NONE;

	Button buttonPost;
	EditText editMessage;
	String filepath;
	ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; setTitlebar then
		// fills the custom title once the layout is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.twitter_main);
		setTitlebar();

		Intent intent = getIntent();
		mode = intent.getIntExtra(INTENT_EXTRA_MODE, MODE_NONE);
		filepath = intent.getStringExtra(INTENT_EXTRA_FILEPATH);

		// インスタンス初期化
		TwitterUtils.init(this);

		// 部品のハンドル保存
		buttonPost = (Button) findViewById(R.id.buttonPost);
		editMessage = (EditText) findViewById(R.id.editMessage);
		imageView = (ImageView) findViewById(R.id.imageView);

		// 編集画像設定
		if (!TextUtils.isEmpty(filepath)) {
			// Runs only for a non-empty path; if loading fails, the view keeps whatever the layout
			// gives it.
			Bitmap bitmap = Util.loadImage(getApplicationContext(), filepath);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		// Postボタン
		buttonPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connection state is read at click time, so a login finished after onCreate is
				// picked up here.
				if (TwitterUtils.isConnected()) {
					// InputMethodManagerを取得
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// ソフトキーボードを隠す
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String message = editMessage.getText().toString();
					// アップロードするメッセージ
					if (TextUtils.isEmpty(message)) {
						Util.dispToast(TwitterMainActivity.this, getString(R.string.label_share_post_hint));
					} else {
						// この画面のサービスだけに投稿する（facebook, mixi, twitter の順）
						new UploadTask(TwitterMainActivity.this, message, filepath, false, false, true).execute();
					}
				} else {
					// ログイン画面へ
					TwitterUtils.login(TwitterMainActivity.this);
				}
			}
		});

		// ログインモード
		boolean isConnected = TwitterUtils.isConnected();
		// Login and share modes start login only when not connected; logout and none do nothing
		// here.
		switch (mode) {
		case MODE_LOGIN:
			// ログインしてなければ接続開始
			if (!isConnected) {
				TwitterUtils.login(this);
			}
			break;
		case MODE_LOGOUT:
			break;
		case MODE_SHARE:
			// ログインしてなければ接続開始
			if (!isConnected) {
				TwitterUtils.login(this);
			}
			break;
		case MODE_NONE:
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only OK results reach the parser, whatever the request code; a cancelled login leaves
		// the connected flag unchanged.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, intent);

			// ログイン結果を解析（ログイン成功なら TwitterUtils.isConnected() が true になる）
			TwitterUtils.parseLoginResult(this, intent);
		}
	}

	private void setTitlebar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		textTitle = (TextView) findViewById(R.id.title_text);
		textTitle.setText(R.string.title_share);
	}
}
