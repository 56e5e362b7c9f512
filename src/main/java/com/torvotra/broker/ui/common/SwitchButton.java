/*
 * Draws a pill-shaped on/off toggle that starts on and flips on each finished touch or click.
 * onTouchEvent turns ACTION_UP into performClick. performClick inverts state, schedules a redraw,
 * and then passes the new state to the listener. onDraw paints the track in one of two colors and
 * puts the knob at the right end when on and at the left end when off.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮(默认打开)，点击切换并回调 OnChangeListener
 */
public class SwitchButton extends View {

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    private boolean state = true;
    private OnChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 46 by 28 dp scaled to pixels. At density 2.0 that asks for 92 by 56
        // px, which resolveSize keeps unless the parent's spec fixes or caps it.
        setMeasuredDimension(resolveSize((int) (46 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(state ? 0xFF4CD964 : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob radius is two pixels less than half the height, so it stays inside the track;
        // its center sits h/2 in from the chosen end.
        canvas.drawCircle(state ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every action keeps this view receiving the gesture, so that the
        // ACTION_UP arrives.
        return true;
    }

    @Override
    public boolean performClick() {
        state = !state;
        invalidate();
        if (listener != null) {
            listener.onChange(this, state);
        }
        return super.performClick();
    }
}
