// Stand-in for MPAndroidChart (not served here): one bar's value at an index of the chart's x labels.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
