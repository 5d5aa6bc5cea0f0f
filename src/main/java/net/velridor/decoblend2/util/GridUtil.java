/*
 * Turns per-frame tables of fractional cell corners into pixel polygons and paints a collage frame
 * onto a bitmap. getGridPoints scales a Const.gridPoints entry to a width and height, giving one
 * point list per cell. The createPath overloads and getRoundPath turn such a list into a closed
 * Path: straight, inset per side, or inset with rounded corners. drawOuterFrame strokes the
 * border, drawInnerFrame strokes each cell outline, and drawRoundInnerFrame fills the frame colour
 * and then clears the rounded cells built by getRoundPath. Every draw method paints into the
 * passed bitmap and returns that same object, so the bitmap must be mutable for Canvas to accept
 * it.
 */
package net.velridor.decoblend2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

import net.velridor.decoblend2.Const;
import net.velridor.decoblend2.ConstGrid;

public class GridUtil {

    /**
     * Entry k of the result holds the pixel corners of table row k+1, with points in the row's
     * order; row 0 of the frame's table is not read.
     */
    public static ArrayList<ArrayList<PointF>> getGridPoints(int frameId, int width, int height) {

        // フレームを形成するグリッドポイントを取得
        ArrayList<ArrayList<PointF>> gridPoints = new ArrayList<ArrayList<PointF>>();
		for(int i = 1; i < Const.gridPoints[frameId].length; i++) {

            float[] points = Const.gridPoints[frameId][i];
			ArrayList<PointF> arTmp = new ArrayList<PointF>();
            for(int j = 0; j < points.length; j++) {

                // Each row stores x,y pairs as fractions of the frame size, so j advances twice
                // per point. With width 1000 and height 800, the pair 0.25, 0.5 becomes (250,
                // 400).
                float tempX = points[j] * width;
                PointF temp = new PointF(tempX, points[++j] * height);
                arTmp.add(temp);
            }
            gridPoints.add(arTmp);
        }

        return gridPoints;
    }

    /**
     * Scale that makes an image of imageW x imageH cover a width x height cell. A photo that EXIF
     * turns a quarter (degrees 90 or 270) covers it turned.
     */
    public static float coverRatio(int width, int height, int imageW, int imageH, int degrees) {
        // Taking the larger of the two axis ratios makes both sides at least fill the cell. For a
        // 300x200 cell and a 600x800 image, degrees 0 gives max(0.5, 0.25) = 0.5, while degrees 90
        // compares against the swapped sides: max(300/800, 200/600) = 0.375.
        if (degrees == 90 || degrees == 270) {
            return Math.max((float) width / imageH, (float) height / imageW);
        }
        return Math.max((float) width / imageW, (float) height / imageH);
    }

    /**
     * Joins the points in list order with straight lines and closes back to the first; an empty
     * list gives an empty Path rather than failing.
     */
    public static Path createPath(ArrayList<PointF> points) {

        Path path = new Path();
        int len = points.size();
        if(len != 0) {

            PointF startP = points.get(0);
            path.moveTo(startP.x, startP.y);

            for(int i = 1; i < len; i++) {

                PointF tempP = points.get(i);
                path.lineTo(tempP.x, tempP.y);
            }
            path.close();
        }
        return path;
    }

    /**
     * When width and height match the bitmap, the rectangle lies exactly on the bitmap edge. A
     * stroke is centred on its path, so only the inner half of frameWidth shows: frameWidth 20
     * leaves a 10 pixel border.
     */
    public static Bitmap drawOuterFrame(Bitmap bitmap, int width, int height, int frameWidth, int frameColor) {

        // フレーム外枠の描画
        Canvas canvas = new Canvas(bitmap);
        Path outerPath = new Path();
        outerPath.moveTo(0, 0); // 左上
        outerPath.lineTo(width, 0);
        outerPath.lineTo(width, height);
        outerPath.lineTo(0, height);
        outerPath.close();

        Paint outerPaint = new Paint();
        outerPaint.setStrokeWidth(frameWidth);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setColor(frameColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setDither(true);
        canvas.drawPath(outerPath, outerPaint);
        canvas.save();
        return bitmap;
    }

    /**
     * Strokes each cell polygon in turn on the same canvas, so a shared edge between neighbours is
     * drawn twice in the same colour. The loop ends at the first empty point list.
     */
    public static Bitmap drawInnerFrame(Bitmap bitmap, ArrayList<ArrayList<PointF>> gridPoints, int frameWidth, int frameColor ) {

        // フレーム内枠の描画
        Canvas canvas = new Canvas(bitmap);
        for(ArrayList<PointF> points: gridPoints) {

            Path innerPath = new Path();
            int len = points.size();
            if(len == 0) {
                break;
            }

            float startX = points.get(0).x;
            float startY = points.get(0).y;
            innerPath.moveTo(startX, startY);
            for(int i = 1; i < points.size(); i++) {

                float tempX = points.get(i).x;
                float tempY = points.get(i).y;
                innerPath.lineTo(tempX, tempY);
            }
            innerPath.close();

            Paint innerPaint = new Paint();
            innerPaint.setColor(frameColor);
            innerPaint.setStrokeWidth(frameWidth);
            innerPaint.setStyle(Paint.Style.STROKE);
            innerPaint.setAntiAlias(true);
            innerPaint.setDither(true);
            canvas.drawPath(innerPath, innerPaint);
            canvas.save();
        }
        return bitmap;
    }

    /**
     * Works on a separate ARGB_8888 layer because CLEAR erases pixels to transparent; drawing it
     * straight on the bitmap would punch holes in the picture underneath. The layer is filled with
     * frameColor and every rounded cell shape is erased from it. The colour left between and
     * around the cells is then drawn over the bitmap at the origin, so canvasW and canvasH should
     * match the bitmap size.
     */
    public static Bitmap drawRoundInnerFrame(Bitmap bitmap, int canvasW, int canvasH, ArrayList<ArrayList<PointF>> gridPoints, int frameWidth, int frameColor, int roundCornerWidth) {

        // フレーム内枠の描画
        Canvas baseCanvas = new Canvas(bitmap);
        baseCanvas.save();
        Bitmap tmpBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawColor(frameColor);

        Path innerPath = new Path();
        // All cell shapes are collected into one Path so that a single draw call clears them.
        for(ArrayList<PointF> points : gridPoints) {
            Path path = getRoundPath(points, frameWidth, roundCornerWidth);
            innerPath.addPath(path);
        }

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeWidth(frameWidth/2);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawPath(innerPath, paint);

        canvas.save();
        baseCanvas.drawBitmap(tmpBitmap, 0.0f, 0.0f, null);
        baseCanvas.save();
        // The layer's pixels have already been drawn into the bitmap, so its memory is released
        // here instead of waiting for garbage collection.
        tmpBitmap.recycle();
        return bitmap;
    }

    /**
     * Builds a cell polygon from the first four points, moved inward; the offset signs treat them
     * as top-left, top-right, bottom-right and bottom-left. The row
     * ConstGrid.gridPointsSelecting[frameId][childId] flags the top, right, bottom and left sides
     * in indexes 0 to 3. With flags of 0 or 1, a side flagged 1 moves in by the full width and a
     * side flagged 0 by width/2, so two cells sharing a 0-flagged edge leave a gap of about width
     * between them.
     */
    public static Path createPath(ArrayList<PointF> points, int frameId, int childId, int width) {

        int[] faceOuter = ConstGrid.gridPointsSelecting[frameId][childId];
        // Integer division: width 21 gives halfWidth 10.
        int halfWidth = width/2;
        Path path = new Path();
        int len = points.size();
        if(len != 0) {
            PointF startP = points.get(0);

            // At the top-left corner, faceOuter[3] picks the x inset and faceOuter[0] the y inset.
            // With width 20, left flag 1 and top flag 0, the point (100, 100) moves to (120, 110).
            if(faceOuter[3] == 1 && faceOuter[0] == 1) {
                path.moveTo(startP.x + width, startP.y + width);
            }else if(faceOuter[3] == 1 && faceOuter[0] == 0) {
                path.moveTo(startP.x + width, startP.y + halfWidth);
            }else if(faceOuter[3] == 0 && faceOuter[0] == 1) {
                path.moveTo(startP.x + halfWidth, startP.y + width);
            }else{
                path.moveTo(startP.x + halfWidth, startP.y + halfWidth);
            }

            // Each later corner follows the same rule with the two sides that meet there,
            // subtracting wherever the inside lies toward smaller x or y. A non-empty list with
            // fewer than four points makes get throw.
            PointF tempP = points.get(1);
            if(faceOuter[0] == 1 && faceOuter[1] == 1) {
                path.lineTo(tempP.x - width, tempP.y + width);
            }else if((faceOuter[0] == 1 && faceOuter[1] == 0)) {
                path.lineTo(tempP.x - halfWidth, tempP.y + width);
            }else if(faceOuter[0] == 0 && faceOuter[1] == 1) {
                path.lineTo(tempP.x - width, tempP.y + halfWidth);
            }else{
                path.lineTo(tempP.x - halfWidth, tempP.y + halfWidth);
            }

            tempP = points.get(2);
            if(faceOuter[1] == 1 && faceOuter[2] == 1) {
                path.lineTo(tempP.x - width, tempP.y - width);
            }else if((faceOuter[1] == 1 && faceOuter[2] == 0)) {
                path.lineTo(tempP.x - width, tempP.y - halfWidth);
            }else if(faceOuter[1] == 0 && faceOuter[2] == 1) {
                path.lineTo(tempP.x - halfWidth, tempP.y - width);
            }else{
                path.lineTo(tempP.x - halfWidth, tempP.y - halfWidth);
            }

            tempP = points.get(3);
            if(faceOuter[2] == 1 && faceOuter[3] == 1) {
                path.lineTo(tempP.x + width, tempP.y - width);
            }else if((faceOuter[2] == 1 && faceOuter[3] == 0)) {
                path.lineTo(tempP.x + halfWidth, tempP.y - width);
            }else if(faceOuter[2] == 0 && faceOuter[3] == 1) {
                path.lineTo(tempP.x + width, tempP.y - halfWidth);
            }else{
                path.lineTo(tempP.x + halfWidth, tempP.y - halfWidth);
            }

            path.close();
        }
        return path;
    }

    /**
     * Rounds the corners of a cell of four or five points. The points move inward by frameWidth/2,
     * and each edge is shortened by roundCornerWidth at both ends. Straight lines join the
     * shortened ends, and each corner becomes a quadratic curve with the moved corner as its
     * control point. Each shortened end is where the edge crosses a helper line: vertical for the
     * top and bottom edges, horizontal for the sides. The cut is therefore measured along x or y,
     * not along the length of a slanted edge.
     */
    public static Path getRoundPath(ArrayList<PointF> points, int frameWidth, int roundCornerWidth) {

        Path tmpPath = new Path();

        ArrayList<PointF> newPoints = new ArrayList<PointF>();

        PointF point1 = new PointF(points.get(0).x + frameWidth/2, points.get(0).y + frameWidth/2);
        PointF point2 = new PointF(points.get(1).x - frameWidth/2, points.get(1).y + frameWidth/2);
        PointF point3 = new PointF(points.get(2).x - frameWidth/2, points.get(2).y - frameWidth/2);
        PointF point4 = new PointF(points.get(3).x + frameWidth/2, points.get(3).y - frameWidth/2);
        PointF point5 = null;

        // With five points, the fourth is moved only upward and keeps its x, while the fifth takes
        // the bottom-left inset; the shape then gets five rounded corners.
        if(points.size() == 5) {
            point4 = new PointF(points.get(3).x, points.get(3).y - frameWidth/2);
            point5 = new PointF(points.get(4).x + frameWidth/2, points.get(4).y - frameWidth/2);
        }

        Line line = new Line(point1, point2);
        // The helper endpoints sit 200 above and below, making a vertical line at x = point1.x +
        // roundCornerWidth. Example: with frameWidth 10 and roundCornerWidth 30, a top-left of (0,
        // 0) and a top-right of (200, 0) give point1 (5, 5) and point2 (195, 5), with cuts at (35,
        // 5) and (165, 5).
        PointF tmpPoint1 = new PointF(point1.x + roundCornerWidth, point1.y - 200);
        PointF tmpPoint2 = new PointF(point1.x + roundCornerWidth, point1.y + 200);
        Line tmpLine = new Line(tmpPoint1, tmpPoint2);
        PointF crossPoint = line.getIntersectionPoint(tmpLine);
        newPoints.add(crossPoint);
        tmpPath.moveTo(crossPoint.x, crossPoint.y);

        PointF tmpPoint11 = new PointF(point2.x - roundCornerWidth, point2.y - 200);
        PointF tmpPoint21 = new PointF(point2.x - roundCornerWidth, point2.y + 200);
        Line tmpLine1 = new Line(tmpPoint11, tmpPoint21);
        crossPoint = line.getIntersectionPoint(tmpLine1);
        newPoints.add(crossPoint);
        tmpPath.lineTo(crossPoint.x, crossPoint.y);

        Line line1 = new Line(point2, point3);
        PointF tmpPoint12 = new PointF(point2.x - 200, point2.y + roundCornerWidth);
        PointF tmpPoint22 = new PointF(point2.x + 200, point2.y + roundCornerWidth);
        Line tmpLine2 = new Line(tmpPoint12, tmpPoint22);
        crossPoint = line1.getIntersectionPoint(tmpLine2);
        newPoints.add(crossPoint);
        // Continuing the example with a bottom-right of (200, 200), point3 is (195, 195). The
        // right edge is cut at y = 35, and the curve runs from (165, 5) around control point (195,
        // 5) to (195, 35).
        tmpPath.quadTo(point2.x, point2.y, crossPoint.x, crossPoint.y);

        PointF tmpPoint13 = new PointF(point3.x - 200, point3.y - roundCornerWidth);
        PointF tmpPoint23 = new PointF(point3.x + 200, point3.y - roundCornerWidth);
        Line tmpLine3 = new Line(tmpPoint13, tmpPoint23);
        crossPoint = line1.getIntersectionPoint(tmpLine3);
        newPoints.add(crossPoint);
        tmpPath.lineTo(crossPoint.x, crossPoint.y);

        Line line2 = new Line(point3, point4);
        PointF tmpPoint14 = new PointF(point3.x - roundCornerWidth, point3.y - 200);
        PointF tmpPoint24 = new PointF(point3.x - roundCornerWidth, point3.y + 200);
        Line tmpLine4 = new Line(tmpPoint14, tmpPoint24);
        crossPoint = line2.getIntersectionPoint(tmpLine4);
        newPoints.add(crossPoint);
        tmpPath.quadTo(point3.x, point3.y, crossPoint.x, crossPoint.y);

        PointF tmpPoint15 = new PointF(point4.x + roundCornerWidth, point4.y - 200);
        PointF tmpPoint25 = new PointF(point4.x + roundCornerWidth, point4.y + 200);
        Line tmpLine5 = new Line(tmpPoint15, tmpPoint25);
        crossPoint = line2.getIntersectionPoint(tmpLine5);
        newPoints.add(crossPoint);
        tmpPath.lineTo(crossPoint.x, crossPoint.y);

        // The last edges depend on the point count: four points close through point4 to point1,
        // and five go through point4 and point5 before returning to point1.
        if(point5 == null) {
            Line line3 = new Line(point4, point1);
            PointF tmpPoint16 = new PointF(point4.x - 200, point4.y - roundCornerWidth);
            PointF tmpPoint26 = new PointF(point4.x + 200, point4.y - roundCornerWidth);
            Line tmpLine6 = new Line(tmpPoint16, tmpPoint26);
            crossPoint = line3.getIntersectionPoint(tmpLine6);
            newPoints.add(crossPoint);
            tmpPath.quadTo(point4.x, point4.y, crossPoint.x, crossPoint.y);

            PointF tmpPoint17 = new PointF(point1.x - 200, point1.y + roundCornerWidth);
            PointF tmpPoint27 = new PointF(point1.x + 200, point1.y + roundCornerWidth);
            Line tmpLine7 = new Line(tmpPoint17, tmpPoint27);
            crossPoint = line3.getIntersectionPoint(tmpLine7);
            newPoints.add(crossPoint);
            tmpPath.lineTo(crossPoint.x, crossPoint.y);
        } else {

            Line line3 = new Line(point4, point5);
            PointF tmpPoint16 = new PointF(point4.x - roundCornerWidth, point4.y - 200);
            PointF tmpPoint26 = new PointF(point4.x - roundCornerWidth, point4.y + 200);
            Line tmpLine6 = new Line(tmpPoint16, tmpPoint26);
            crossPoint = line3.getIntersectionPoint(tmpLine6);
            newPoints.add(crossPoint);
            tmpPath.quadTo(point4.x, point4.y, crossPoint.x, crossPoint.y);

            PointF tmpPoint17 = new PointF(point5.x + roundCornerWidth, point5.y - 200);
            PointF tmpPoint27 = new PointF(point5.x + roundCornerWidth, point5.y + 200);
            Line tmpLine7 = new Line(tmpPoint17, tmpPoint27);
            crossPoint = line3.getIntersectionPoint(tmpLine7);
            newPoints.add(crossPoint);
            tmpPath.lineTo(crossPoint.x, crossPoint.y);

            Line line4 = new Line(point5, point1);
            PointF tmpPoint18 = new PointF(point5.x - 200, point5.y - roundCornerWidth);
            PointF tmpPoint28 = new PointF(point5.x + 200, point5.y - roundCornerWidth);
            Line tmpLine8 = new Line(tmpPoint18, tmpPoint28);
            crossPoint = line4.getIntersectionPoint(tmpLine8);
            newPoints.add(crossPoint);
            tmpPath.quadTo(point5.x, point5.y, crossPoint.x, crossPoint.y);

            PointF tmpPoint19 = new PointF(point1.x - 200, point1.y + roundCornerWidth);
            PointF tmpPoint29 = new PointF(point1.x + 200, point1.y + roundCornerWidth);
            Line tmpLine9 = new Line(tmpPoint19, tmpPoint29);
            crossPoint = line4.getIntersectionPoint(tmpLine9);
            newPoints.add(crossPoint);
            tmpPath.lineTo(crossPoint.x, crossPoint.y);
        }
        // The final corner curves around point1 back to the first cut, which is why that cut was
        // kept in newPoints.
        crossPoint = newPoints.get(0);
        tmpPath.quadTo(point1.x, point1.y, crossPoint.x, crossPoint.y);
        tmpPath.close();
        return tmpPath;
    }

}
