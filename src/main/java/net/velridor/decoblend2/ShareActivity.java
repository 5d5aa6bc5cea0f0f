/*
 * Lets the user post a saved image with a typed message to Facebook, Twitter and mixi at once,
 * using one checkbox per service that appears once that service is linked. onCreate reads the
 * image path from the launching intent, wires the views and starts the Facebook session helper. It
 * also registers a preference listener, so changes to the Twitter and mixi connected flags in
 * AppPref redraw their rows through changeSNSLoginStatus. onResume shows or hides the send button
 * by network state. The send button hands the message and checkbox states to UploadTask and, when
 * Facebook is ticked, also posts the image to me/photos itself.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import net.velridor.decoblend2.ad.mediation.Mediation;
import net.velridor.decoblend2.mixi.MixiUtils;
import net.velridor.decoblend2.task.MixiInitTask;
import net.velridor.decoblend2.task.ThumbnailTask;
import net.velridor.decoblend2.task.UploadTask;
import net.velridor.decoblend2.twitter.TwitterUtils;
import net.velridor.decoblend2.util.AppPref;
import net.velridor.decoblend2.util.Util;

/**
 * シェアするActivity
 * 3つのSNS同時ログインとシェア<br>
 * Facebook、Twitter、Mixi SDKを用いる<br>
 * SDKにより要件が変わるため注意<br>
 */
public class ShareActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	/** ファイルパス */
	public static final String INTENT_EXTRA_FILEPATH = "filepath";

	/**
	 * Forwards this activity's lifecycle and results to the Facebook SDK so session changes reach
	 * callback; a new helper is made for each instance in onCreate.
	 */
	private UiLifecycleHelper uiHelper;

	/*
	 * UI
	 */
	private CheckBox checkBoxFacebook;
	private CheckBox checkBoxMixi;
	private CheckBox checkBoxTwitter;
	private ImageView imageViewTwitter;
	private ImageView imageViewMixi;
	private TextView textViewTwitter;
	private TextView textViewMixi;
	private TextView textCounter;
	private TextView textNameFB;
	private Button buttonSend;
	private Button buttonTwitter;
	private Button buttonMixi;
	private EditText editMessage;
	private TableRow tableRowTwitter;
	private TableRow tableRowMixi;
	private TableRow tableRowFB2;
	private ProfilePictureView profilePictureView;

	/**
	 * Path of the image to share, replaced in onCreate by the INTENT_EXTRA_FILEPATH extra, which
	 * is null when the extra is absent.
	 */
	private String filepath = "";

	/**
	 * Request code compared in onActivityResult; only a matching result is also passed to uiHelper
	 * and followed by a fresh user request.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 64206;

	/**
	 * Set in onCreate when the checked package is installed at Const.MIXI_SUPPORTED_VERSION or
	 * later; changeSNSLoginStatus shows the mixi checkbox only when this and the stored login flag
	 * are both true.
	 */
	private boolean mixiAppExist = false;

	private Mediation mFSMediation;

	/**
	 * Session status listener given to uiHelper; every state change goes to onSessionStateChange,
	 * which acts only on an opened session.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// SDK用
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Allows network and disk work on the main thread.
		StrictMode.setThreadPolicy(tp);

		// super
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, so the title bar is removed
		// before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrn_share);

		// 渡されたファイルのパスを取り出す
		filepath = getIntent().getStringExtra(INTENT_EXTRA_FILEPATH);

		// レイアウト設定
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonTwitter = (Button) findViewById(R.id.buttonTwitter);
		buttonMixi = (Button) findViewById(R.id.buttonMixi);
		checkBoxTwitter = (CheckBox) findViewById(R.id.checkBoxTwitter);
		checkBoxMixi = (CheckBox) findViewById(R.id.checkBoxMixi);
		textViewTwitter = (TextView) findViewById(R.id.textViewTwitter);
		textViewMixi = (TextView) findViewById(R.id.textViewMixi);
		imageViewTwitter = (ImageView) findViewById(R.id.imageViewTwitter);
		imageViewMixi = (ImageView) findViewById(R.id.imageViewMixi);
		editMessage = (EditText) findViewById(R.id.editMessage);
		textCounter = (TextView) findViewById(R.id.textCounter);
		tableRowTwitter = (TableRow) findViewById(R.id.tableRowTwitter);
		tableRowMixi = (TableRow) findViewById(R.id.tableRowMixi);
		profilePictureView = (ProfilePictureView) findViewById(R.id.imageThumbFB);
		textNameFB = (TextView) findViewById(R.id.textNameFB);
		tableRowFB2 = (TableRow) findViewById(R.id.tableRowFB2);
		checkBoxFacebook = (CheckBox) findViewById(R.id.checkBoxFacebook);

		// UIイベント設定
		buttonSend.setOnClickListener(this);
		buttonTwitter.setOnClickListener(this);
		buttonMixi.setOnClickListener(this);
		editMessage.addTextChangedListener(this);

		// Twitter設定
		TwitterUtils.init(this);

		// FB SDK  Activityインスタンス毎
		uiHelper = new UiLifecycleHelper(this, callback);
		// Gives the saved state to the SDK before the check below reads the active session.
		uiHelper.onCreate(savedInstanceState);

		Session session = Session.getActiveSession();
		// An opened session fetches the user, whose callback hides the login row and ticks the
		// Facebook checkbox; otherwise the login row tableRowFB2 is shown.
		if (session != null && session.isOpened()) {
			// セッションがあるならば、ユーザ情報を取得
			makeMeRequest(session);
		} else {
			tableRowFB2.setVisibility(View.VISIBLE);
		}

		// Starts the counter at 0; afterTextChanged keeps it in step with the message.
		setLengthCounter(0);

		// 各SNSのログイン状況から表示のコントロールを行う
		AppPref pref = new AppPref(this);
		// Later writes to the Twitter or mixi connected flags refresh the rows through listener;
		// the first full refresh comes from onResume.
		pref.beginChangeListener(listener);

		// ミクシィアプリになければ、連携機能は無効にする
		try {
			// A missing package throws NameNotFoundException, which is swallowed and leaves
			// mixiAppExist false; a version below the minimum also leaves it false.
			PackageInfo info = getPackageManager().getPackageInfo("jp.oblato",
					PackageManager.GET_META_DATA);
			// ミクシィバージョン判定
			if (info.versionCode >= Const.MIXI_SUPPORTED_VERSION) {
				mixiAppExist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		/*
		 * ミクシィ連携は日本のみ
		 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The mixi row appears only when the default locale equals Locale.JAPAN exactly (language
		// ja, country JP); any other locale, even Japanese with no country, hides it.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			tableRowMixi.setVisibility(View.VISIBLE);

			// ミクシィ初期化メッセージ受け取り
			if (mixiAppExist) {
				// The init task runs only when the supported app is installed.
				MixiInitTask initTask = new MixiInitTask(this);
				initTask.execute();
			}
		} else {
			// ミクシィが無いレイアウトのため、マージン変更
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			// Margins convert dp to pixels with rounding: at density 1.5, 1 dp gives
			// (int)(1.5+0.5) = 2 px and 3 dp gives (int)(4.5+0.5) = 5 px; at density 2.0 they give
			// 2 and 6.
			int pad_top = (int)(1*metrics.density+0.5f) ;
			int pad_left = (int)(3*metrics.density+0.5f) ;
			int pad_right = (int)(3*metrics.density+0.5f) ;
			int pad_bottom = (int)(3*metrics.density+0.5f) ;
			params.setMargins(pad_left, pad_top, pad_right, pad_bottom) ;
			tableRowTwitter.setLayoutParams(params);
			tableRowMixi.setVisibility(View.GONE);
		}

		/* FSAD設定 */
		LinearLayout fsAdLayout = (LinearLayout) findViewById(R.id.adFSMediation);
		// Ad ids come from resources; the ad is released again in onPause, onStop and onDestroy.
		mFSMediation = new Mediation(this, fsAdLayout,
				getResources().getInteger(R.integer.fsad_app_id),
				getResources().getInteger(R.integer.fsad_unit_id_finish),
				getString(R.string.admob_unit_id),
				getString(R.string.admob_test_devices));
		mFSMediation.request();

		// This toast is shown on every onCreate, including when the activity is recreated.
		Toast.makeText(ShareActivity.this, R.string.msg_save_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * ユーザ情報を取得し、プロファイルイメージのIDをViewに設定する
	 * 
	 * @param session
	 */
	private void makeMeRequest(final Session session) {
		// Make an API call to get user data and define a
		// new callback to handle the response.
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					// UI updates apply only if the session that made the request is still the
					// active one, so a late reply after a session change cannot re-show the
					// Facebook checkbox; the error toast below is shown either way.
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// If the response is successful
						if (session == Session.getActiveSession()) {
							if (user != null) {
								profilePictureView.setProfileId(user.getId());
								textNameFB.setText(user.getName());

								// A fetched user is ticked by default, so Facebook is included in
								// the next send unless unticked.
								checkBoxFacebook.setVisibility(View.VISIBLE);
								checkBoxFacebook.setEnabled(true);
								checkBoxFacebook.setChecked(true);
								tableRowFB2.setVisibility(View.GONE);
							}
						}
						if (response.getError() != null) {
							Toast.makeText(ShareActivity.this,
									R.string.msg_login_fail, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
		// Runs asynchronously; the callback above fills the views after this method has returned.
		request.executeAsync();
	}

	/**
	 * Called through callback for every state change; state and exception are ignored, and a null
	 * or closed session does nothing here.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only make an API call if the session is active
		if (session != null && session.isOpened()) {
			/* ログインされている場合はユーザ名を取得、状態変更 */
			// ユーザ情報の取得
			makeMeRequest(session);
		}
	}

	/** プリファレンス変更リスナー */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Only the two connected flags trigger a refresh; a change to a name or thumbnail key
			// alone redraws nothing.
			if (key.equals("mixi_connected") || key.equals("twitter_connected")) {
				changeSNSLoginStatus();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// On each resume the network is checked; when connected, the send button returns and the
		// rows are rebuilt from AppPref.
		if (isConnected(getApplicationContext())) {
			displayControl(true);
			changeSNSLoginStatus();
		} else {
			Toast.makeText(this, getString(R.string.msg_error_network),
					Toast.LENGTH_LONG).show();
			// Offline hides the send button and unticks and disables all three checkboxes; a later
			// connected resume re-enables only Twitter and mixi, through changeSNSLoginStatus.
			displayControl(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// ADモバイル一時停止
		if (mFSMediation != null) {
			// The same release runs in onPause, onStop and onDestroy, so it can run up to three
			// times while the activity closes.
			mFSMediation.release();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// ADモバイル一時停止
		if (mFSMediation != null) {
			mFSMediation.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ミクシィクローズ
		try {
			// A RuntimeException from closing mixi is swallowed so teardown still reaches the ad
			// release below.
			MixiUtils.close();
		} catch (RuntimeException e) {
		}
		// ADモバイル一時停止
		if (mFSMediation != null) {
			mFSMediation.release();
		}
	}

	/**
	 * ネットワークに接続しているかどうか
	 * @param context
	 * @return　コネクションがあれば true
	 */
	public static boolean isConnected(Context context) {
		// Returns false when there is no active network, otherwise that network's isConnected; the
		// network info is fetched a second time for the return value.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
		return (nwInfo != null) ? connectivityManager.getActiveNetworkInfo()
				.isConnected() : false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* FB Callback */
		Session session = Session.getActiveSession();
		// Every result, whatever its request code, is passed to the active session first.
		session.onActivityResult(ShareActivity.this, requestCode, resultCode,
				data);
		if (requestCode == REAUTH_ACTIVITY_CODE) {
			/* FACEBOOK SDK */
			uiHelper.onActivityResult(requestCode, resultCode, data);

			session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				// make request to the /me API
				makeMeRequest(session);
			}
		}
		// Twitter and mixi results are handled only on RESULT_OK; for any other result code
		// nothing is done for them here.
		if (resultCode == RESULT_OK) {
			/* TWITTER Callback */
			if (requestCode == Const.REQUEST_CODE_TWITTER_LOGIN) {
				// 認証URLからの回答実行
				TwitterUtils.parseLoginResult(ShareActivity.this, data);
			}
			/* MIXI Callback */
			if (requestCode == MixiUtils.AUTH_REQUEST_CODE) {
				MixiUtils.authorizeCallback(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * ログイン状態に変更
	 */
	public void changeSNSLoginStatus() {
		// Rebuilds the Twitter and mixi rows only from AppPref: a linked service swaps its link
		// button for a ticked checkbox, name and thumbnail, and an unlinked one shows the link
		// button and a default label.
		AppPref pref = new AppPref(this);

		// === Twitter ===
		boolean twitterLogin = pref.read("twitter_connected", false);
		String tName = pref.read("twitter_name", "");
		// === mixi ===
		boolean mixiLogin = pref.read("mixi_connected", false);
		String mName = pref.read("mixi_name", "");

		// Twitter
		if (twitterLogin) {
			buttonTwitter.setVisibility(View.GONE);
			checkBoxTwitter.setVisibility(View.VISIBLE);
			checkBoxTwitter.setEnabled(true);
			// 連携中は勝手に追加可能でもいいと思う
			checkBoxTwitter.setChecked(true);
			textViewTwitter.setText(tName);
			// プロフィール画像の取得、設定（取得は別スレッドで行う）
			// The downloaded picture gets 4 px padding, and the fallback logo gets none.
			String url = pref.read("twitter_thumbnail", "");
			// Each refresh starts a new ThumbnailTask with the stored URL, which defaults to an
			// empty string.
			new ThumbnailTask(imageViewTwitter, R.drawable.logo_twitter, 4).execute(url);
		} else {
			buttonTwitter.setVisibility(View.VISIBLE);
			checkBoxTwitter.setVisibility(View.GONE);
			textViewTwitter.setText(getString(R.string.label_name_twitter));
		}
		// MIXI
		if (mixiLogin && mixiAppExist) {
			buttonMixi.setVisibility(View.GONE);
			checkBoxMixi.setVisibility(View.VISIBLE);
			checkBoxMixi.setEnabled(true);
			// 連携中は勝手に追加可能でもいいと思う
			checkBoxMixi.setChecked(true);
			textViewMixi.setText(mName);
			// プロフィール画像の取得、設定（取得は別スレッドで行う）
			String url = pref.read("mixi_thumbnail", "");
			new ThumbnailTask(imageViewMixi, R.drawable.logo_mixi, 0).execute(url);
		} else {
			buttonMixi.setVisibility(View.VISIBLE);
			checkBoxMixi.setVisibility(View.GONE);
			// A NullPointerException while setting the default label is caught and ignored,
			// leaving the text as it was.
			try {
				textViewMixi.setText(getString(R.string.label_name_mixi));
			} catch (NullPointerException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The send button checks the message, starts UploadTask with the three checkbox states
		// and, when Facebook is ticked, posts the photo itself; the other two buttons start a
		// login whose result onActivityResult handles by request code.
		if (v.equals(buttonSend)) {
			// 共有のイベント
			// 共有処理のハンドリング
			// Facebook→Twitter→MIXIのタスクを呼び出し、
			// 結果を得ながらアップロードをする

			// Android IME制御 キーボードを隠す
			InputMethodManager imam = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the message is checked, so it closes even when the
			// message is rejected.
			imam.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// 共有メッセージの確認
			String message = editMessage.getText().toString();
			// An empty message stops here with a toast; text made only of spaces is not empty and
			// passes.
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(this, getString(R.string.msg_error_share_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// At least one box must be ticked; boxes hidden or unticked by displayControl or
			// changeSNSLoginStatus count as unticked.
			if (checkBoxFacebook.isChecked() || checkBoxTwitter.isChecked()
					|| checkBoxMixi.isChecked()) {
				// タスクを実行するのみ（恐ろしく遅くなる可能性）
				UploadTask uploadTask = new UploadTask(this, message, filepath,
						checkBoxFacebook.isChecked(),
						checkBoxMixi.isChecked(), checkBoxTwitter.isChecked());
				// UploadTask starts before the Facebook session check below, so it runs even when
				// that check returns early.
				uploadTask.execute();
				// FACEBOOK
				if (checkBoxFacebook.isChecked()) {
					Session session = Session.getActiveSession();
					// Without an opened session the method returns here, skipping both the photo
					// post and the count update below.
					if (session == null || !session.isOpened()) {
						// faebook未ログイン
						Toast.makeText(ShareActivity.this,
								R.string.msg_login_fail, Toast.LENGTH_LONG)
								.show();
						return;
					}

					// コールバック
					Request.Callback callback = new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() != null) {
								Util.dispToastL(ShareActivity.this, getString(R.string.msg_share_failed_facebook));
							}
						}
					};

					// The file is decoded and re-encoded as JPEG at quality 70; if compress
					// returns false, data stays null and goes into params as null.
					byte[] data = null;
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// 画像保存
					Bitmap bmp = BitmapFactory.decodeFile(filepath);
					if (bmp.compress(Bitmap.CompressFormat.JPEG, 70, outStream)) {
						// イメージ取得
						data = outStream.toByteArray();
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					String eMessage = message;
					Bundle params = new Bundle();
					// Bytes and caption become the picture and caption fields of a POST to
					// me/photos on the opened session.
					params.putByteArray("picture", data);
					params.putString("caption", eMessage);
					Request request = new Request(session, "me/photos", params,
							HttpMethod.POST, callback);
					// Runs the request off the main thread; the callback shows a toast only on
					// error, and success is silent.
					RequestAsyncTask fbTask = new RequestAsyncTask(request);
					fbTask.execute();
				}
				/* 連携回数カウント  */
				AppPref pref = new AppPref(this);
				// The count defaults to 0 and is incremented before the write, so the first share
				// stores 1.
				int count = pref.read("sns_contribution_count", 0);
				pref.write("sns_contribution_count", ++count);
			} else {
				// 共有先が選択されていない
				Toast.makeText(this, getString(R.string.msg_error_share_checkbok),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.equals(buttonTwitter)) {
			// TWITTER連携ボタンのイベント
			TwitterUtils.login(this);
		} else if (v.equals(buttonMixi)) {
			// MIXI連携ボタンのイベント
			MixiUtils.init(this);
			// mixi is initialised with this activity on every tap, right before login.
			MixiUtils.login(this);
		}
	}

	/**
	 * 表示コントロール
	 * 
	 * @param flag
	 */
	public void displayControl(boolean flag) {
		// true only shows the send button; false makes it INVISIBLE, keeping its space, and
		// disables and unticks all three checkboxes.
		if (flag) {
			buttonSend.setVisibility(View.VISIBLE);
		} else {
			// SNS投稿ボタンを消す
			buttonSend.setVisibility(View.INVISIBLE);
			// チェックボックスも外す
			checkBoxFacebook.setEnabled(false);
			checkBoxFacebook.setChecked(false);
			checkBoxTwitter.setEnabled(false);
			checkBoxTwitter.setChecked(false);
			checkBoxMixi.setEnabled(false);
			checkBoxMixi.setChecked(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// Counts code points, not chars, so a character made of a surrogate pair adds 1: one
		// letter plus one emoji has length 3 but shows 2.
		int length = str.codePointCount(0, str.length());
		setLengthCounter(length);
	}

	/**
	 * Only afterTextChanged does work; this and onTextChanged are required by TextWatcher and are
	 * empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	private void setLengthCounter(int count) {
		// Only shows the number; no limit is checked here.
		textCounter.setText(String.valueOf(count));
	}
}
