/*
 * Shows a toast from a string resource at most once per instance; later show calls do nothing
 * because flag stays set.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
	private Context mContext;
	private int resId;
	private int duration;
	private boolean flag = false;

	public CustomToast(Context context, int resId, int duration) {
		mContext = context;
		this.resId = resId;
		this.duration = duration;
	}

	public void show() {
		if (!flag) {
			Toast.makeText(mContext, resId, duration).show();
			flag = true;
		}
	}

}
