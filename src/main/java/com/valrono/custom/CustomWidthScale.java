/*
 * Sizes the image view to the full offered width and derives its height from the drawable's
 * intrinsic proportions; with no drawable it falls back to ImageView's own measuring.
 */
package com.valrono.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomWidthScale extends ImageView {
	public CustomWidthScale(Context context) {
		super(context);
	}
	
	public CustomWidthScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	public CustomWidthScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
	 
		if(d != null){
			// height follows the drawable's aspect ratio, rounded up
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 300 and a 400x250 drawable give 300*250/400 = 187.5, measured as 188.
			int height = (int) Math.ceil((float)width*(float)d.getIntrinsicHeight()/(float)d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		}
		else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
