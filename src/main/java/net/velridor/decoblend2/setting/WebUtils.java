/*
 * Builds a user-agent string from the given agent by appending the app's package version name and
 * an Android marker, using 0.0.0 when the package can't be found.
 */
package net.velridor.decoblend2.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WebUtils {
	public static String getUserAgent(Context context, String userAgent) {
		// ユーザーエージェントの取得
        String ua = userAgent;
        
        // アプリのバージョン名を取得
        String versionName = "0.0.0";
		try {
			PackageManager pm = context.getPackageManager();
	        // Looks up this app's own package by its fixed name; if the lookup throws, the empty
	        // catch leaves versionName at its default.
	        PackageInfo packageInfo = pm.getPackageInfo("net.velridor.decoblend2", PackageManager.GET_META_DATA);
	        versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		
		// ユーザーエージェントをセット
		ua += " Decoblend/" + versionName + " (Android)";
		
		return ua;
	}
}
