// Stand-in for MPAndroidChart (not served here): a chart View holding its data and description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private String description = "";

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** Puts the data on the chart; it is drawn on the next invalidate. */
    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** Text drawn in the chart's bottom right corner. */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
