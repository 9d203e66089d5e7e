/*
 * Draws and edits a photo described by PhotoInfo through its Android Matrix. draw renders the
 * scaled bitmap through the matrix. hitTest maps a screen point back into photo space and tests it
 * against the photo's polygon. translate, scale and rotate post-apply gesture transforms to the
 * matrix that getMatrix returns and update the stored offset. scale and rotate set that offset to
 * the photo's centre mapped through the new matrix, while translate shifts it by the drag delta.
 */
package com.sylaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.sylaren.data.PhotoInfo;
import com.sylaren.math.Point;

public class PhotoAction {
	public static void draw(Context context, PhotoInfo info, Canvas canvas, float resolution) {
		Log.d("SylaRen", "PhotoAction class: draw: called");
		Bitmap photo = info.getPhoto(context);
		// The bitmap is first resized to 300×225 times resolution (resolution 2 gives 600×450) and
		// then placed by the matrix; a new scaled bitmap is made on each draw.
		Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, (int) (300.0F * resolution), (int) (225.0F * resolution), false);
		
		canvas.drawBitmap(scaledPhoto, info.getMatrix(), new Paint());
		
		Log.d("SylaRen", "PhotoAction class: draw: end");
	}
	
	public static boolean hitTest(Context context, PhotoInfo info, Point point) {
		Matrix inversedMatrix = new Matrix();
		float[] fromPoints = { point.x, point.y };
		float[] toPoints = new float[2];
		// Inverting the matrix takes the touch into the photo's own frame, so the polygon test
		// holds under any scale or rotation. If the matrix cannot be inverted, invert returns
		// false and the identity is used.
		info.getMatrix().invert(inversedMatrix);
		inversedMatrix.mapPoints(toPoints, fromPoints);
		return info.getPolygon().contains(new Point(toPoints[0], toPoints[1]));
	}
	
	public static void translate(PhotoInfo info, Point point1, Point point2) {
		Matrix matrix = info.getMatrix();
		
		float[] matrixObj = new float[9];
		matrix.getValues(matrixObj);

		// Offset and matrix move by the same delta: a drag from (10,10) to (15,8) adds (5,-2).
		info.setOffsetX(info.getOffsetX() + (point2.x - point1.x));
		info.setOffsetY(info.getOffsetY() + (point2.y - point1.y));
		matrix.postTranslate(point2.x - point1.x, point2.y - point1.y);
		
		info.setMatrix(matrix);
	}
	
	/**
	 * The factor is the new finger distance over the old (the halving cancels): fingers 100 apart
	 * moving to 150 apart give 1.5. Scaling is about the old midpoint.
	 */
	public static void scale(PhotoInfo info, float resolution, Point point1, Point point2, Point point3, Point point4) {
		float a = point1.distance(point2) / 2;
		float b = point3.distance(point4) / 2;
		float currentScale = b / a;
		
		Point midPoint = point1.midPoint(point2);
		Matrix matrix = info.getMatrix();
		Matrix copiedMatrixObj = new Matrix();
		
		float[] matrixObj = new float[9];
		// Snapshot of the matrix before scaling, kept so a rejected scale can be undone.
		matrix.getValues(matrixObj);
		copiedMatrixObj.setValues(matrixObj);
		
		Matrix inversedMatrix = new Matrix();
		float[] fromPoints = { midPoint.x, midPoint.y };
		float[] toPoints = new float[2];
		info.getMatrix().invert(inversedMatrix);
		inversedMatrix.mapPoints(toPoints, fromPoints);

		matrix.postScale(currentScale, currentScale, midPoint.x, midPoint.y);
		float diagonalSize = info.getDiagonalSize();
		// undo the scaling when the photo would become too small or too large
		if (diagonalSize <= 200.0F * resolution || diagonalSize >= 500.0F * resolution) {
			// Restores the snapshot, leaving the matrix as before the gesture. Both limits also
			// reject when reached exactly: at resolution 1, a diagonal of exactly 200 reverts.
			matrix.setValues(matrixObj);
		} else {
			float[] src = { info.getWidth() / 2, info.getHeight() / 2 };
			matrix.mapPoints(src);
			info.setOffsetX(src[0]);
			info.setOffsetY(src[1]);
		}
	}
	
	public static void rotate(PhotoInfo info, Point point1, Point point2, Point point3, Point point4) {
		Point midPoint = point1.midPoint(point2);
		Point vector1 = new Point(point3.x - midPoint.x, point3.y - midPoint.y);
		Point vector2 = new Point(point4.x - midPoint.x, point4.y - midPoint.y);
		// The angle is how far the direction from the midpoint turned between point3 and point4.
		// For example, vector1 (1,0) and vector2 (0,1) give π/2, so 90 degrees. Unlike scale, no
		// range is enforced.
		double radian = Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x);
		double degree = 180 * radian / Math.PI;
		Matrix matrix = info.getMatrix();

		Matrix inversedMatrix = new Matrix();
		float[] fromPoints = { midPoint.x, midPoint.y };
		float[] toPoints = new float[2];
		info.getMatrix().invert(inversedMatrix);
		inversedMatrix.mapPoints(toPoints, fromPoints);
		
		float[] matrixObj = new float[9];
		matrix.getValues(matrixObj);
    	
		matrix.postRotate((float) degree, midPoint.x, midPoint.y);
		float[] src = { info.getWidth() / 2, info.getHeight() / 2 };
		matrix.mapPoints(src);
		info.setOffsetX(src[0]);
		info.setOffsetY(src[1]);
	}
}
