package com.sylaren.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 
 * <p>
 * A view that draws its text scaled to the maximum available size.
 * </p>
 * 
 * 
 */
public class FontFitTextView extends TextView 
{
    /**
     * Fraction of the available width the text may fill after scaling; 0.8 leaves a 20% margin.
     */
    private static final float MARGINWIDTH = 0.8f;
    private static final float MARGINHEIGHT = 0.8f;

    private Paint paint;

    private float textWidth;
    private float textHeight;
    private int viewWidth;
    private int viewHeight;
    
    public FontFitTextView(Context context) 
    {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initComponent();
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initComponent();
    }

    /**
     * The paint starts at size 30, and calcTextSize later rescales it to fit the view.
     */
    private void initComponent()
    {
    	// Create paint for drawing string
        paint = new Paint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    public void setFontColor(int color) 
    {
        paint.setColor(color);
    }
    
    /**
     * Re-adjust font size to suited drawing area
     * @param text string to be drawn
     * @param canvas
     */
    private void calcTextSize(String text, Canvas canvas)
    {
    	// get need size
    	float availableHeight = this.viewHeight;
        float availableWidth = this.viewWidth;
        Rect rect = new Rect();
        float oldFontSize = paint.getTextSize();

        paint.getTextBounds(text, 0, text.length(), rect);
        this.textWidth = rect.width();
        this.textHeight = rect.height();
        float scaleWidth = 1;
        // Empty or zero-width bounds keep a factor of 1 and avoid dividing by zero.
        if(this.textWidth > 0)
        {
        	scaleWidth = availableWidth/this.textWidth * MARGINWIDTH;
        }
        float scaleHeight = 1;
        if(this.textHeight > 0)
        {
        	scaleHeight = availableHeight/this.textHeight * MARGINHEIGHT;
        }
        // The smaller factor wins so the text fits both ways. Example: a 400 px wide view with 100
        // px wide text gives 400/100*0.8 = 3.2; a 60 px high view with 20 px high text gives
        // 60/20*0.8 = 2.4, so the size is multiplied by 2.4.
        float scale = (scaleWidth < scaleHeight)?scaleWidth:scaleHeight;
        // The size is scaled from the current paint size, not from 30, so each draw rescales the
        // previous result.
        float newFontSize = oldFontSize * scale;
        paint.setTextSize(newFontSize);
    }

    private float calcStartDrawingPosX()
    {
    	float width = this.getMeasuredWidth();
    	return 0;
    }
    
    private float calcStartDrawingPosY()
    {
    	float bottom = this.getMeasuredHeight();
    	// The band is 30 dp for each multiple of the width in the height, e.g. 15 dp when h / w is
    	// 0.5, and none while the view has no width.
    	int dp = this.viewWidth > 0 ? (int)(((float) this.viewHeight / this.viewWidth) * 30) : 0;
    	Resources r = this.getResources();
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    	// Baseline placed so the text is centred vertically in the area above the reserved px
    	// band.
    	return (bottom - this.viewHeight/2 + this.textHeight/2 - px/2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        String text = getText().toString();
        int length = text.length();
        if (length > 0) 
        {
            this.calcTextSize(text, canvas);
            canvas.drawText(text, this.calcStartDrawingPosX(), this.calcStartDrawingPosY(), paint);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	// Same ratio as in calcStartDrawingPosY; no band while w is 0.
    	int dp = w > 0 ? (int)(((float) h / w) * 30) : 0;
    	Resources r = this.getResources();
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    	Log.w("TextSize", "available Height = " + px);
    	this.viewWidth = w;
    	// viewHeight excludes the px band, so the text size fits the remaining height.
    	this.viewHeight = h - px;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
