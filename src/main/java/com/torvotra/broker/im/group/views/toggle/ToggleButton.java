/*
 * Draws a pill-shaped on/off switch and flips it on each click. A flip redraws the view and
 * reports the new state to a single registered OnToggleChanged listener. Programmatic setters
 * change only the display, and the whole view is painted in onDraw from the toggleOn field.
 */
package com.torvotra.broker.im.group.views.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并回调 OnToggleChanged；setToggleOn/setToggleOff 只改变显示，不回调
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4ebb7f");
    private static final int OFF_COLOR = Color.parseColor("#dadbda");

    /**
     * This single flag drives both the track colour and the knob position in onDraw.
     */
    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers its own click listener, so any later setOnClickListener call on it
        // would replace the toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        // Without a registered listener the switch still flips and redraws, but nobody is told.
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The view asks for 50x30 dp, which is 100x60 px at density 2. resolveSize uses an exact
        // parent size instead, and caps the request at an at-most limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height is both the corner radius, which makes round ends, and the knob radius.
        float radius = h / 2;
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius in from the right edge when on and from the left edge
        // when off. With h = 60 the radius is 30, and the drawn knob radius of 28 leaves a 2 px
        // rim of track colour.
        float cx = toggleOn ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
