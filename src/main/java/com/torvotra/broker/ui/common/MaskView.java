/*
 * Camera overlay that darkens everything outside a center rect and outlines that rect in a color
 * chosen by status. Nothing is drawn until setCenterRect supplies a rect, and each setter triggers
 * a redraw.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拍照蒙层: 中间取景框以外半透明遮挡，取景框边框颜色表示状态(0 默认，1 已拍照识别中，2 成功，3 失败)。
 */
public class MaskView extends View {

    /**
     * Indexed by status, so status must stay between 0 and 3.
     */
    private static final int[] STATUS_COLORS = {0xFFFFFFFF, 0xFF41C0FF, 0xFF4CD964, 0xFFF25A5A};

    private Rect centerRect;
    private int status;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is in pixels, not dp.
        borderPaint.setStrokeWidth(4);
    }

    public void setCenterRect(Rect rect) {
        centerRect = rect;
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public void resetView() {
        setStatus(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Full-width bands above and below plus side pieces spanning only the frame's height cover
        // the surroundings without overlap, so the dim color is not doubled at the corners.
        canvas.drawRect(0, 0, w, centerRect.top, maskPaint);
        canvas.drawRect(0, centerRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, maskPaint);
        canvas.drawRect(centerRect.right, centerRect.top, w, centerRect.bottom, maskPaint);
        borderPaint.setColor(STATUS_COLORS[status]);
        // Stroked rather than filled, so the center stays clear.
        canvas.drawRect(centerRect, borderPaint);
    }
}
