// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry): the legend's settings
// (kept; the stand-in chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendPosition {
        ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, BELOW_CHART_LEFT, BELOW_CHART_RIGHT
    }

    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
