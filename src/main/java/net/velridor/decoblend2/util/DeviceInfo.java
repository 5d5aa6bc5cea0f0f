/*
 * Gathers the default locale plus the device brand, model, OS release and SDK level into one
 * DeviceInfoData value.
 */
package net.velridor.decoblend2.util;

import android.os.Build;

import java.util.Locale;

import net.velridor.decoblend2.data.DeviceInfoData;

/**
 * デバイスの情報
 */
public class DeviceInfo {

	/**
	 * ユーザー、デバイスの情報の取得
	 *
	 * @return 情報
	 */
	public static DeviceInfoData getInfo() {
		// ロケール
		String locale = Locale.getDefault().toString();
		return new DeviceInfoData(locale, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
	}
}
