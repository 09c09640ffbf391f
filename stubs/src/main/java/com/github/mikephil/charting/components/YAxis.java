// Stand-in for MPAndroidChart (not served here): a value axis with an optional fixed range and a label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private Float customMax;
    private Float customMin;
    private boolean startAtZero = true;
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }

    public void setAxisMaxValue(float max) {
        customMax = max;
    }

    public void setAxisMinValue(float min) {
        customMin = min;
    }

    /** Drops a fixed maximum, so the range follows the data again. */
    public void resetAxisMaxValue() {
        customMax = null;
    }

    /** Drops a fixed minimum, so the range follows the data again. */
    public void resetAxisMinValue() {
        customMin = null;
    }

    public boolean isAxisMaxCustom() {
        return customMax != null;
    }

    public boolean isAxisMinCustom() {
        return customMin != null;
    }

    /** The fixed maximum, or NaN when none is set. */
    public float getAxisMaxValue() {
        return customMax == null ? Float.NaN : customMax;
    }

    /** The fixed minimum, or NaN when none is set. */
    public float getAxisMinValue() {
        return customMin == null ? Float.NaN : customMin;
    }

    /** When on (the default), an axis whose lowest value is above zero is taken down to zero. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Number of labels; with force, exactly that many evenly spaced labels are drawn. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /**
     * The range drawn for data spanning dataMin..dataMax: a fixed bound wins over the data, and
     * start-at-zero takes a positive minimum down to 0. An empty or flat range is widened by 1.
     */
    public float[] range(float dataMin, float dataMax) {
        if (Float.isInfinite(dataMin) || Float.isInfinite(dataMax)) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float min = customMin != null ? customMin : dataMin;
        float max = customMax != null ? customMax : dataMax;
        if (startAtZero && min > 0f) {
            min = 0f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }
}
