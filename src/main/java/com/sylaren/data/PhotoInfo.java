/*
 * Holds one photo placed on a canvas: its text, file paths, position, size, border width and a
 * transformation matrix mapping its local rectangle to canvas coordinates. A setup method, guarded
 * by mHasSetup so that only the first call acts, decodes the image file, frames it, and folds a
 * shrink-and-centre step into the matrix. The draw method re-decodes and frames the file on each
 * call unless a framed bitmap is held. hitTest and the polygon methods relate canvas points to the
 * local rectangle through the matrix. convertToJson changes the matrix to export its values and
 * then restores it, and drawEnlarged paints a large view with optional title and description.
 */
package com.sylaren.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.sylaren.android.R;
import com.sylaren.math.Point;
import com.sylaren.math.Polygon;
import com.sylaren.utils.ImageManupulator;

@SuppressWarnings("unused")
public class PhotoInfo {
	
	// Entry
	private String mTitle;
	private String mDescription;
	private int mIndex;
	
	// Thumbnail
	private String mThumbnailURL = "";
	private String mThumbnailPath = "";

	// Image
	
	private String mImagePath = "";
	private Bitmap mOriginalBitmap;
	/**
	 * When non-null, draw paints this bitmap through the matrix instead of decoding the image
	 * path.
	 */
	private Bitmap mFramedBitmap;

	// Geometry
	private float scaleX, scaleY;
	/**
	 * Maps the local rectangle (mX, mY, mWidth, mHeight) to canvas coordinates; draw, hitTest, the
	 * polygon methods and convertToJson all read it, and the setup methods and convertToJson
	 * change it in place.
	 */
	private Matrix mMatrix;
	private Matrix mTemporaryMatrix;
	/**
	 * Local rectangle of the photo before the matrix is applied; the setup methods reset it to the
	 * origin and the framed bitmap's pixel size.
	 */
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	/**
	 * Translation recorded by the setup methods after it was multiplied by their scale;
	 * convertToJson divides by the scale again to recover it.
	 */
	private float mTx;
	private float mTy;

	// Url
	private String mUrl;
	
	// Others
	private int mBorder;
	private boolean mSelected;
	/**
	 * Shared by both setup methods, so whichever runs first is the only one that changes the
	 * matrix.
	 */
	private boolean mHasSetup;
	
	private String mCanvasTitle = "";
	private String mCanvasDescription = "";
	
	private boolean mIsLoaded = false;
	
	/**
	 * Default size is 300x225 plus the 8-pixel border, giving 308x233, with an identity matrix.
	 */
	public PhotoInfo() {
		mBorder = 8;
		mWidth = 300 + mBorder; mHeight = 225 + mBorder;
		mX = 0; mY = 0;
		mSelected = false; mHasSetup = false;
		mTitle = ""; mDescription = "";
		
		mMatrix = new Matrix();
	}
	
	public void setThumbnailURL(String value) {
		mThumbnailURL = value;
	}
	
	public String getThumbnailURL() {
		return mThumbnailURL;
	}
	
	public void setThumbnailPath(String value) {
		mThumbnailPath = value;
	}
	
	public String getThumbnailPath() {
		return mThumbnailPath;
	}
	
	public void setImagePath(String value) {
		mImagePath = value;
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	public void setCanvasTitle(String value) {
		mCanvasTitle = value;
	}
	
	public String getCanvasTitle() {
		return mCanvasTitle;
	}
	
	public void setCanvasDescription(String value) {
		mCanvasDescription = value;
	}
	
	public String getCanvasDescription() {
		return mCanvasDescription;
	}
 	
	public void setSelected(boolean selected) {
		mSelected = selected;
	}
	
	public boolean getSelected() {
		return mSelected;
	}
 	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setX(float x) {
		mX = x;
	}
	
	public float getX() {
		return mX;
	}
	
	public void setY(float y) {
		mY = y;
	}
	
	public float getY() {
		return mY;
	}
	
	public void setWidth(float width) {
		mWidth = width;
	}
	
	public float getWidth() {
		return mWidth;
	}
	
	public void setHeight(float height) {
		mHeight = height;
	}
	
	public float getHeight() {
		return mHeight;
	}
	
	public void setBorder(int border) {
		mBorder = border;
	}
	
	/**
	 * Returns the int border widened to float.
	 */
	public float getBorder() {
		return mBorder;
	}
	
	/**
	 * Stores the given object itself, so the caller's matrix is the one later changed by setup and
	 * convertToJson.
	 */
	public void setMatrix(Matrix m) {
		mMatrix = m;
	}
	
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	public void setTemporaryMatrix(Matrix m) {
		mTemporaryMatrix = m;
	}
	
	public Matrix getTemporaryMatrix() {
		return mTemporaryMatrix;
	}
	
	public void setOffsetX(float value) {
		mTx = value;
	}
	
	public float getOffsetX() {
		return mTx;
	}
	
	public void setOffsetY(float value) {
		mTy = value;
	}
	
	public float getOffsetY() {
		return mTy;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mOriginalBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mOriginalBitmap;
	}
	
	/**
	 * Overload that acts as the setter for the loaded flag.
	 */
	public void isLoaded(boolean value) {
		mIsLoaded = value;
	}
	
	public boolean isLoaded() {
		return mIsLoaded;
	}
	
	public void setIndex(int value) {
		mIndex = value;
	}
	
	public int getIndex() {
		return mIndex;
	}
	/**
	 * Corners are listed top-left, top-right, bottom-right, bottom-left so the polygon's edges go
	 * around the rectangle instead of crossing it.
	 */
	public Polygon getPolygon()
	{
		Point p1 = new Point(mX, mY);
		Point p2 = new Point(mX + mWidth, mY);
		Point p3 = new Point(mX, mY + mHeight);
		Point p4 = new Point(mX + mWidth, mY + mHeight);
		Point[] objPoints = { p1, p2, p4, p3 };

		return new Polygon(objPoints);
	}

	/**
	 * Maps each corner through the matrix on its own, giving the photo's outline in canvas
	 * coordinates.
	 */
	public Polygon getPolygonAppliedMatrix() {
		Point p1 = new Point(mX, mY);
		Point p2 = new Point(mX + mWidth, mY);
		Point p3 = new Point(mX, mY + mHeight);
		Point p4 = new Point(mX + mWidth, mY + mHeight);

		float[] beforeP1 = {p1.x, p1.y};
		float[] beforeP2 = {p2.x, p2.y};
		float[] beforeP3 = {p3.x, p3.y};
		float[] beforeP4 = {p4.x, p4.y};

		getMatrix().mapPoints(beforeP1);
		getMatrix().mapPoints(beforeP2);
		getMatrix().mapPoints(beforeP3);
		getMatrix().mapPoints(beforeP4);

		p1 = new Point(beforeP1[0], beforeP1[1]);
		p2 = new Point(beforeP2[0], beforeP2[1]);
		// p3 and p4 are swapped on rebuild so the result keeps getPolygon's winding order.
		p3 = new Point(beforeP4[0], beforeP4[1]);
		p4 = new Point(beforeP3[0], beforeP3[1]);

		Point[] objPoints = { p1, p2, p3, p4 };
		return new Polygon(objPoints);
	}
	
	/**
	 * Ignores this photo's paths and always decodes the same drawable resource.
	 */
	public Bitmap getPhoto(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.test2);
	}
	
	public void draw(Context context, Canvas canvas, float scale) {
		Log.d("SylaRen", "PhotoAction class: draw: called");
		
		// When the path is empty and no framed bitmap is held, nothing is drawn.
		if (getImagePath().equals("") || mFramedBitmap != null) {
			if (mFramedBitmap != null) {
				Log.d("SylaRen", "From bitmap");

				canvas.drawBitmap(mFramedBitmap, getMatrix(), new Paint());
		    }	
		} else {
			// setPath
			Log.d("SylaRen", "From path");
			// Decodes the full file and frames it on every call, drawing the result through the
			// matrix.
			Bitmap pfile =  BitmapFactory.decodeFile(getImagePath());
			Bitmap framedBitmap = generateFramedPhoto(pfile, scale);
			if (framedBitmap != null) {
				canvas.drawBitmap(framedBitmap,  getMatrix(), new Paint());
				framedBitmap.recycle();
			}
			// The source can be recycled once framing is done, because generateFramedPhoto drew it
			// into a separate output bitmap.
			pfile.recycle();
		}
		
		Log.d("SylaRen", "PhotoAction class: draw: end");
	}

	/**
	 * Maps the canvas point back through the inverse matrix and tests it against the untransformed
	 * rectangle. If the matrix is not invertible, invert returns false and tempMatrix stays
	 * identity, so the raw point is tested.
	 */
	public boolean hitTest(Context context, Point newPoint) {
		Matrix tempMatrix = new Matrix();
		float[] before = {newPoint.x, newPoint.y};
		float[] after = new float[2];

		getMatrix().invert(tempMatrix);
		tempMatrix.mapPoints(after, before);

		return getPolygon().contains(new Point(after[0], after[1]));
	}
	
	/**
	 * Pads the bitmap by border times scale on each side, rounded, and fills it white before
	 * drawing the photo inset. For example, a 400x300 bitmap with border 8 at scale 1 gives a
	 * 416x316 output with the photo at (8, 8).
	 */
	public Bitmap generateFramedPhoto(Bitmap bitmap, float scale) {
		Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth() + Math.round(mBorder * scale * 2),
				bitmap.getHeight() + Math.round(mBorder * scale * 2),
				bitmap.getConfig());
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		canvas.drawRect(0, 0, bitmap.getWidth() + mBorder * scale * 2.0f,
				bitmap.getHeight() + mBorder * scale * 2.0f, paint);
		canvas.drawBitmap(bitmap, mBorder * scale, mBorder * scale, paint);

		return output;
	}
	
	/**
	 * Runs only once and only with an image path set. It frames the file, asks ImageManupulator
	 * for a copy fitted to a square of (220 - 2*border) * scale, that is 204 * scale with border
	 * 8, and makes the local rectangle cover the framed bitmap.
	 */
	public void setupForPreview(Context context, float scale) {

		if (mHasSetup == false) {
			mHasSetup = true;

			Matrix matrix = getMatrix();
			
			if (!getImagePath().equals("")) { // From setPath
				
				float divideCoefficient = 1.0f;
				if (scale < 1.0f) {
					divideCoefficient = 1.0f;
				}
				
				Bitmap pfile =  BitmapFactory.decodeFile(getImagePath());
				// The frame is built at coefficient 1.0, so the border is mBorder pixels, 8 by
				// default.
				Bitmap framedBitmap = generateFramedPhoto(pfile, divideCoefficient);
				Bitmap pictureBitmap = ImageManupulator.ResizeImage(
						framedBitmap, (220.0f - mBorder * 2) * scale,
						(220.0f - mBorder * 2) * scale);

				mX = 0;
				mY = 0;

				mWidth = framedBitmap.getWidth();
				mHeight = framedBitmap.getHeight();

				// If a 416x316 frame comes back as 204x155, the scale is about 0.49 on each axis
				// and the shift is (-102, -77.5).
				Matrix tempMatrix = new Matrix();
				// This maps framed-bitmap coordinates down to the resized picture size and shifts
				// them up and left by half of the picture size, which centres the photo on the
				// matrix origin.
				float[] baseValues = { (float) pictureBitmap.getWidth() / framedBitmap.getWidth(), 0f, (-1.0f * pictureBitmap.getWidth()) / 2, 0f, (float) pictureBitmap.getHeight() / framedBitmap.getHeight(), (-1.0f * pictureBitmap.getHeight()) / 2, 0f, 0f, 1f };
				tempMatrix.setValues(baseValues);

				float[] nowValues = new float[9];
				matrix.getValues(nowValues);

				// Rescales the existing translation to the current display scale; a tx of 100 at
				// scale 2 becomes 200.
				nowValues[2] *= scale;
				nowValues[5] *= scale;

				matrix.setValues(nowValues);
				
				// preConcat makes the shrink-and-centre step act on local points before the
				// existing matrix.
				matrix.preConcat(tempMatrix);

				mTx = nowValues[2];
				mTy = nowValues[5];
				
				// recycle bitmaps
				pictureBitmap.recycle();
				framedBitmap.recycle();
				pfile.recycle();
			}
		}
		
	}
	
	/**
	 * Same steps as setupForPreview, but it also records the framed-to-resized ratios that
	 * convertToJson uses to undo the shrink.
	 */
	public void setupForArrangement(Context context, float scale) {

		if (mHasSetup == false) {
			mHasSetup = true;

			Matrix matrix = getMatrix();
			
			if (!getImagePath().equals("")) { // From setPath
				
				float divideCoefficient = 1.0f;
				if (scale < 1.0f) {
					divideCoefficient = 1.0f;
				}
				
				Bitmap pfile =  BitmapFactory.decodeFile(getImagePath());
				Bitmap framedBitmap = generateFramedPhoto(pfile, divideCoefficient);
				Bitmap pictureBitmap = ImageManupulator.ResizeImage(
						framedBitmap, (220.0f - mBorder * 2) * scale,
						(220.0f - mBorder * 2) * scale);

				mX = 0;
				mY = 0;

				mWidth = framedBitmap.getWidth();
				mHeight = framedBitmap.getHeight();

				// For a 416-pixel frame resized to 204 pixels, scaleX is about 2.04, the inverse
				// of the factor put into the matrix.
				scaleX = (float) framedBitmap.getWidth() / pictureBitmap.getWidth();
				scaleY = (float) framedBitmap.getHeight() / pictureBitmap.getHeight();
				
				Matrix tempMatrix = new Matrix();
				float[] baseValues = { (float) pictureBitmap.getWidth() / framedBitmap.getWidth(), 0f, (-1.0f * pictureBitmap.getWidth()) / 2, 0f, (float) pictureBitmap.getHeight() / framedBitmap.getHeight(), (-1.0f * pictureBitmap.getHeight()) / 2, 0f, 0f, 1f };
				tempMatrix.setValues(baseValues);

				float[] nowValues = new float[9];
				matrix.getValues(nowValues);

				nowValues[2] *= scale;
				nowValues[5] *= scale;

				matrix.setValues(nowValues);
				
				matrix.preConcat(tempMatrix);

				mTx = nowValues[2];
				mTy = nowValues[5];
				
				// recycle bitmaps
				pictureBitmap.recycle();
				framedBitmap.recycle();
				pfile.recycle();
			}
		}
		
	}
	
	/**
	 * Transforms the rectangle by mMatrix and measures from corner 0 to corner 2, which in
	 * getPolygon's order are top-left and bottom-right.
	 */
	public float getDiagonalSize() {
		Polygon polygon = getPolygon();
		polygon = polygon.getTransformedPolygon(mMatrix);
		
		Point[] objPoints = polygon.getPoints();
		return objPoints[0].distance(objPoints[2]);
	}
	
	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(ch); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes one photo as a JSON object with count as zIndex. The matrix is pre-scaled by scaleX
	 * and scaleY to undo the setup shrink, and its translation is replaced with mTx/scale. If
	 * setupForArrangement never ran, scaleX and scaleY are still 0 and the four scale/skew entries
	 * come out 0.
	 */
	public String convertToJson(int count, float scale) {
		
		float[] matrixValues = new float[9];
		float[] tempMatrixValues = new float[9];
		String json = "";

		// Save
		getMatrix().getValues(tempMatrixValues);

		// Calculation
		getMatrix().getValues(matrixValues);
		Log.d("ScaleSize", "Index = " + count + "url = " + getUrl() + " offsetX = " + matrixValues[2] + " offsetY = " + matrixValues[5]);
		
		getMatrix().preScale(scaleX, scaleY);
		// preScale leaves the translation entries unchanged, so subtracting them and adding
		// mTx/scale sets tx exactly; mTx 200 at scale 2 exports tx 100.
		getMatrix().postTranslate(-1 * matrixValues[2] + mTx/scale, -1 * matrixValues[5] + mTy/scale);
		getMatrix().getValues(matrixValues);

		// Log
		Log.d("ScaleSize", "Index = " + count + "url = " + getUrl() + " offsetX = " + matrixValues[2] + " offsetY = " + matrixValues[5]);

		Log.d("ScaleSize","Index = " + count + " scale = " + scale);
		Log.w("PREVIEWURL", getTitle() + "  " + getUrl());


		// Set string
		json += "{";
		json += " \"fullResolutionURL\" : " + "\"" + escapeJson(getUrl()) + "\",";
		json += " \"title\" : " + "\"" + escapeJson(getTitle()) + "\",";
		json += " \"description\" : " + "\"" + escapeJson(getDescription()) + "\",";
		json += " \"zIndex\" : " + count + ",";
		json += " \"m11\" : " + matrixValues[Matrix.MSCALE_X] + ",";
		json += " \"m12\" : " + matrixValues[Matrix.MSKEW_Y] + ",";
		json += " \"m21\" : " + matrixValues[Matrix.MSKEW_X] + ",";
		json += " \"m22\" : " + matrixValues[Matrix.MSCALE_Y] + ",";
		json += " \"tx\" : " + matrixValues[Matrix.MTRANS_X] + ",";
		json += " \"ty\" : " + matrixValues[Matrix.MTRANS_Y] + ",";
		// Width and height are written as 0 when scale is 0.
		json += " \"width\" : " + ((scale != 0.0f) ? getWidth() : 0.0f) + ",";
		json += " \"height\" : " + ((scale != 0.0f) ? getHeight() : 0.0f);
		json += "}";			

		// Restore
		getMatrix().setValues(tempMatrixValues);

		return json;
	}
	
	/**
	 * Decodes the file and resizes it to fit (right - 10m) * 400/420 by (bottom - 10m) * 300/420,
	 * where m is scaleMagnification. With right and bottom at 620 and m = 1, that is about
	 * 581x436.
	 */
	public void drawEnlarged(Canvas canvas, float top, float left, float right, float bottom, float scaleMagnification) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		Bitmap originalBitmap = BitmapFactory.decodeFile(getImagePath());
		Bitmap bm = ImageManupulator.ResizeImageAlwayModify(originalBitmap, (right - 10.0f * scaleMagnification) * (400.0f / 420.0f), (bottom - 10.0f * scaleMagnification) * (300.0f / 420.0f));	
		
		// With any text, a white panel fills the bounds and the image is centred horizontally,
		// with its vertical centre 235m below top.
		if ((getTitle() != null && !getTitle().equals("")) || (getDescription() != null && !getDescription().equals(""))) {
			Log.w("SylaRen", "With title");
			canvas.drawRect(left, top, right, bottom, paint);
			canvas.drawBitmap(bm, (left + right) / 2 - bm.getWidth() / 2, (470.0f * scaleMagnification / 2) + top - bm.getHeight() / 2, new Paint());

			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.rgb(255, 102, 0));
			textPaint.setTextSize(20.0f * scaleMagnification);
			textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
			textPaint.setAntiAlias(true);
			
			canvas.save();
			// Text starts 10m in from left and 470m below top, wrapped to a width of right - left
			// - 30m.
			canvas.translate(left + 10.0f * scaleMagnification, top + 470.0f * scaleMagnification);
			if (getTitle() != null && !getTitle().equals("")) {
				
				StaticLayout layout = new StaticLayout(getTitle(), textPaint, (int)(right - left - 30.0f * scaleMagnification), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
				layout.draw(canvas);
				
						
				// The description starts a fixed 25m below the top of the title block.
				canvas.translate(0, 25.0f * scaleMagnification);
				
				textPaint.setColor(Color.rgb(72, 69, 77));
				if (getDescription() != null && !getDescription().equals("")) {
					StaticLayout nextLayout = new StaticLayout(getDescription(), textPaint, (int)(right - left - 30.0f * scaleMagnification), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
					nextLayout.draw(canvas);
				}
			} else {
				textPaint.setColor(Color.rgb(72, 69, 77));
				StaticLayout nextLayout = new StaticLayout(getDescription(), textPaint, (int)(right - left - 30.0f * scaleMagnification), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
				nextLayout.draw(canvas);
			}
			
			canvas.restore();
		} else {
			// With no text, the white backing rect is the image size plus 10m, centred at 305m and
			// 230m from left and top, while the image itself is centred as in the other branch.
			Log.w("SylaRen", "No title");
			// No title
			canvas.drawRect((610.0f * scaleMagnification / 2) + left - bm.getWidth() / 2, (460.0f * scaleMagnification / 2) + top - bm.getHeight() / 2, (610.0f * scaleMagnification / 2) + left - bm.getWidth() / 2 + bm.getWidth() + 10.0f * scaleMagnification, (460.0f * scaleMagnification / 2) + top - bm.getHeight() / 2 + bm.getHeight() + 10.0f * scaleMagnification, paint);
			canvas.drawBitmap(bm, (left + right) / 2 - bm.getWidth() / 2, (470.0f * scaleMagnification / 2) + top - bm.getHeight() / 2, new Paint());
		}
		// Both the resized copy and the decoded original are recycled after drawing, since neither
		// is kept.
		bm.recycle();
		originalBitmap.recycle();
	}
}
