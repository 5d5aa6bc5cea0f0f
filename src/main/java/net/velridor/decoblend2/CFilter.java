/*
 * Applies one photo effect to a bitmap by running a fixed chain of native pixel routines from the
 * filter library over an int array of the bitmap's pixels. The constructor copies the pixels into
 * that array and derives a key from the signature fingerprint, and every native call receives that
 * key. The native calls return nothing, so each step's output comes back through the arrays it is
 * given, and later steps see the earlier changes. Each effect method ends by building a new bitmap
 * from the array and then clearing the array, so one instance serves one effect.
 */
package net.velridor.decoblend2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import net.velridor.decoblend2.util.SignatureManager;
import net.velridor.decoblend2.util.Util;

public class CFilter {
	private Context context;
	/**
	 * Holds width×height ARGB ints in row-major order with stride width; for example, a 640×480
	 * image gives 307200 entries. It is set to null once an effect has produced its bitmap.
	 */
	private int [] pixcels;
	private int width;
	private int height;
	private Bitmap bitmap;
	private String Tag = "CFilter";
	/**
	 * Chooses the output format: RGB_565 for thumbnails, at two bytes per pixel with no alpha, and
	 * otherwise ARGB_8888 at four bytes per pixel.
	 */
	private boolean thumbnail;
	/**
	 * Characters 4 through 11 of the fingerprint, passed as the last argument of every native
	 * call.
	 */
	private String key;

	/**
	 * Channel selectors for the mode argument of modifyRGB.
	 */
	private static final int MODE_RGB_RED = 1;
	private static final int MODE_RGB_GREEN = 2;
	private static final int MODE_RGB_BLUE = 3;

	public CFilter(Context context, Bitmap bitmap, boolean thumbnail) {
		this.context = context;
		this.thumbnail = thumbnail;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixcels = new int[width * height];
		this.bitmap = bitmap;
		// The array is exactly width×height and the stride is width, so the rows are packed one
		// after another with no gaps.
		bitmap.getPixels(pixcels, 0, width, 0, 0, width, height);
		//制約
		SignatureManager sig = new SignatureManager(context);
		// substring(4, 12) needs a fingerprint of at least 12 characters; a shorter one throws
		// StringIndexOutOfBoundsException and no instance is built.
		key = sig.getFingerPrint().substring(4, 12);
	}

	// ネイティブメソッド
	private static native void adjust(int[] pixels, int width, int height, double red, double green, double blue, String key);
	private static native void bias(int[] pixels, int width, int height, double value, String key);
	private static native void blackwhite(int[] pixels, int width, int height, String key);
	private static native void blur(int[] pixels, int width, int height, int[] src, String key);
	private static native void brightness(int[] pixels, int width, int height, double brightness, String key);
	private static native void contrast(int[] pixels, int width, int height, double contrast, String key);
	private static native void diorama(int[] pixels, int width, int height, int[] src, String key);
	private static native void grayScale(int[] pixels, int width, int height, String key);
	private static native void modifyRGB(int[] pixels, int width, int height, int mode, double param, String key);
	private static native void multiply(int[] pixels, int width, int height, int[] cover, String key);
	private static native void overlay(int[] pixels, int width, int height, int[] cover, String key);
	private static native void posterize(int[] pixels, int width, int height, double param, String key);
	private static native void saturation(int[] pixels, int width, int height, double saturation, String key);
	private static native void sepia(int[] pixels, int width, int height, String key);
	private static native void softLight(int[] pixels, int width, int height, int[] cover, String key);
	private static native void sobel(int[] pixels, int width, int height, int[] cover, String key);
	private static native void tint(int[] pixels, int width, int height, int rMin, int gMin, int bMin, int rMax, int gMax, int bMax, String key);

	static {
		// The library loads when the class initializes, before any native method can run; without
		// it each call would throw UnsatisfiedLinkError.
		System.loadLibrary("filter");
	}

	//エフェクト処理:セピアフィルタ
	public Bitmap sepia() {
		// Sepia is applied first, then bias 0.6 is applied to the toned pixels in the same array.
		sepia(pixcels, width, height, key);
		bias(pixcels, width, height, 0.6, key);

		// createBitmap builds a new bitmap from the array. The bitmap given to the constructor is
		// replaced in the field but is not itself changed.
		if(thumbnail)
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		else
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		// After this line the instance is spent, so create a new CFilter for each effect. A second
		// effect call would pass null to the natives, or fail on pixcels.length where a copy is
		// made first.
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:白黒フィルタ
	public Bitmap blackwhite() {
		blackwhite(pixcels, width, height, key);
		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:スケッチフィルタ
	public Bitmap sketch() {
		// The copy lets two inputs diverge. Because the natives work in place, the later steps
		// would otherwise combine the image with itself.
		int[] src = new int[pixcels.length];
		System.arraycopy(pixcels, 0, src, 0, pixcels.length);

		// The main array is darkened by 35 and given contrast 3.5. The copy is darkened the same
		// way and turned black and white. sobel and overlay then take the copy as their second
		// input.
		brightness(pixcels, width, height, -35, key);
		contrast(pixcels, width, height, 3.5, key);
		brightness(src, width, height, -35, key);
		blackwhite(src, width, height, key);
		sobel(pixcels, width, height, src, key);
		overlay(pixcels, width, height, src, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:ヴィンテージフィルタ
	public Bitmap vintage() {
		// These braces are plain nested blocks that only group the assignments. Positions 0, 1 and
		// 2 go to tint as the red, green and blue limits.
		int[] RGB_MIN = new int[3];{
			RGB_MIN[0] = 30; RGB_MIN[1] = 40; RGB_MIN[2] = 30;
		}
		int[] RGB_MAX = new int[3]; {
			RGB_MAX[0] = 120; RGB_MAX[1] = 170; RGB_MAX[2] = 210;
		}

		try {
			// getPixels reads a width×height region at stride width, so the loaded overlay must be
			// at least as large as the photo.
			Bitmap src = Util.loadImage(context, R.drawable.dc_filter_overlay_01_m, width, height);
			int[] cover = new int[width * height];
			src.getPixels(cover, 0, width, 0, 0, width, height);
			// Recycling frees the overlay's pixels; only the cover copy is used from here on.
			src.recycle();
			tint(pixcels, width, height, RGB_MIN[0], RGB_MIN[1], RGB_MIN[2], RGB_MAX[0], RGB_MAX[1], RGB_MAX[2], key);
			contrast(pixcels, width, height, 0.75, key);
			bias(pixcels, width, height, 1, key);
			saturation(pixcels, width, height, 0.6, key);
			brightness(pixcels, width, height, 20, key);
			multiply(pixcels, width, height, cover, key);

			if (thumbnail){
				bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
			} else {
				bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
			}

		} catch (OutOfMemoryError err){
			Log.e(Tag, err.getMessage());
			throw new OutOfMemoryError();
		} catch (NullPointerException err){
			Log.e(Tag, err.getMessage());
			throw new NullPointerException();
		}

		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:ジオラマフィルタ
	public Bitmap diorama() {
		// The diorama native gets an untouched copy of the pixels as its src input, because the
		// main array changes as it runs.
		int[] src = new int[pixcels.length];
		System.arraycopy(pixcels, 0, src, 0, pixcels.length);

		diorama(pixcels, width, height, src, key);
		contrast(pixcels, width, height, 1.7, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:エメラルドフィルタ
	public Bitmap emerald() {
		// RGB_min, RGB_max
		int[] RGB_MIN = new int[3];{
			RGB_MIN[0] = 60; RGB_MIN[1] = 35; RGB_MIN[2] = 10;
		}
		int[] RGB_MAX = new int[3]; {
			RGB_MAX[0] = 170; RGB_MAX[1] = 140; RGB_MAX[2] = 160;
		}

		// The copy is desaturated with factor 0.0. blur then takes the copy as its pixels argument
		// and the unchanged main array as its src argument, and multiply blends the result into
		// the main array.
		int[] src = new int[pixcels.length];
		System.arraycopy(pixcels, 0, src, 0, pixcels.length);
		saturation(src, width, height, 0.0, key);

		blur(src, width, height, pixcels, key);
		multiply(pixcels, width, height, src, key);


		// Tinting, contrast 0.8 and brightness 10 act on the already multiplied image.
		tint(pixcels, width, height, RGB_MIN[0], RGB_MIN[1], RGB_MIN[2], RGB_MAX[0], RGB_MAX[1], RGB_MAX[2], key);
		contrast(pixcels, width, height, 0.8, key);
		brightness(pixcels, width, height, 10, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:モーニングフィルタ
	public Bitmap morning() {
		contrast(pixcels, width, height, 1.2, key);
		// After contrast 1.2, the blue channel gets factor 2.1 and the green channel gets factor
		// 1.3, in that order.
		modifyRGB(pixcels, width, height, MODE_RGB_BLUE, 2.1, key);
		modifyRGB(pixcels, width, height, MODE_RGB_GREEN, 1.3, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:レトロフィルタ
	public Bitmap retro() {
		// RGB_min, RGB_max
		int[] RGB_MIN = new int[3];{
			RGB_MIN[0] = 60; RGB_MIN[1] = 35; RGB_MIN[2] = 10;
		}
		int[] RGB_MAX = new int[3]; {
			RGB_MAX[0] = 170; RGB_MAX[1] = 170; RGB_MAX[2] = 230;
		}

		// As in vintage, the overlay must cover width×height or getPixels throws.
		Bitmap src = Util.loadImage(context, R.drawable.dc_filter_overlay_03, width, height);
		int[] cover = new int[width * height];
		src.getPixels(cover, 0, width, 0, 0, width, height);
		src.recycle();

		tint(pixcels, width, height, RGB_MIN[0], RGB_MIN[1], RGB_MIN[2], RGB_MAX[0], RGB_MAX[1], RGB_MAX[2], key);
		contrast(pixcels, width, height, 0.8, key);
		multiply(pixcels, width, height, cover, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:トルマリンフィルタ
	public Bitmap tourmaline() {
		// The overlay is read into cover and recycled before any pixel step runs.
		Bitmap src = Util.loadImage(context, R.drawable.dc_filter_overlay_04, width, height);

		int[] cover = new int[width * height];
		src.getPixels(cover, 0, width, 0, 0, width, height);
		src.recycle();

		contrast(pixcels, width, height, 1.3, key);
		saturation(pixcels, width, height, 0.7, key);
		modifyRGB(pixcels, width, height, MODE_RGB_RED, 1.11, key);
		multiply(pixcels, width, height, cover, key);
		// Posterize runs last, so the tones brought in by the overlay are quantized too.
		posterize(pixcels, width, height, 70, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//エフェクト処理:オパールフィルタ
	public Bitmap opal() {
		int[] RGB_MIN = new int[3];{
			RGB_MIN[0] = 20; RGB_MIN[1] = 35; RGB_MIN[2] = 10;
		}
		int[] RGB_MAX = new int[3]; {
			RGB_MAX[0] = 150; RGB_MAX[1] = 160; RGB_MAX[2] = 230;
		}
		// These values go to adjust in order as red 0.1, green 0.7 and blue 0.4.
		double[] CON = {0.1, 0.7, 0.4};
		int[] src = new int[pixcels.length];
		System.arraycopy(pixcels, 0, src, 0, pixcels.length);

		// Only the copy is tinted, and it later serves as the multiply layer over the separately
		// processed main array.
		tint(src, width, height, RGB_MIN[0], RGB_MIN[1], RGB_MIN[2], RGB_MAX[0], RGB_MAX[1], RGB_MAX[2], key);
		// Saturation 0.6 runs both before and after adjust, so it is applied twice.
		saturation(pixcels, width, height, 0.6, key);
		adjust(pixcels, width, height, CON[0], CON[1], CON[2], key);
		saturation(pixcels, width, height, 0.6, key);
		contrast(pixcels, width, height, 0.8, key);
		multiply(pixcels, width, height, src, key);
		modifyRGB(pixcels, width, height, MODE_RGB_BLUE, 1.5, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}

	//モノクロ
	public Bitmap mono() {
		int[] RGB_MIN = new int[3];{
			RGB_MIN[0] = 60; RGB_MIN[1] = 60; RGB_MIN[2] = 30;
		}
		int[] RGB_MAX = new int[3]; {
			RGB_MAX[0] = 210; RGB_MAX[1] = 210; RGB_MAX[2] = 210;
		}

		Bitmap src = Util.loadImage(context, R.drawable.dc_filter_overlay_02, width, height);
		int[] cover = new int[width * height];
		src.getPixels(cover, 0, width, 0, 0, width, height);
		src.recycle();
		// The image is turned to grayscale before tint, so the tint limits act on neutral grey,
		// and softLight with the overlay comes last.
		grayScale(pixcels, width, height, key);
		tint(pixcels, width, height, RGB_MIN[0], RGB_MIN[1], RGB_MIN[2], RGB_MAX[0], RGB_MAX[1], RGB_MAX[2], key);
		softLight(pixcels, width, height, cover, key);

		if(thumbnail) {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.RGB_565);
		} else {
			bitmap = Bitmap.createBitmap(pixcels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
		pixcels = null;
		return bitmap;
	}
}
