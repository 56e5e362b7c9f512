// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry): a y axis; its range is
// either set (setAxisMinValue/setAxisMaxValue) or taken from the data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private Float axisMinValue;
    private Float axisMaxValue;
    private boolean startAtZero = true;
    private int labelCount = 6;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter valueFormatter;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** the set minimum, or null when the data decides */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    /**
     * The force flag is ignored and counts above 25 are kept, while the library clamps the count
     * to 2–25 and stores force.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Takes the value itself, while the library's getFormattedLabel takes an index into its
     * computed label entries.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
