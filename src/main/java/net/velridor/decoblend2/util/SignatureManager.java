/*
 * Computes an uppercase hex SHA-256 fingerprint of the app's first signing certificate. The
 * constructor looks up this package's signatures once and keeps the first one. getFingerPrint then
 * digests that certificate's bytes, and byte2hex turns the 32-byte digest into 64 hex characters.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureManager {

	private Context context;
	private Signature signature;
	
	public SignatureManager(Context context) {
		this.context = context;
		
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first entry of the signatures array is kept; if the package lookup throws,
			// the field stays null.
			signature = packageInfo.signatures[0];
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getFingerPrint() {

		byte[] cert = signature.toByteArray();

		byte[] sha256 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			sha256 = md.digest(cert);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return byte2hex(sha256);
	}

	private static final String HEX_NUMBERS = "0123456789ABCDEF";

	private static String byte2hex(byte[] bytes) {
		if (bytes == null) return null;

		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// The high nibble is written before the low nibble. Byte 0xA5 (-91) gives (b >> 4) &
			// 0x0f = 10, which is 'A', and b & 0x0f = 5, which is '5'. The mask after the
			// sign-extending shift keeps the index within 0-15.
			builder.append(HEX_NUMBERS.charAt((b >> 4) & 0x0f)).append(
					HEX_NUMBERS.charAt(b & 0x0f));
		}
		return builder.toString();
	}
}
