/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls. Axis settings are kept; the chart draws no axis.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private int axisLineColor;
    private int textColor;
    private float axisMinimum;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The lowest value the axis shows; the chart sets it from its data. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }
}
