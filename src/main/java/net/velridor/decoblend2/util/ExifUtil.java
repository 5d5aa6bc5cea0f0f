package net.velridor.decoblend2.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {
	// ファイルのExifのOrientationから回転角度を取得する
	public static int getDegrees(String filepath) {
		int Orientation;
		int degrees = 0;

		try {
			ExifInterface exifRead = new ExifInterface(filepath);
			// A missing tag reads as 0 and maps to 0 degrees.
			Orientation = exifRead.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

			// Only 1, 3, 6 and 8 are mapped. The mirrored values, and an unreadable file, leave 0.
			switch (Orientation) {
			case 3:
				// 180度回転させて表示
				degrees = 180;
				break;
			case 6:
				// 90度回転させて表示
				degrees = 90;
				break;
			case 8:
				// 270度回転させて表示
				degrees = 270;
				break;
			case 1:
				// 回転無し
				degrees = 0;
				break;
			}
		} catch (IOException e) {
		}
		return degrees;
	}
}
