/*
 * Horizontal bar with rounded ends that draws a full track and then a fill whose width is the
 * given share of the view's width.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条(组合剩余仓位)，进度取值 0 ~ 100。
 */
public class LifeProgress extends View {

    private double progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public LifeProgress(Context context) {
        super(context);
    }

    public LifeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(double progress) {
        // Values are clamped, e.g. 150 becomes 100 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives fully round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The same rect is reused with only its right edge moved: a width of 300 and a progress of
        // 40 put the fill's right edge at 120.
        rect.right = (float) (getWidth() * progress / 100);
        paint.setColor(0xFFF25A5A);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
