package net.velridor.decoblend2.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Locale;

/**
 * Bitmap helpers for the pen, the roller, thumbnails and the front camera. Every method returns a
 * new bitmap and leaves the one passed in as it is.
 */
public class BitmapUtils {

	/** Number of images a roller cycles through (dc_stamp_roller_NN_1 .. _4). */
	private static final int ROLLER_IMAGE_NUM = 4;

	/**
	 * ペンの線を描画する
	 * The outline paint, when given, is drawn first so the pen line lies on top of it.
	 */
	public static Bitmap drawPen(int w, int h, Paint paint, Paint paintOut, Path path) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (paintOut != null) {
			canvas.drawPath(path, paintOut);
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}

	/**
	 * ローラー画像を読み込む
	 * rollerId is the number in the drawable names, e.g. 1 gives dc_stamp_roller_01_1 .. _4. Each
	 * image is scaled so its longer side is sizePx.
	 */
	public static Bitmap[] loadStamp(Context context, int rollerId, int sizePx) {
		Resources res = context.getResources();
		Bitmap[] bitmaps = new Bitmap[ROLLER_IMAGE_NUM];
		for (int i = 0; i < ROLLER_IMAGE_NUM; i++) {
			String name = String.format(Locale.US, "dc_stamp_roller_%02d_%d", rollerId, i + 1);
			int resId = res.getIdentifier(name, "drawable", context.getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(res, resId);

			float scale = (float) sizePx / Math.max(bitmap.getWidth(), bitmap.getHeight());
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			bitmaps[i] = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return bitmaps;
	}

	/**
	 * 角丸画像を作成する
	 * The image is scaled to w × h and its corners are rounded with radii rx and ry.
	 */
	public static Bitmap clipRadius(Bitmap bitmap, int w, int h, int rx, int ry) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// The rounded shape is drawn first, then the picture only where the shape is.
		canvas.drawRoundRect(new RectF(0, 0, w, h), rx, ry, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, w, h), paint);
		return output;
	}

	/**
	 * 左右反転する
	 * degrees turns the picture clockwise first (the front camera's sensor orientation less the 90
	 * already applied), then it is mirrored left to right.
	 */
	public static Bitmap mirror(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
