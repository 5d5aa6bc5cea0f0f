/*
 * Draws a rounded selection outline for a grid cell onto its own translucent ARGB_4444 bitmap. It
 * uses the path GridUtil.getRoundPath builds from the points, frame width and corner size.
 */
package net.velridor.decoblend2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class GridSelectingRound {
	private Bitmap bitmap = null;
	private Canvas canvas = null;

	public GridSelectingRound(int width, int height, ArrayList<PointF> points, int frameWidth, int roundCornerWidth, int selectingFrameWidth, int color) {
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		this.canvas = new Canvas(bitmap);
		Path roundPath = GridUtil.getRoundPath(points, frameWidth, roundCornerWidth);

		Paint paint;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setAlpha(200);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// One uniform stroke covers the whole outline, unlike the per-edge widths of the
		// rectangular version.
		paint.setStrokeWidth(selectingFrameWidth);

		canvas.drawPath(roundPath, paint);
		canvas.save();
	}

	public Canvas getCanvas() {
		return this.canvas;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
