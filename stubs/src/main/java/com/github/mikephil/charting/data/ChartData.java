// Stand-in for MPAndroidChart (not served here): the x labels of a chart and the series placed on them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    protected static <S> List<S> listOf(S one) {
        List<S> list = new ArrayList<S>();
        list.add(one);
        return list;
    }

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<T> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Smallest value over every series; +infinity when there is none. */
    public float getYMin() {
        float min = Float.POSITIVE_INFINITY;
        for (T set : dataSets) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    /** Largest value over every series; -infinity when there is none. */
    public float getYMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (T set : dataSets) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
