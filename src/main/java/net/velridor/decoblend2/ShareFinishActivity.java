/*
 * Shows the screen after a share, with a back-to-top button, two images that open store pages, an
 * image that opens a web page, and an ad area. Both the back key and the top button open
 * showDialogTop. Its positive choice starts MainActivity with a flag extra and CLEAR_TOP. The ad
 * is requested in onCreate and released in onPause, onStop and onDestroy.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.velridor.decoblend2.ad.mediation.Mediation;

/**
 * 共有が完了したAcyivity<br>
 */
public class ShareFinishActivity extends Activity implements View.OnClickListener {

	private Button buttonTop;

	private ImageView imageViewBokehPic;

	private ImageView imageViewColorful;

	private ImageView imageViewBettys;

	private Mediation mFSMediation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* SDK用 */
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// Relaxes the StrictMode policy of the main thread so network and disk work there is not
		// flagged.
		StrictMode.setThreadPolicy(tp);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrn_share_finish);

		// レイアウト設定
		buttonTop = (Button) findViewById(R.id.buttonTop);
		imageViewBokehPic = (ImageView) findViewById(R.id.imageViewBokehPic);
		imageViewColorful = (ImageView) findViewById(R.id.imageViewColorful);
		imageViewBettys = (ImageView) findViewById(R.id.imageViewBettys);

		// Listenerの登録
		buttonTop.setOnClickListener(this);
		imageViewBokehPic.setOnClickListener(this);
		imageViewColorful.setOnClickListener(this);
		imageViewBettys.setOnClickListener(this);

		/* FSAD設定 */
		LinearLayout fsAdLayout = (LinearLayout) findViewById(R.id.adFSMediation);
		// Uses the same resource ids as ShareActivity, including the finish ad unit.
		mFSMediation = new Mediation(this, fsAdLayout,
				getResources().getInteger(R.integer.fsad_app_id),
				getResources().getInteger(R.integer.fsad_unit_id_finish),
				getString(R.string.admob_unit_id),
				getString(R.string.admob_test_devices));
		mFSMediation.request();
	}

	@Override
	public void onPause() {
		super.onPause();
		// ADモバイル一時停止
		if (mFSMediation != null) {
			// Release runs on pause, stop and destroy alike, so one exit can call it several
			// times.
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
		if (mFSMediation != null) {
			mFSMediation.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key opens the confirm dialog instead of going to super.onKeyDown; every other
		// key gets the default handling and its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back
			showDialogTop();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonTop)) {
			// トップに戻るボタン
			showDialogTop();
		} else if (v.equals(imageViewBokehPic)) {
			// 他アプリの紹介ページに飛ぶ
			Uri uri = Uri
					.parse("market://details?id=com.example.photoapp&referrer=utm_source%3Dexample_share_finish%26utm_medium%3Dreferral%26utm_campaign%3Dexample_share_finish");
			// Opens the store app; without one on the device the tap does nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// A missing handler throws ActivityNotFoundException, which is caught and ignored.
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else if (v.equals(imageViewColorful)) {
			// 他アプリの紹介ページに飛ぶ
			Uri uri = Uri
					.parse("market://details?id=com.example.colorapp&referrer=utm_source%3Dexample_share_finish%26utm_medium%3Dreferral%26utm_campaign%3Dexample_share_finish");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else if (v.equals(imageViewBettys)) {
			// 外部サイトに飛ぶ
			Uri uri = Uri.parse("http://shop.example/?med=example_a");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	// ダイアログ表示
	private void showDialogTop() {
		// A new dialog is built on each call; nothing happens until the user picks a button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.dialog_back_top_message));
		dialog.setPositiveButton(getString(R.string.dialog_back_top_positive),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// トップに戻る
						Intent intent = new Intent(ShareFinishActivity.this,
								MainActivity.class);
						// 戻るボタンでどこから来たものかのフラグ（戻り先振り分け用）
						final int flag = 7;
						intent.putExtra("ie_prev_activity", flag);
						// When MainActivity is already in the task, CLEAR_TOP finishes the
						// activities above it, including this one, so back will not return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		dialog.setNegativeButton(getString(R.string.dialog_back_top_negative),
				new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog and keeps the user on this screen.
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 閉じる
						dialog.cancel();
					}
				});

		dialog.show();
	}

}
