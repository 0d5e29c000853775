package com.valrono.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {
	 
    // 변하는 Text Size 의 최대      
    private float maxTextSize;
    // 변할 수 있는 Text Size 의 최소
    private float minTextSize;
 
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public CustomTextView(Context context) {
        super(context);
        init();
    }
 
    private void init() {
        maxTextSize = getTextSize();    //xml 에 셋팅한 Text Size
        minTextSize = convertToPx(1);   //1dp 를 px로 변환, TextSize 최소 값을 1dp로 셋팅
    }
 
    public int convertToPx(int sp) {
        //스크린의 밀도 값을 곱한다.
        //예) 레티나 디스플레이 일 경우 screenDensity = 2
        //    너비 또는 높이가 2배 증가하여 해상도(화소별)가 높아진다.
        float screenDensity = this.getResources().getDisplayMetrics().density;
        return (int) (sp * screenDensity + 0.5f);
    }
 
    private void refitText(String text, int textWidth) {
        if (textWidth <= 0)
            return;
 
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        float size = maxTextSize;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
         
        // 글자가 폭에 들어갈 때까지 1px 씩 줄이되 최소값 아래로는 내리지 않는다
        while (size > minTextSize && getPaint().measureText(text) > targetWidth) {
            size -= 1;
            if (size <= minTextSize) {
                size = minTextSize;
                break;
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        //Text Size 셋팅
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
 
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        refitText(text.toString(), this.getWidth());
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        refitText(this.getText().toString(), width);
    }
 
    public float getMinTextSize() {
        return minTextSize;
    }
 
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }
 
    public float getMaxTextSize() {
        return maxTextSize;
    }
 
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }
}
