/*
 * Makes the image view square once it has a drawable, taking both sides from the width the parent
 * offers; without a drawable, normal ImageView measuring applies.
 */
package com.valrono.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomSquareScale extends ImageView {

	public CustomSquareScale(Context context) {
		super(context);
	}
		
	public CustomSquareScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public CustomSquareScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if(d != null) {
			// The height spec and the drawable's proportions are ignored.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width,width);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
