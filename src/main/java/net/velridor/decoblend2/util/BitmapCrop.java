/*
 * Finds the smallest rectangle holding every pixel whose alpha is above zero and cuts that part
 * out of the source bitmap, keeping its corner and size for the caller. getLeftTop, getWidth and
 * getHeight reflect the last crop call and hold null or 0 before the first.
 */
package net.velridor.decoblend2.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

public class BitmapCrop {
	private Bitmap srcBitmap;
	private PointF dstLeftTop;
	private PointF dstRightBottom;
	private int dstWidth;
	private int dstHeight;
	private int srcWidth;
	private int srcHeight;

	public BitmapCrop(Bitmap srcBitmap) {
		this.srcBitmap = srcBitmap;
		this.srcWidth = srcBitmap.getWidth();
		this.srcHeight = srcBitmap.getHeight();
	}

	public Bitmap crop() {
		Bitmap dstBitmap = null;
		// The corners start past the opposite edges so the first visible pixel sets both.
		this.dstLeftTop = new PointF(this.srcWidth, this.srcHeight);
		this.dstRightBottom = new PointF(0, 0);

		int[] pixels = new int[this.srcWidth * this.srcHeight];
		this.srcBitmap.getPixels(pixels, 0, this.srcWidth, 0, 0, this.srcWidth, this.srcHeight);
		for (int y = 0; y < this.srcHeight; y++) {
			for (int x = 0; x < this.srcWidth; x++) {
				int pixel = pixels[y * this.srcWidth + x];
				int alpha = Color.alpha(pixel);
				if (alpha > 0) {
					if (dstLeftTop.x >= x) {
						dstLeftTop.x = x;
					}
					if (dstRightBottom.x <= x) {
						dstRightBottom.x = x;
					}
					if (dstLeftTop.y >= y) {
						dstLeftTop.y = y;
					}
					if (dstRightBottom.y <= y) {
						dstRightBottom.y = y;
					}
				}
			}
		}
		// The corners are the outermost opaque pixels, both kept. Corners at x 2 and 5 give 4.
		dstWidth = (int) (dstRightBottom.x - dstLeftTop.x) + 1;
		dstHeight = (int) (dstRightBottom.y - dstLeftTop.y) + 1;

		// 画像サイズが1以上
		if (dstWidth > 0 && dstHeight > 0) {
			dstBitmap = Bitmap.createBitmap(srcBitmap, (int) dstLeftTop.x, (int) dstLeftTop.y, dstWidth, dstHeight);
		}

		return dstBitmap;
	}

	public PointF getLeftTop() {
		return dstLeftTop;
	}

	public int getWidth() {
		return dstWidth;
	}

	public int getHeight() {
		return dstHeight;
	}
}
