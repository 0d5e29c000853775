/*
 * Robolectric tests of the custom widgets as they sit in app layouts, with native graphics so text
 * and images are really measured. They cover a text view that shrinks its font to fit its width,
 * image views whose height follows their width, and a button that tints its background while
 * pressed. Views are inflated without a parent and measured at an exact width with unconstrained
 * height.
 */
package com.valrono.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.valrono.valrono.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomWidgetsTest {
	final Activity activity = Robolectric.setupActivity(Activity.class);

	View inflate(int layout) {
		return LayoutInflater.from(activity).inflate(layout, null);
	}

	static void measure(View view, int width) {
		// Exact width and unspecified height mean only the width limits the view, so the measured
		// height shows what the widget derives from it.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Test
	public void textViewShrinksToFitButNotBelowItsMinimum() {
		CustomTextView text = (CustomTextView) inflate(R.layout.category_item).findViewById(R.id.item_text_1);
		float max = text.getTextSize();
		text.setText("동물");
		measure(text, 1000);
		// Short text at 1000 px keeps the text size taken from the layout.
		assertEquals(max, text.getTextSize(), 0);

		text.setText("아주 아주 긴 카테고리 이름입니다");
		// At 100 px the size drops until the text fits while staying above the minimum; at 2 px
		// nothing fits and the size stops at getMinTextSize().
		measure(text, 100);
		assertTrue(text.getTextSize() < max);
		assertTrue(text.getTextSize() > text.getMinTextSize());
		assertTrue(text.getPaint().measureText(text.getText().toString()) <= 100);

		measure(text, 2);
		assertEquals(text.getMinTextSize(), text.getTextSize(), 0);
	}

	@Test
	public void imagesScaleWithTheirWidth() {
		CustomWidthScale wide = (CustomWidthScale) inflate(R.layout.category_item).findViewById(R.id.item_img_1);
		wide.setImageResource(R.drawable.switch_on); // 80 x 40 dp
		measure(wide, 101);
		assertEquals(101, wide.getMeasuredWidth());
		// The drawable is twice as wide as it is high, so 101 wide gives 101 / 2 = 50.5, measured
		// as 51.
		assertEquals(51, wide.getMeasuredHeight());

		CustomSquareScale square = (CustomSquareScale) inflate(R.layout.main_item).findViewById(R.id.item_img_1);
		square.setImageResource(R.drawable.switch_on);
		measure(square, 120);
		// The square view takes its height from its width whatever the drawable's ratio, so 120
		// wide is 120 high.
		assertEquals(120, square.getMeasuredHeight());
	}

	@Test
	public void buttonDimsWhilePressed() {
		CustomButton button = (CustomButton) inflate(R.layout.activity_main).findViewById(R.id.setting_btn);
		// A plain color background makes the color filter readable: it is set on ACTION_DOWN and
		// cleared on ACTION_UP.
		button.setBackground(new ColorDrawable(Color.WHITE));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(button.getBackground().getColorFilter());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(button.getBackground().getColorFilter());
	}
}
