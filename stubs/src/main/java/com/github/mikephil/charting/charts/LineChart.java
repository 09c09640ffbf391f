// Stand-in for MPAndroidChart (not served here): a line chart View; each series is a line with a dot and its value at every entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each series is joined by straight segments in entry order and takes the left axis range from its
 * base class, not the range of the axis it depends on as in MPAndroidChart.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    /** Labels run from the left edge (index 0) to the right edge (the last index). */
    @Override
    protected float xPosition(int index, int count, RectF content) {
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * index / (count - 1);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float min, float max) {
        int count = getData().getXValCount();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(9));
        for (LineDataSet set : getData().getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = xPosition(e.getXIndex(), count, content);
                float y = yPosition(e.getVal(), content, min, max);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getYVals()) {
                float x = xPosition(e.getXIndex(), count, content);
                float y = yPosition(e.getVal(), content, min, max);
                paint.setColor(set.getColor());
                canvas.drawCircle(x, y, dp(3), paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(format(set.getValueFormatter(), e.getVal()), x, y - dp(5), paint);
            }
        }
        paint.setTextSize(dp(10));
    }
}
