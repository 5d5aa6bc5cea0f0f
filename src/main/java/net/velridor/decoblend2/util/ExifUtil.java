package net.velridor.decoblend2.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {
	// ファイルのExifのOrientationから回転角度を取得する
	public static int getDegrees(String filepath) {
		int orientation;
		int degrees = 0;

		try {
			ExifInterface exifRead = new ExifInterface(filepath);
			// A missing tag reads as 0 and maps to 0 degrees.
			orientation = exifRead.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			// Only normal and the three turns are mapped. Mirrored values and an unreadable file leave 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				// 180度回転させて表示
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				// 90度回転させて表示
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				// 270度回転させて表示
				degrees = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				// 回転無し
				degrees = 0;
				break;
			}
		} catch (IOException e) {
		}
		return degrees;
	}
}
