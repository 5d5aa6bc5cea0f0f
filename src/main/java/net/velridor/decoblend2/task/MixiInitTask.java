package net.velridor.decoblend2.task;

import android.os.AsyncTask;

import net.velridor.decoblend2.ShareActivity;
import net.velridor.decoblend2.mixi.MixiUtils;

/**
 * mixiコンテナを初期化する非同期処理クラス<br>
 * The container is kept by MixiUtils for the later login and upload; the share screen then shows
 * the login state.
 */
public class MixiInitTask extends AsyncTask<Void, Void, Void> {

	private ShareActivity activity;

	public MixiInitTask(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// mixi sdkコンテナーを初期化
		MixiUtils.init(activity);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// ログイン状態を画面に反映
		activity.changeSNSLoginStatus();
	}
}
