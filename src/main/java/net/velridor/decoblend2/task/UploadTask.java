/*
 * Compresses an image file to JPEG on a background thread, posts it with a message to mixi,
 * Twitter or both, and then reports the outcome. onPreExecute shows a progress dialog.
 * doInBackground runs the uploads in order, mixi then Twitter, and records one success flag per
 * site. onPostExecute dismisses the dialog and either opens ShareFinishActivity or shows a toast
 * naming each failed site. The result flags are the only state the background step hands to the UI
 * step.
 */
package net.velridor.decoblend2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.velridor.decoblend2.Const;
import net.velridor.decoblend2.R;
import net.velridor.decoblend2.ShareFinishActivity;
import net.velridor.decoblend2.mixi.MixiUtils;
import net.velridor.decoblend2.twitter.TwitterUtils;
import net.velridor.decoblend2.util.Util;

/**
 * 画像の転送を行う非同期処理クラス<br>
 * ソーシャルサイトから送信されたエラーメッセージの解析処理はまだ組み込んでいない
 *
 */
public class UploadTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private ProgressDialog dialog;
	private String message;
	private String filepath;
	private boolean checkFacebook;
	private boolean checkTwitter;
	private boolean checkMixi;
	private boolean resultFacebook;
	private boolean resultTwitter;
	private boolean resultMixi;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private final int quality = 70;
	
	public UploadTask(Context context, String message, String filepath
			, boolean checkFacebook, boolean checkMixi, boolean checkTwitter ){
		
		// Facebook starts as a success and no step here changes it; mixi and Twitter start false
		// and are set in doInBackground.
		resultFacebook = true;
		resultMixi = false;
		resultTwitter = false;
		this.context = context;
		this.message = message;
		this.filepath = filepath;
		this.checkFacebook = checkFacebook;
		this.checkMixi = checkMixi;
		this.checkTwitter = checkTwitter;
		
		
	}
	
	/**
	 * 処理前にするUI関連の処理について記述する<br>
	 * ここではプログレスダイアログの設定を行う
	 */
	@Override
	protected void onPreExecute() {
		String msg = context.getResources().getString(R.string.msg_share_uploading);
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}
	
	/**
	 * 非同期処理の中身を記述する
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		//軽量化画像
		byte[] bytes = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole file is decoded into memory and re-encoded once, and both uploads read the
        // same byte array.
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        if(bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
            bytes = os.toByteArray();
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
		//Mixiへアップロード		
		if(checkMixi) {
			// Each upload gets its own stream over the shared bytes, so reading one does not use
			// up the other.
			InputStream is = new ByteArrayInputStream(bytes);
			String appendUrl = " http://link.example/share";
			String mixiMsg = message + appendUrl;
			if (MixiUtils.uploadPhotoBulk(context, is,mixiMsg)) {
				resultMixi = true;
			} else {
				resultMixi = false;
			}
			
			//次の投稿まで待機する
			try {
				
				// Fixed three-second pause between the mixi and Twitter posts; an interrupt only
				// ends the wait early, and the Twitter step still runs.
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
			}
		}else{
			// An unselected site counts as a success so it does not block the all-success check in
			// onPostExecute.
			resultMixi = true;
		}
		
		//Twitterのアップロードのみ別途処理を行う
		if (checkTwitter) {
			InputStream is = new ByteArrayInputStream(bytes);
			
			//ツイート本文+URLの文字数が110を超えないようにする
			int msgLength = message.codePointCount(0, message.length());
			String append = "  http://link.example/share";
			int appendLength = append.codePointCount(0, append.length());
			String tweetMsg;
			// Keeps the tweet at 110 code points, counting 1 for the ellipsis. The suffix is 27
			// code points, so a 100-point message keeps its first 82 code points: 82 + 1 + 27 =
			// 110.
			if ((msgLength + appendLength + 1)>Const.TWITTER_MAX_TEXT_LENGTH){
				int end = Const.TWITTER_MAX_TEXT_LENGTH - (appendLength + 1);
				// offsetByCodePoints turns the code-point limit into a char index, so the cut
				// never splits a surrogate pair.
				tweetMsg = message.substring(0, message.offsetByCodePoints(0, end)) + "…" + append;
			} else {
				tweetMsg = message + append;
			}
			if (TwitterUtils.uploadPhotoBulk(context, is, tweetMsg)){
				resultTwitter = true;
			} else {
				resultTwitter = false;
			}
			
		} else {
			resultTwitter = true;
		}		
		
		return null;
	}

	/**
	 * 非同期処理が終了した後の処理を記述する<br>
	 * ここで投稿が問題なく終了したかどうかを判定し、問題があれば
	 * 失敗した投稿先のエラーメッセージを表示させる<br>
	 * もし成功した場合は投稿完了を表す画面を表示する
	 */
	@Override
	protected void onPostExecute(Void result) {
		
		//プログレスダイアログを閉じる
		if (dialog != null) {
			dialog.dismiss();
		}
		
		String resultMsg = "";
		
		// The finish screen opens only when every flag is true; otherwise the toast is the only
		// feedback.
		if (resultFacebook && resultMixi && resultTwitter) {
			Intent intent = new Intent(context, ShareFinishActivity.class);
			context.startActivity(intent);
		} else {
			//例外発生時の判定
			if (!resultFacebook) {
				resultMsg = resultMsg + context.getString(R.string.msg_share_failed_facebook);
			}
			if (!resultMixi) {
				// Each failure line after the Facebook one is prefixed with a newline, so when
				// Facebook succeeded the text begins with a line break.
				resultMsg = resultMsg + "\n" +context.getString(R.string.msg_share_failed_mixi);
			}
			if (!resultTwitter) {
				resultMsg = resultMsg + "\n" + context.getString(R.string.msg_share_failed_twitter);
			}
			
			Util.dispToastL(context, resultMsg);
		}
	}
}
