/*
 * A Gallery that passes each size change to a replaceable listener after the superclass has
 * handled it, and whose onDraw only logs the current height. The default listener ignores the
 * call.
 */
package com.sylaren.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Gallery;

public class ExGalleryView extends Gallery{

	private SimpleGalleryListener listener = new SimpleGalleryListener();
	
	public ExGalleryView(Context context) {
		super(context);
	}
	
	public ExGalleryView(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		Log.w("MEASURE", this.getHeight() + " height");
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		// setGalleryListener accepts null, so this check keeps a cleared listener from throwing.
		if(listener != null)
			listener.onSizeChangedListener(w, h, oldw, oldh);
	}

	public void setGalleryListener(SimpleGalleryListener listener) {
		this.listener = listener;
	}
	
	
	public static class SimpleGalleryListener{
		
		public void onSizeChangedListener(int w, int h, int oldw, int oldh){
			
		}
		
	}
}
