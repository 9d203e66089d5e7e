/*
 * Models one photo placed on a canvas: the source bitmap, a white-bordered copy, its texts and a
 * transform matrix that positions and scales it. One of setupForPreview or setupForArrangement
 * runs once to build the framed bitmap, centre it on the origin and fold that centring into the
 * matrix. draw, hitTest, the polygon methods and getEnlargedMatrix then work from that result. The
 * matrix is handed out by reference through getMatrix and changed in place by setup and
 * convertToJson. convertToJson writes the placement as JSON and divides the translation back by
 * the scale used at setup.
 */
package com.sylaren.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import org.json.JSONObject;

import com.sylaren.android.R;
import com.sylaren.math.Point;
import com.sylaren.math.Polygon;
import com.sylaren.utils.ImageManupulator;

public class BackupPhotoInfo
{
	// Setting
	private String mUrl;
	/**
	 * Source image for both setup methods. It must be set through setBitmap before
	 * setupForArrangement, and before setupForPreview when an image path is set.
	 */
	private Bitmap mOriginalBitmap;
	private String mImagePath;

	private String mCanvasTitle = "";
	private String mCanvasDescription = "";

	// Status
	private float mX, mY;
	private float mWidth;
	private float mHeight;
	/**
	 * getMatrix returns this same object, so edits made by callers, by setup or by convertToJson
	 * move the photo directly.
	 */
	private Matrix mMatrix;
	private int mBorder;
	private boolean mSelected = false;
	/**
	 * Raised before any other work in either setup method, so only the first setup call on an
	 * object has an effect, even when that call does no framing.
	 */
	private boolean mHasSetup = false;

	private String mTitle = "";
	private String mDescription = "";
	/**
	 * Built only by the setup methods. Until one has run, draw paints nothing.
	 */
	private Bitmap mFramedBitmap;
	private Matrix mTemporaryMatrix;
	/**
	 * The matrix translation after setup multiplied it by the scale; convertToJson divides this
	 * back out.
	 */
	private float mTx, mTy;

	public BackupPhotoInfo()
	{
		// With the default 5-pixel border the starting outline is 305 by 230.
		mBorder = 5;
		mWidth = mBorder + 300;
		mHeight = mBorder + 225;
		mMatrix = new Matrix();
	}

	public void setImagePath(String path)
	{
		mImagePath = path;
	}

	public String getImagePath()
	{
		return mImagePath;
	}

	public void setCanvasTitle(String title)
	{
		mCanvasTitle = title;
	}

	public String getCanvasTitle()
	{
		return mCanvasTitle;
	}

	public void setCanvasDescription(String description)
	{
		mCanvasDescription = description;
	}

	public String getCanvasDescription()
	{
		return mCanvasDescription;
	}

	public void setSelected(boolean s)
	{
		mSelected = s;
	}

	public boolean getSelected()
	{
		return mSelected;
	}

	public void setUrl(String s)
	{
		mUrl = s;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setX(float x)
	{
		mX = x;
	}

	public float getX()
	{
		return mX;
	}

	public void setY(float y)
	{
		mY = y;
	}

	public float getY()
	{
		return mY;
	}

	public void setWidth(float width)
	{
		mWidth = width;
	}

	public float getWidth()
	{
		return mWidth;
	}

	public void setHeight(float height)
	{
		mHeight = height;
	}

	public float getHeight()
	{
		return mHeight;
	}

	public void setBorder(int b)
	{
		mBorder = b;
	}

	public float getBorder()
	{
		return mBorder;
	}

	public void setMatrix(Matrix matrix)
	{
		mMatrix = matrix;
	}

	public Matrix getMatrix()
	{
		return mMatrix;
	}

	public void setTemporaryMatrix(Matrix m)
	{
		mTemporaryMatrix = m;
	}

	public Matrix getTemporaryMatrix()
	{
		return mTemporaryMatrix;
	}

	public void setOffsetX(float n)
	{
		mTx = n;
	}

	public float getOffsetX()
	{
		return mTx;
	}

	public void setOffsetY(float n)
	{
		mTy = n;
	}

	public float getOffsetY()
	{
		return mTy;
	}

	public void setTitle(String t)
	{
		mTitle = t;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setDescription(String d)
	{
		mDescription = d;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setBitmap(Bitmap bitmap)
	{
		mOriginalBitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return mOriginalBitmap;
	}

	public Polygon getPolygon()
	{
		Point p1 = new Point(mX, mY);
		Point p2 = new Point(mX + mWidth, mY);
		Point p3 = new Point(mX, mY + mHeight);
		Point p4 = new Point(mX + mWidth, mY + mHeight);

		// Corners run top-left, top-right, bottom-right, bottom-left, so the polygon follows the
		// rectangle's edge without crossing. getDiagonalSize relies on indices 0 and 2 being
		// opposite corners.
		Point[] points =
		{ p1, p2, p4, p3 };
		return new Polygon(points);
	}

	public Polygon getPolygonAppliedMatrix()
	{
		Point p1 = new Point(mX, mY);
		Point p2 = new Point(mX + mWidth, mY);
		Point p3 = new Point(mX, mY + mHeight);
		Point p4 = new Point(mX + mWidth, mY + mHeight);

		float[] pt1 =
		{ p1.x, p1.y };
		float[] pt2 =
		{ p2.x, p2.y };
		float[] pt3 =
		{ p3.x, p3.y };
		float[] pt4 =
		{ p4.x, p4.y };

		// mapPoints overwrites each array with its transformed point, giving the photo's outline
		// in canvas coordinates.
		getMatrix().mapPoints(pt1);
		getMatrix().mapPoints(pt2);
		getMatrix().mapPoints(pt3);
		getMatrix().mapPoints(pt4);

		p1 = new Point(pt1[0], pt1[1]);
		p2 = new Point(pt2[0], pt2[1]);
		p3 = new Point(pt3[0], pt3[1]);
		p4 = new Point(pt4[0], pt4[1]);

		Point[] points =
		{ p1, p2, p4, p3 };
		return new Polygon(points);
	}

	public Bitmap getPhoto(Context parentContext)
	{
		return BitmapFactory.decodeResource(parentContext.getResources(), R.drawable.test2);
	}

	public void draw(Context parentContext, Canvas canvas, float scale)
	{
		Log.d("SylaRen", "PhotoAction class: draw: called");
		
		// Until a setup method has built the framed bitmap, this draws nothing.
		if (mFramedBitmap != null)
		{
			canvas.drawBitmap(mFramedBitmap, getMatrix(), new Paint());
		}
		
		Log.d("SylaRen", "PhotoAction class: draw: end");
	}

	public boolean hitTest(Context parentContext, Point newPoint)
	{
		Matrix m = new Matrix();
		float test[] =
		{ newPoint.x, newPoint.y };
		float ret[] =
		{ 0.f, 0.f };
		// The touch point is mapped back through the inverse matrix into the photo's own
		// untransformed rectangle and tested there, rather than transforming the polygon.
		getMatrix().invert(m);
		m.mapPoints(ret, test);
		return getPolygon().contains(new Point(ret[0], ret[1]));
	}

	public Bitmap generateFramedPhoto(Bitmap image, float scale)
	{
		// Example: border 5, scale 1.5 and a 200 by 100 image give a 215 by 115 bitmap, filled
		// white, with the image drawn 7.5 pixels in from the top-left.
		Bitmap bmp = Bitmap.createBitmap(image.getWidth() + Math.round(mBorder * scale * 2),
				image.getHeight() + Math.round(mBorder * scale * 2), image.getConfig());
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		canvas.drawRect(0, 0, image.getWidth() + mBorder * scale * 2, image.getHeight() + mBorder * scale * 2, paint);
		canvas.drawBitmap(image, mBorder * scale, mBorder * scale, paint);

		return bmp;
	}

	public void setupForPreview(Context context, float scale)
	{
		if (mHasSetup == false)
		{
			// The flag is set before the path check, so an empty image path still uses up the one
			// setup call and leaves no framed bitmap.
			mHasSetup = true;

			// This is the same object as mMatrix, so the edits below change this photo's placement
			// directly.
			Matrix oldMatrix = getMatrix();
			// The image path must be set before this call, because equals is called on it.
			if (!getImagePath().equals(""))
			{
				Bitmap photo = BitmapFactory.decodeFile(getImagePath());

				// make a framed bitmap
				Bitmap framedBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth()
						+ Math.round(mBorder * scale * 2), mOriginalBitmap.getHeight()
						+ Math.round(mBorder * scale * 2), mOriginalBitmap.getConfig());
				// The white fill followed by the original, inset by border*scale, leaves a white
				// margin that forms the frame. With border 5 and scale 2, each dimension grows by
				// 20.
				Canvas canvas = new Canvas(framedBitmap);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);

				canvas.drawRect(
						0,
						0,
						mOriginalBitmap.getWidth() + mBorder * scale * 2,
						mOriginalBitmap.getHeight() + mBorder * scale * 2,
						paint);
				canvas.drawBitmap(
						mOriginalBitmap,
						mBorder * scale,
						mBorder * scale,
						paint);

				// ResizeImage bitmap to same as preview
				Bitmap resizedImage = ImageManupulator.ResizeImage(
						framedBitmap,
						(220 - mBorder * 2) * scale,
						(220 - mBorder * 2) * scale);

				// set default x, y
				mX = 0.0f;
				mY = 0.0f;

				// Init Width and Height according to the framed size
				mWidth = framedBitmap.getWidth();
				// The outline keeps the full framed size; the matrix below, not these fields,
				// shrinks it to the resized size.
				mHeight = framedBitmap.getHeight();

				Matrix m = new Matrix();
				float[] preferenceMatrix = new float[9];
				// m scales the framed bitmap down to the resized size and shifts it by half of
				// that size, which centres it on the origin. Example: framed width 840 resized to
				// 420 gives scaleX 0.5 and transX -210.
				preferenceMatrix[0] = (float) resizedImage.getWidth() / (float) framedBitmap.getWidth(); // scaleX
				preferenceMatrix[1] = 0;
				preferenceMatrix[2] = -1.0f * resizedImage.getWidth() / 2.0f; // transX
				preferenceMatrix[3] = 0;
				preferenceMatrix[4] = (float) resizedImage.getHeight() / (float) framedBitmap.getHeight(); // scaleY
				preferenceMatrix[5] = -1.0f * resizedImage.getHeight() / 2.0f; // transY
				preferenceMatrix[6] = 0;
				preferenceMatrix[7] = 0;
				preferenceMatrix[8] = 1;
				m.setValues(preferenceMatrix);

				// Scale the existing translation
				float[] oldMatrixValues = new float[9];
				oldMatrix.getValues(oldMatrixValues);
				// Scale and skew terms are left as they are. Example: a translation of 50 at scale
				// 2 becomes 100.
				oldMatrixValues[2] = oldMatrixValues[2] * scale;
				oldMatrixValues[5] = oldMatrixValues[5] * scale;
				oldMatrix.setValues(oldMatrixValues);

				// Set the matrix
				oldMatrix.preConcat(m);

				mFramedBitmap = framedBitmap;
				// preConcat makes m apply first, so the centred bitmap is then moved by the old
				// transform. mTx and mTy keep the scaled translation from before that
				// concatenation.
				mTx = oldMatrixValues[2];
				mTy = oldMatrixValues[5];
			}
		}
	}

	public void setupForArrangement(Context context, float scale)
	{
		if (mHasSetup == false)
		{
			mHasSetup = true;

			Matrix oldMatrix = getMatrix();

			// ResizeImage bitmap to same as preview
			Bitmap resizedImage = ImageManupulator.ResizeImage(
					mOriginalBitmap,
					(220 - mBorder * 2) * scale,
					(220 - mBorder * 2) * scale);

			// make a framed bitmap
			Bitmap framedBitmap = Bitmap.createBitmap(resizedImage.getWidth() + Math.round(mBorder * scale * 2),
					resizedImage.getHeight() + Math.round(mBorder * scale * 2), resizedImage.getConfig());
			// Here the image is resized first and framed afterwards, so the frame stays
			// border*scale wide whatever the source size. In setupForPreview the frame is scaled
			// down together with the photo.
			Canvas canvas = new Canvas(framedBitmap);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);

			canvas.drawRect(
					0,
					0,
					resizedImage.getWidth() + mBorder * scale * 2,
					resizedImage.getHeight() + mBorder * scale * 2,
					paint);
			canvas.drawBitmap(
					resizedImage,
					mBorder * scale,
					mBorder * scale,
					paint);

			// set default x, y
			mX = 0.0f;
			mY = 0.0f;

			// Init Width and Height according to the framed size
			mWidth = (int) (mBorder * scale * 2) + resizedImage.getWidth();
			// Example: border 5, scale 2 and a 400 by 300 resized image give 420 by 320.
			mHeight = (int) (mBorder * scale * 2) + resizedImage.getHeight();

			Matrix m = new Matrix();
			float[] preferenceMatrix = new float[9];

			preferenceMatrix[0] = 1.0f;
			preferenceMatrix[1] = 0.0f;
			// No scaling is needed because the bitmap is already at display size. The translation
			// only centres it on the origin: -210 and -160 for the 420 by 320 example.
			preferenceMatrix[2] = -1.0f * (mWidth) / 2.0f;
			preferenceMatrix[3] = 0.0f;
			preferenceMatrix[4] = 1.0f;
			preferenceMatrix[5] = -1.0f * (mHeight) / 2.0f;
			preferenceMatrix[6] = 0;
			preferenceMatrix[7] = 0;
			preferenceMatrix[8] = 1;

			m.setValues(preferenceMatrix);

			// Scale the existing translation
			float[] oldMatrixValues = new float[9];
			oldMatrix.getValues(oldMatrixValues);
			oldMatrixValues[2] = oldMatrixValues[2] * scale;
			oldMatrixValues[5] = oldMatrixValues[5] * scale;
			oldMatrix.setValues(oldMatrixValues);

			// Set the matrix
			oldMatrix.preConcat(m);

			mFramedBitmap = framedBitmap;
			// As in setupForPreview, m applies before the old transform, and the offsets keep the
			// translation scaled before concatenation.
			mTx = oldMatrixValues[2];
			mTy = oldMatrixValues[5];
		}
	}

	public float getDiagonalSize()
	{
		// After transforming, indices 0 and 2 are the top-left and bottom-right corners, so this
		// returns the on-screen diagonal length.
		Polygon polygon = getPolygon().getTransformedPolygon(mMatrix);
		Point[] transformedPoints = polygon.getPoints();
		return transformedPoints[0].distance(transformedPoints[2]);
	}

	/**
	 * Replaces the matrix translation with the saved offsets divided by oldScale, writes the JSON,
	 * then restores the matrix from savedMatrixValues, so callers see no net change.
	 */
	public String convertToJson(int i, float oldScale)
	{
		float savedMatrixValues[] = new float[9];
		getMatrix().getValues(savedMatrixValues);

		float[] matrixValues = new float[9];
		String json = "";
		getMatrix().getValues(matrixValues);
		Log.d("ScaleSize", "Index = " + i + "url = " + getUrl() + " offsetX = " + matrixValues[2] + " offsetY = "
				+ matrixValues[5]);

		// postTranslate adds to the current translation, so subtracting the current value and
		// adding mTx/oldScale sets it exactly. Example: mTx 100 with oldScale 2 writes tx 50.
		getMatrix().postTranslate(-matrixValues[2] + mTx / oldScale, -matrixValues[5] + mTy / oldScale);

		getMatrix().getValues(matrixValues);
		Log.d("ScaleSize", "Index = " + i + "url = " + getUrl() + " offsetX = " + matrixValues[2] + " offsetY = "
				+ matrixValues[5]);
		Log.d("ScaleSize", "Index = " + i + " scale = " + oldScale);

		json += "{";
		// JSONObject.quote escapes the text. String.valueOf first turns a null field into the four
		// letters null.
		json += " \"fullResolutionURL\" : " + JSONObject.quote(String.valueOf(this.getUrl())) + ",";
		json += " \"title\" : " + JSONObject.quote(String.valueOf(this.getTitle())) + ",";
		json += " \"description\" : " + JSONObject.quote(String.valueOf(this.getDescription())) + ",";
		json += " \"zIndex\" : " + i + ",";
		// Keys follow the Android matrix layout: m12 takes skewY and m21 takes skewX.
		json += " \"m11\" : " + matrixValues[Matrix.MSCALE_X] + ",";
		json += " \"m12\" : " + matrixValues[Matrix.MSKEW_Y] + ",";
		json += " \"m21\" : " + matrixValues[Matrix.MSKEW_X] + ",";
		json += " \"m22\" : " + matrixValues[Matrix.MSCALE_Y] + ",";
		json += " \"tx\" : " + matrixValues[Matrix.MTRANS_X] + ",";
		json += " \"ty\" : " + matrixValues[Matrix.MTRANS_Y] + ",";
		// A zero oldScale writes zero for width and height instead of the stored size.
		json += " \"width\" : " + (oldScale != 0.0f ? this.getWidth() : 0.0f) + ",";
		json += " \"height\" : " + (oldScale != 0.0f ? this.getHeight() : 0.0f);
		json += "}";

		getMatrix().setValues(savedMatrixValues);

		return json;
	}

	public Matrix getEnlargedMatrix(float scale, int width, int height)
	{
		Matrix inverse = new Matrix();
		Matrix m = null;
		// Returns null when the matrix has no inverse.
		if (getMatrix().invert(inverse) == true)
		{
			// The target box is width minus 30 at a 600:450 ratio, computed in integer arithmetic.
			// For example, width 630 asks for 600 by 450.
			Bitmap resizedImage = ImageManupulator.ResizeImageAlwayModify(mOriginalBitmap, width - 30, (width - 30)
					* 450 / 600);

			float[] preferenceMatrix = new float[9];
			// Scales the framed bitmap to the resized size, centres it horizontally with integer
			// division, and places it 10*scale from the top. A 631 width with a 600-wide result
			// gives transX 15. mFramedBitmap must already exist, so a setup method has to run
			// first.
			preferenceMatrix[0] = (float) resizedImage.getWidth() / (float) mFramedBitmap.getWidth(); // scaleX
			preferenceMatrix[1] = 0;
			preferenceMatrix[2] = (width - resizedImage.getWidth()) / 2; // transX
			preferenceMatrix[3] = 0;
			preferenceMatrix[4] = (float) resizedImage.getHeight() / (float) mFramedBitmap.getHeight(); // scaleY
			preferenceMatrix[5] = 10 * scale; // transY
			preferenceMatrix[6] = 0;
			preferenceMatrix[7] = 0;
			preferenceMatrix[8] = 1;
			m = new Matrix();
			m.setValues(preferenceMatrix);
		}
		return m;
	}

	public void drawFrame(Canvas canvas, float top, float left, float right, float bottom, float scale)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// Draws a white card over the given bounds; the text below is placed relative to its
		// top-left corner.
		canvas.drawRect(left, top, right, bottom, paint);

		TextPaint titleTextPaint = new TextPaint();
		titleTextPaint.setColor(Color.rgb(255, 102, 0));
		titleTextPaint.setTextSize(15 * scale);
		canvas.save();
		// The title starts 10*scale in and 470*scale down, and wraps to the card width minus
		// 30*scale.
		canvas.translate(left + 10 * scale, top + 470 * scale);
		StaticLayout titleLayout = new StaticLayout(
				getTitle(),
				titleTextPaint,
				(int) (right - left - 30 * scale),
				Layout.Alignment.ALIGN_NORMAL,
				1.0f,
				1.0f,
				false);
		titleLayout.draw(canvas);

		canvas.translate(0, 18 * scale);
		// This is the same paint object as the title's, so its colour is changed only after the
		// title has been drawn. Both texts share the 15*scale size.
		TextPaint descriptionTextPaint = titleTextPaint;
		descriptionTextPaint.setColor(Color.rgb(72, 69, 77));
		StaticLayout descriptionLayout = new StaticLayout(
				getDescription(),
				descriptionTextPaint,
				(int) (right - left - 30 * scale),
				Layout.Alignment.ALIGN_NORMAL,
				1.0f,
				1.0f,
				false);
		descriptionLayout.draw(canvas);
		// Undoes both translations so later drawing on this canvas is not offset.
		canvas.restore();
	}
}
