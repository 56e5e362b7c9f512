/*
 * Feeds PortfolioChartView a list of dates, the portfolio's returns and the HS300 returns, then
 * reads back the LineData and the right axis. The first test checks series order, labels and
 * values, and that the axis is widened to whole steps with percent labels. The second checks that
 * a range too wide for four cells of the smallest step moves up to the next step.
 */
package com.torvotra.broker.ui.portfolio.views;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortfolioChartViewTest {

    @Test
    public void aPerformanceSeriesIsDrawnAgainstHs300OnARoundedPercentAxis() {
        PortfolioChartView chart = new PortfolioChartView(RuntimeEnvironment.getApplication());
        chart.setData(Arrays.asList("2016-03-01", "2016-03-02", "2016-03-03"),
                Arrays.asList(0.010f, 0.035f, 0.052f), Arrays.asList(-0.004f, 0.002f, 0.011f));

        LineData data = chart.getData();
        assertEquals(Arrays.asList("2016-03-01", "2016-03-02", "2016-03-03"), data.getXVals());
        // Data set 0 is the portfolio from setData's second list, and data set 1 is the index from
        // its third.
        assertEquals("组合", data.getDataSets().get(0).getLabel());
        assertEquals(0.052f, data.getDataSets().get(0).getYVals().get(2).getVal(), 1e-6);
        assertEquals("沪深300", data.getDataSets().get(1).getLabel());

        // 区间 -0.4% ~ 5.2%: 步长取 2.5%, 纵轴 -2.5% ~ 7.5% 共四格
        YAxis axis = chart.getAxisRight();
        // The bounds are whole multiples of the chosen 2.5% step, enclosing both series' extremes.
        assertEquals(-0.025f, axis.getAxisMinValue(), 1e-6);
        assertEquals(0.075f, axis.getAxisMaxValue(), 1e-6);
        // Axis labels are percents with two decimals, so 0.075 reads 7.50%.
        assertEquals("7.50%", axis.getFormattedLabel(0.075f));
    }

    @Test
    public void aRangeTheSmallestStepCannotHoldTakesTheNextStep() {
        PortfolioChartView chart = new PortfolioChartView(RuntimeEnvironment.getApplication());
        chart.setData(Arrays.asList("2016-03-01", "2016-03-02", "2016-03-03"),
                Arrays.asList(0.001f, 0.005f, 0.0105f), Arrays.asList(0.002f, 0.004f, 0.006f));

        // 区间 0.1% ~ 1.05%: 0.25% 四格只到 1%, 步长取 0.5%, 纵轴 0 ~ 2%
        YAxis axis = chart.getAxisRight();
        // The lower bound rounds down to 0 and the upper bound is four 0.5% cells above it.
        assertEquals(0f, axis.getAxisMinValue(), 1e-6);
        assertEquals(0.02f, axis.getAxisMaxValue(), 1e-6);
    }
}
