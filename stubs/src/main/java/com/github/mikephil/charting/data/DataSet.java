// Stand-in for MPAndroidChart (not served here): a labelled series of entries with its colour and value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private ValueFormatter valueFormatter;

    protected DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return Collections.unmodifiableList(yVals);
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** The formatter set on this series, or null when none was set. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Smallest value of the series; +infinity when it is empty. */
    public float getYMin() {
        float min = Float.POSITIVE_INFINITY;
        for (T e : yVals) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    /** Largest value of the series; -infinity when it is empty. */
    public float getYMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (T e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }
}
