/*
 * Shows a progress dialog, then loads a URI into a WebView with JavaScript enabled and makes that
 * WebView the given activity's whole content view.
 */
package net.velridor.decoblend2.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import net.velridor.decoblend2.R;

public class WebViewTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	private ProgressDialog dialog;
	private WebView webview;
	private String uri;
	private Activity activity;
	
	public WebViewTask(Context context, Activity activity, String uri){
		
		this.context = context;
		// The WebView is created here rather than in onPostExecute, so the task has to be
		// constructed on the UI thread.
		this.webview = new WebView(context);
		this.uri = uri;
		this.activity = activity;
		
		webview.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onPreExecute() {
		String msg = context.getResources().getString(R.string.msg_loading_web);
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// No background work is done, so the dialog stays up only until onPostExecute runs and
		// starts the load.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		//プログレスダイアログを閉じる
		if (dialog != null) {
			dialog.dismiss();
		}
		
		webview.loadUrl(uri);
		activity.setContentView(webview);
	}
	
	
}
