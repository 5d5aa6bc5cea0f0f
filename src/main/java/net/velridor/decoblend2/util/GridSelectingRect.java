/*
 * Draws the selection outline of one grid cell onto its own translucent bitmap, edge by edge, with
 * a thickness set per edge. The constructor looks up the cell's edge flags in
 * ConstGrid.gridPointsSelecting by background and cell index, then calls init. init strokes each
 * side between consecutive points and closes back to the first.
 */
package net.velridor.decoblend2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

import net.velridor.decoblend2.ConstGrid;

public class GridSelectingRect {
	private Bitmap bitmap = null;
	private Canvas canvas = null;
	private int frameWidth = 0;
	private int selectingFrameWidth = 0;
	private int color = 0;
	private int faceOuter[] = null;

	public GridSelectingRect(int width, int height, ArrayList<PointF> points, int backgroundIndex, int index, int frameWidth, int selectingFrameWidth, int color) {
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		this.canvas = new Canvas(bitmap);
		this.frameWidth = frameWidth;
		this.selectingFrameWidth = selectingFrameWidth;
		this.color = color;
		this.faceOuter = ConstGrid.gridPointsSelecting[backgroundIndex][index];
		init(points, faceOuter, color);
	}

	// 角丸以外の矩形で選択枠を実装
	public void init(ArrayList<PointF> points, int[] faceOuter, int color) {
		// An edge with a nonzero flag gets the frame width added on both sides, other edges on one
		// side only; with selectingFrameWidth 4 and frameWidth 6 that is 16 against 10. A stroke
		// is centred on its line, so each extra pixel spreads half each way.
		int drawWidth = this.selectingFrameWidth + this.frameWidth * 2;
		int drawEdgeWidth = this.selectingFrameWidth + this.frameWidth;

		Paint paint;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// Set after setColor, so it replaces the color's own alpha.
		paint.setAlpha(200);
		paint.setAntiAlias(true);
		paint.setDither(true);

		Path path = null;
		path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		path.lineTo(points.get(1).x, points.get(1).y);
		path.close();
		if (faceOuter[0] == 0) {
			paint.setStrokeWidth(drawEdgeWidth);
		} else {
			paint.setStrokeWidth(drawWidth);
		}
		canvas.drawPath(path, paint);

		path = new Path();
		path.moveTo(points.get(1).x, points.get(1).y);
		path.lineTo(points.get(2).x, points.get(2).y);
		path.close();
		if (faceOuter[1] == 0) {
			paint.setStrokeWidth(drawEdgeWidth);
		} else {
			paint.setStrokeWidth(drawWidth);
		}
		canvas.drawPath(path, paint);

		path = new Path();
		path.moveTo(points.get(2).x, points.get(2).y);
		path.lineTo(points.get(3).x, points.get(3).y);
		path.close();
		if (faceOuter[2] == 0) {
			paint.setStrokeWidth(drawEdgeWidth);
		} else {
			paint.setStrokeWidth(drawWidth);
		}
		canvas.drawPath(path, paint);

		// 5角形
		if (points.size() >= 5) {
			path = new Path();
			path.moveTo(points.get(3).x, points.get(3).y);
			path.lineTo(points.get(4).x, points.get(4).y);
			path.close();
			if (faceOuter[3] == 0) {
				paint.setStrokeWidth(drawEdgeWidth);
			} else {
				paint.setStrokeWidth(drawWidth);
			}
			canvas.drawPath(path, paint);

			path = new Path();
			path.moveTo(points.get(4).x, points.get(4).y);
			path.lineTo(points.get(0).x, points.get(0).y);
			path.close();
			if (faceOuter[4] == 0) {
				paint.setStrokeWidth(drawEdgeWidth);
			} else {
				paint.setStrokeWidth(drawWidth);
			}
			canvas.drawPath(path, paint);
		}
		// 4角形
		else {
			path = new Path();
			path.moveTo(points.get(3).x, points.get(3).y);
			path.lineTo(points.get(0).x, points.get(0).y);
			path.close();
			if (faceOuter[3] == 0) {
				paint.setStrokeWidth(drawEdgeWidth);
			} else {
				paint.setStrokeWidth(drawWidth);
			}
			canvas.drawPath(path, paint);
		}
		canvas.save();
	}

	public Canvas getCanvas() {
		return this.canvas;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
