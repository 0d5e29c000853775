/*
 * Darkens the button's background while it is pressed: touch-down sets a color filter on the
 * background drawable and touch-up or cancel clears it. Each of the three constructors installs
 * the same touch listener, so the effect appears whether the view is inflated or built in code.
 */
package com.valrono.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

@SuppressLint("ClickableViewAccessibility")
public class CustomButton extends Button {
	
	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// A view keeps only one touch listener, so a later setOnTouchListener call replaces this
		// one and the press tint is lost.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					// SRC_ATOP paints the filter color only over the background's non-transparent
					// pixels; invalidate forces a redraw.
					view.getBackground().setColorFilter(0xAA111111, PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP:{
					view.getBackground().clearColorFilter();
					view.invalidate();
					break;
				  }
				// Cancel arrives when the gesture is taken away, such as by a scrolling parent;
				// clearing here keeps the tint from sticking.
				case MotionEvent.ACTION_CANCEL:{
					Drawable b = view.getBackground();
					b.clearColorFilter();
					view.invalidate();
				  break;
				 }
				}
				// False lets Button's own touch handling still run, so pressed state and clicks
				// keep working.
				return false;
			}
		});
	}
	
	public CustomButton(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:{
						view.getBackground().setColorFilter(0xAA111111, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP:{
						view.getBackground().clearColorFilter();
						view.invalidate();
						break;
					  }
					case MotionEvent.ACTION_CANCEL:{
						Drawable b = view.getBackground();
						b.clearColorFilter();
						view.invalidate();
					  break;
					 }
					}
					return false;
				}
			});
			
		}

		public CustomButton(Context context) {
			super(context);
			this.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:{
						view.getBackground().setColorFilter(0xAA111111, PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP:{
						view.getBackground().clearColorFilter();
						view.invalidate();
						break;
					  }
					case MotionEvent.ACTION_CANCEL:{
						Drawable b = view.getBackground();
						b.clearColorFilter();
						view.invalidate();
					  break;
					 }
					}
					return false;
				}
			});
		}
}
