package com.sylaren.controls;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that is as high as it is wide, for the cells of the gallery grids.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is set to the measured width, so the view comes out square whatever height
		// the parent offered.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
