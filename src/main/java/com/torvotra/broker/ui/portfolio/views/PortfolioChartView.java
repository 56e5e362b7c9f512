/*
 * Draws two return series, the portfolio and a benchmark labelled 沪深300, as smooth lines on a
 * display-only chart whose only visible axis is the right one. setData finds the lowest and
 * highest value across both series and picks a grid step from the shared stepList so the data fits
 * in four intervals. It then pins the right axis to that range before building the datasets.
 * Values are fractions, and MyYAxisValueFormatter prints them as percentages.
 */
package com.torvotra.broker.ui.portfolio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PortfolioChartView extends LineChart {
    /**
     * Candidate grid steps in ascending order, from 0.0025 to 10; getStep and findNextStep rely on
     * that order. Being static, the list is shared by all instances and filled once by the static
     * block.
     */
    static private ArrayList<Float> stepList = new ArrayList<>();
    /**
     * Used by MyYAxisValueFormatter to print axis labels with two decimals.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public PortfolioChartView(Context context) {
        this(context, null);
    }

    public PortfolioChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    static {
        stepList.add(0.25f / 100);
        stepList.add(0.5f / 100);
        stepList.add(1f / 100);
        stepList.add(2.5f / 100);
        stepList.add(5f / 100);
        stepList.add(10f / 100);
        stepList.add(25f / 100);
        stepList.add(50f / 100);
        stepList.add(100f / 100);
        stepList.add(250f / 100);
        stepList.add(500f / 100);
        stepList.add(1000f / 100);

    }

    public PortfolioChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    /**
     * Turns off touch, drag, scale and pinch so the chart only displays data. Hides the legend,
     * the x labels and the left axis, keeping only the right axis with horizontal grid lines.
     */
    private void initChart() {
        //设置描述文本
        setDescription("");
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        setNoDataTextDescription("暂无数据");
        setNoDataText("");
        // 设置时候可以触摸
        setTouchEnabled(false);
        setDrawBorders(false);
        setDragDecelerationFrictionCoef(0.1f);
        // 设置是否可以拖拽
        setDragEnabled(false);
        // 设置是否可以缩放 x和y轴
        setScaleEnabled(false);
        // 设置此属性去掉默认背景, 就是右下角灰灰的那条
        setDrawGridBackground(false);
        setHighlightPerDragEnabled(false);
        // 设置是否可以通过双击屏幕放大图表。默认是true
        setPinchZoom(false);
        setBackgroundColor(Color.WHITE);
        Legend l = getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLACK);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setYOffset(-10);
        l.setEnabled(false);


        XAxis xAxis = getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        //设置x轴不显示竖表
        xAxis.setDrawGridLines(false);
        //是否绘制轴线
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = getAxisRight();

        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setStartAtZero(false);
        //设置横向表格
        rightAxis.setDrawGridLines(true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        rightAxis.setDrawAxisLine(false);
        rightAxis.setYOffset(-5);
        // Forcing exactly five labels gives four intervals, matching the four steps that
        // getValueRange spans from min to max.
        rightAxis.setLabelCount(5, true);

        rightAxis.setValueFormatter(new MyYAxisValueFormatter());
    }

    /**
     * Expects portList and hsList to hold at least as many values as dateList, since every index
     * below dateList.size() is read from all three lists; extra values are ignored.
     */
    public void setData(List<String> dateList, List<Float> portList, List<Float> hsList) {

        resetTracking();

        // Example: portfolio values from -0.03 to 0.04, with index values inside that span, give a
        // combined min of -0.03 and max of 0.04.
        MinMaxValue hsMinMax = getListMinMax(hsList);
        MinMaxValue portMinMax = getListMinMax(portList);
        //go through all the values, find the max and min
        MinMaxValue dataMinMax = getMinMax(portMinMax, hsMinMax);

        float step = getStep(dataMinMax);
        Log.d("test", "step = " + step);
        ValueRange valueRange = getValueRange(dataMinMax, step);
        Log.d("test", "range min = " + valueRange.min);
        Log.d("test", "range max = " + valueRange.max);


        // Both datasets depend on the right axis, so these bounds set the visible range for both
        // lines.
        getAxisRight().setAxisMinValue(valueRange.min);
        getAxisRight().setAxisMaxValue(valueRange.max);


        ArrayList<String> xVals = new ArrayList<>();

        int count = dateList.size();


        //设置X轴的值
        for (int i = 0; i < count; i++) {
            xVals.add(i, dateList.get(i));
        }
        //设置Y轴值
        ArrayList<Entry> portVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each Entry carries the y value and its x index, so point i lines up with
            // dateList.get(i).
            portVals.add(new Entry(portList.get(i), i));
        }

        ArrayList<Entry> hsVals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            hsVals.add(new Entry(hsList.get(i), i));
        }


        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(hsVals, "沪深300");
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setColor(Color.rgb(17, 153, 238));
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setFillAlpha(65);
        set1.setDrawValues(false);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);
        set1.setDrawCircles(false);
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.1f);

        LineDataSet set2 = new LineDataSet(portVals, "组合");
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(Color.rgb(255, 57, 63));
        set2.setLineWidth(2f);
        set2.setCircleSize(3f);
        set2.setFillAlpha(65);
        set2.setDrawValues(false);
        set2.setFillColor(Color.RED);
        set2.setDrawCircleHole(false);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setDrawCircles(false);

        set2.setDrawCubic(true);
        set2.setCubicIntensity(0.1f);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set2);
        dataSets.add(set1);

        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // 设置动画效果
        this.animateX(xVals.size() * 10);
        this.setData(data);
    }

    private void setData(int count, float range) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xVals.add(i, "2015-08-" + i);
        }

        ArrayList<Float> yVals1 = new ArrayList<>();
        double temp = 0;
        float y = -1;
        for (int i = 0; i < count; i++) {
            temp = Math.random();
            Log.d("test", "random" + Math.random());
            temp = temp * 1;
            y += temp;
            Log.d("test", "x=" + i + ";y=" + y + ";random=" + temp);
            yVals1.add(y);
        }

        temp = 0;
        y = 0;
        ArrayList<Float> yVals2 = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            temp = Math.random();
            Log.d("test", "random" + Math.random());
            temp = temp * 0.1;
            y += temp;

            yVals2.add(y);
        }

        setData(xVals, yVals1, yVals2);
    }

    /**
     * Scans the list once for its smallest and largest values. A null or empty list skips the scan
     * and returns min and max of 0, and these zeros still take part in getMinMax.
     */
    public MinMaxValue getListMinMax(List<Float> data) {
        MinMaxValue minmax = new MinMaxValue();
        if (data != null && data.size() > 0) {
            int count = data.size();

            minmax.min = 41;
            minmax.max = -2;
            for (int i = 0; i < count; i++) {
                float val = data.get(i);
                if (val > minmax.max) {
                    minmax.max = val;
                }

                if (val < minmax.min) {
                    minmax.min = val;
                }
            }
        }
        return minmax;
    }

    /**
     * choose the smaller min value of the two data and the max of the two
     *
     * @param data1
     * @param data2
     * @return
     */
    public MinMaxValue getMinMax(MinMaxValue data1, MinMaxValue data2) {
        MinMaxValue dataMinMax = new MinMaxValue();
        dataMinMax.min = Math.min(data1.min, data2.min);
        dataMinMax.max = Math.max(data1.max, data2.max);
        return dataMinMax;
    }

    public float getStep(MinMaxValue minMax) {
        Log.d("test", "raw min = " + minMax.min);
        Log.d("test", "raw man = " + minMax.max);
        // Quarters the data range to get a raw step, then rounds it up to the next candidate in
        // stepList. Example: min -0.03 and max 0.04 give 0.0175, which lies between 0.01 and
        // 0.025, so the step becomes 0.025. A flat series, with raw step 0, gets the smallest
        // candidate, 0.0025. A raw step equal to a candidate fails the strict comparisons and is
        // kept as it is.
        float step = (minMax.max - minMax.min) / 4;
        step = Math.abs(step);
        for (int i = 0; i < stepList.size() - 2; i++) {
            Float tmp1 = stepList.get(i);
            Float tmp2 = stepList.get(i + 1);

            if (i == 0 && step <= tmp1) {
                step = tmp1;
                break;
            } else if (i == stepList.size() - 2 && step >= tmp2) {
                step = tmp2;
                break;
            } else {
                if (step > tmp1 && step < tmp2) {
                    step = tmp2;
                    break;
                }
            }
        }
        return step;
    }

    public ValueRange getValueRange(MinMaxValue minmax, float step) {
        ValueRange valueRange = new ValueRange();

        // Rounds min down to a multiple of step; floor is needed for negatives because the int
        // cast truncates toward zero. Example: -0.03 / 0.025 = -1.2, floored to -2, gives -0.05.
        if (minmax.min < 0) {
            double tmp1 = minmax.min / step;
            tmp1 = Math.floor(tmp1);
            valueRange.min = (float) (tmp1 * step);
        } else {
            valueRange.min = ((int) (minmax.min / step)) * step;
        }
        // The range spans four steps: -0.05 + 4 × 0.025 = 0.05, which covers the max of 0.04, so
        // the example ends here.
        valueRange.max = valueRange.min + 4 * step;
        // When four steps fall short of the data, retries with the next larger candidate step.
        // Once no larger candidate exists, the top is stretched to the data maximum instead.
        if (valueRange.max < minmax.max) {
            //repeat to find the best range and step
            float nextStep = findNextStep(step);
            if (nextStep > step) {
                valueRange = getValueRange(minmax, nextStep);
            } else {
                valueRange.max = minmax.max;
            }
        }
        return valueRange;
    }

    /**
     * Returns the first candidate strictly larger than step, or step itself when none is larger,
     * which is how getValueRange knows to stop recursing.
     */
    private float findNextStep(float step) {
        float res = step;
        for (int i = 0; i < stepList.size(); i++) {
            if (step < stepList.get(i)) {
                res = stepList.get(i);
                break;
            }
        }
        return res;

    }

    /**
     * Smallest and largest raw values of one or both series.
     */
    class MinMaxValue {
        public float min;
        public float max;
    }

    /**
     * Axis bounds after rounding to the chosen step.
     */
    class ValueRange {
        public float min;
        public float max;
    }

    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {

            // Scales the fraction to a percentage, so 0.025 becomes "2.50%". A small negative that
            // formats as "-0.00" is shown as "0.00", so zero never carries a minus sign.
            String afterFormat = df.format(value * 100);
            if ("-0.00".equals(afterFormat))
                afterFormat = "0.00";
            String res = afterFormat + "%";
            return res;
        }
    }
}
