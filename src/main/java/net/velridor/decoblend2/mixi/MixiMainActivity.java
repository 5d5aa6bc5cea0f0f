package net.velridor.decoblend2.mixi;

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

/**
 * Share screen for mixi. The mode and the image path come from the starting intent.
 */
public class MixiMainActivity extends Activity {
	public final static int MODE_NONE = 0;
	public final static int MODE_LOGIN = 1;
	public final static int MODE_LOGOUT = 2;
	public final static int MODE_SHARE = 3;
	public final static String INTENT_EXTRA_MODE = "mode";
	public final static String INTENT_EXTRA_FILEPATH = "filepath";

	/**
	 * The field is static, so every instance sees the mode of the most recently created one.
	 */
	static int mode = MODE_NONE;

	Button buttonPost;
	EditText editMessage;
	ImageView imageView;
	String filepath;
	private TextView textTitle;

	/**
	 * onCreate
	 *
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * other one-time setup.
	 *
	 * Called with the Activity's onCreate(Bundle) is recreating a previous
	 * instance of the activity. This Bundle is either contains the data it most
	 * recently supplied in onSaveInstanceState(Bundle) or null if there was no
	 * such state.
	 *
	 * Always followed by onStart().
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setTitlebar depends on the
		// custom title being requested.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mixi_main);
		// タイトルバーをセットアップする
		setTitlebar();

		Intent intent = getIntent();
		mode = intent.getIntExtra(INTENT_EXTRA_MODE, MODE_NONE);
		filepath = intent.getStringExtra(INTENT_EXTRA_FILEPATH);
		// init must run before the click handler or the switch below reads isConnected, because
		// init sets the flag from the container.
		MixiUtils.init(this);
		buttonPost = (Button) findViewById(R.id.buttonPost);
		editMessage = (EditText) findViewById(R.id.editMessage);
		imageView = (ImageView) findViewById(R.id.imageView);
		// A missing or empty path leaves the image view blank. A failed load does the same.
		if( TextUtils.isEmpty(filepath) == false ) {
			Bitmap bitmap = Util.loadImage(getApplicationContext(), filepath);
			if( bitmap != null ) {
				imageView.setImageBitmap(bitmap);
			}
		}
		buttonPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not connected, tapping post starts login. When connected, an empty message
				// only shows a hint toast.
				if( MixiUtils.isConnected() ) {
					// ソフトキーボードを非表示にする
					InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
					String message = editMessage.getText().toString();
					if( TextUtils.isEmpty(message) ) {
						Util.dispToast(MixiMainActivity.this, getString(R.string.label_share_post_hint));
					} else {
						// この画面のサービスだけに投稿する（facebook, mixi, twitter の順）
						new UploadTask(MixiMainActivity.this, message, filepath, false, true, false).execute();
					}
				} else {
					MixiUtils.login(MixiMainActivity.this);
				}
			}
		});

		boolean isConnected = MixiUtils.isConnected();
		// LOGIN and SHARE both start login only when not yet authorized. Other modes do nothing
		// here.
		switch( mode ) {
		case MODE_LOGIN:
			if( isConnected == false ) {
				MixiUtils.login(this);
			}
			break;
		case MODE_SHARE:
			if( isConnected == false ) {
				MixiUtils.login(this);
			}
			break;
		}
	}


	/**
	 * 認可結果をmixiのコンテナへ渡す
	 */
	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code. login passes AUTH_REQUEST_CODE
		// when it authorizes.
		MixiUtils.authorizeCallback(requestCode, resultCode, data);
	}


	@Override
	public void onDestroy() {
		// mixi関係のクローズ
		MixiUtils.close();
		super.onDestroy();
	}


	/**
	 * タイトルバーにテキストを表示させる
	 */
	private void setTitlebar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		// タイトルテキストのセット
		textTitle = (TextView) findViewById(R.id.title_text);
		textTitle.setText(R.string.title_share);
	}

}
