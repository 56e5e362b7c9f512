// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry): a line chart View
// that keeps the data and settings it is given and draws the lines plainly (straight segments, horizontal grid
// lines and labels of the enabled y axes, the x axis line); touch, drag and zoom settings are kept only.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends ViewGroup {
    /**
     * The legend is only kept; the library's chart draws it beside the data by default, but this
     * one never draws it.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * Kept only: the library draws the description text in a corner of the chart, but onDraw here
     * never shows it.
     */
    private String description = "Description";
    private String noDataText = "No chart data available.";
    /**
     * Kept only; the library draws this text under the no-data text.
     */
    private String noDataTextDescription;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightPerDragEnabled = true;
    /**
     * Borders and the grid background are kept only; the library fills the grid background in
     * light gray by default, but here it is never painted.
     */
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float phaseX = 1f;

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** forgets highlights and touch state; the stand-in has none */
    public void resetTracking() {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    /** draws the lines from left to right within durationMillis */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** {min, max} of the axis: the set values, else the values of the data sets depending on it */
    private float[] range(YAxis axis, YAxis.AxisDependency dependency) {
        // The range is the bare data extremes: the library adds space above and below the values
        // (10% of the range each by default) and rounds its label steps, so labels here fall at
        // even fractions of the exact range.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getAxisDependency() != dependency) {
                continue;
            }
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        if (axis.getAxisMinValue() != null) {
            min = axis.getAxisMinValue();
        }
        if (axis.getAxisMaxValue() != null) {
            max = axis.getAxisMaxValue();
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (data == null || data.getDataSets() == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float labelWidth = 50 * density;
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth : 5 * density);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth : 5 * density);
        float top = getPaddingTop() + 10 * density;
        float bottom = getHeight() - getPaddingBottom() - 10 * density;
        if (right <= left || bottom <= top) {
            return;
        }
        drawAxis(canvas, axisLeft, YAxis.AxisDependency.LEFT, left, right, top, bottom, density, false);
        drawAxis(canvas, axisRight, YAxis.AxisDependency.RIGHT, left, right, top, bottom, density, true);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(density);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom;
            canvas.drawLine(left, y, right, y, paint);
        }

        // No x axis labels are drawn here, though the library writes the x values along the axis.
        int count = Math.max(2, data.getXVals() == null ? 0 : data.getXVals().size());
        float stepX = (right - left) / (count - 1);
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            float[] r = range(axis, set.getAxisDependency());
            Path path = new Path();
            int drawn = 0;
            // No circle marks each value, though the library's LineDataSet draws them by default.
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() > (count - 1) * phaseX) {
                    break;
                }
                float x = left + e.getXIndex() * stepX;
                float y = bottom - (e.getVal() - r[0]) / (r[1] - r[0]) * (bottom - top);
                if (drawn++ == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawAxis(Canvas canvas, YAxis axis, YAxis.AxisDependency dependency, float left, float right,
                          float top, float bottom, float density, boolean labelsRight) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] r = range(axis, dependency);
        int n = axis.getLabelCount();
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(labelsRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (int i = 0; i < n; i++) {
            float value = r[0] + (r[1] - r[0]) * i / (n - 1);
            float y = bottom - (bottom - top) * i / (n - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(density / 2);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(axis.getFormattedLabel(value), labelsRight ? right + 5 * density : left - 5 * density,
                        y + axis.getYOffset() * density, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(density);
            float x = labelsRight ? right : left;
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }
}
