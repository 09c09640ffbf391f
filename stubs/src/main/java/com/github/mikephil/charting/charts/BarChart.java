// Stand-in for MPAndroidChart (not served here): a bar chart View; the series' bars stand side by side in each label slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    /** Each label owns an equal slot; its x is the slot's centre. */
    @Override
    protected float xPosition(int index, int count, RectF content) {
        return content.left + content.width() * (index + 0.5f) / Math.max(1, count);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float min, float max) {
        BarData data = getData();
        int count = data.getXValCount();
        int sets = data.getDataSetCount();
        float slot = content.width() / Math.max(1, count);
        float barWidth = slot * 0.8f / Math.max(1, sets);
        float base = yPosition(Math.max(min, Math.min(max, 0f)), content, min, max);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = xPosition(e.getXIndex(), count, content) - slot * 0.4f + s * barWidth;
                float top = yPosition(e.getVal(), content, min, max);
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
            }
        }
    }
}
