package net.velridor.decoblend2.util;

import android.graphics.PointF;

/**
 * A line through two points, in view coordinates (y points down).
 */
public class Line {

	private PointF mStart;
	private PointF mEnd;

	public Line(PointF start, PointF end) {
		mStart = new PointF(start.x, start.y);
		mEnd = new PointF(end.x, end.y);
	}

	/**
	 * Crossing point of the two lines taken as infinite lines. Parallel lines have none:
	 * the result then holds NaN or infinite values.
	 */
	public PointF getIntersectionPoint(Line line) {
		double dx1 = mEnd.x - mStart.x;
		double dy1 = mEnd.y - mStart.y;
		double dx2 = line.mEnd.x - line.mStart.x;
		double dy2 = line.mEnd.y - line.mStart.y;

		double d = dx1 * dy2 - dy1 * dx2;
		double t = ((line.mStart.x - mStart.x) * dy2 - (line.mStart.y - mStart.y) * dx2) / d;
		return new PointF((float) (mStart.x + t * dx1), (float) (mStart.y + t * dy1));
	}

	/**
	 * Signed angle in radians (-PI..PI) that turns this line's direction onto the other's.
	 * As y points down, a positive angle is clockwise on screen, the same way as
	 * Matrix.postRotate turns for positive degrees.
	 */
	public double getAngle(Line line) {
		double a1 = Math.atan2(mEnd.y - mStart.y, mEnd.x - mStart.x);
		double a2 = Math.atan2(line.mEnd.y - line.mStart.y, line.mEnd.x - line.mStart.x);
		double angle = a2 - a1;
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle < -Math.PI) {
			angle += 2 * Math.PI;
		}
		return angle;
	}
}
