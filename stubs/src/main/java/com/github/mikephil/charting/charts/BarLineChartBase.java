// Stand-in for MPAndroidChart (not served here): a chart with x axis, two y axes and a legend, drawn as a plain frame (no touch, no zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;
import java.util.Locale;

/**
 * Lays out the plot area from padding, the enabled axes, the x labels and the footer, then draws
 * the background, the axis labels, the clipped data, a frame, the legend and the description in
 * that order; unlike MPAndroidChart, it draws no grid lines even though its axes there draw them
 * by default.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleYEnabled = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Kept as a setting only: this chart does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    /** Kept as a setting only: this chart does not scale. */
    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    /** Colour that fills the plot area behind the data. */
    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    /** x of the label slot at index in the plot area. */
    protected abstract float xPosition(int index, int count, RectF content);

    /** Draws the series in the plot area, values mapped by the left axis range min..max. */
    protected abstract void drawData(Canvas canvas, RectF content, float min, float max);

    protected static float yPosition(float value, RectF content, float min, float max) {
        return content.bottom - (value - min) / (max - min) * content.height();
    }

    protected static String format(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value)
                : String.format(Locale.ENGLISH, "%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        T data = getData();
        float text = dp(10);
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        boolean xTop = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        boolean xBottom = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        boolean legendBelow = legend.isEnabled()
                && legend.getPosition() == Legend.LegendPosition.BELOW_CHART_LEFT;
        boolean footer = legendBelow || (getDescription() != null && getDescription().length() > 0);
        RectF content = new RectF(
                getPaddingLeft() + (axisLeft.isEnabled() ? dp(44) : dp(8)),
                getPaddingTop() + dp(8) + (xTop ? text * 1.6f : 0),
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? dp(44) : dp(8)),
                getHeight() - getPaddingBottom() - dp(8) - (xBottom ? text * 1.6f : 0)
                        - (footer ? text * 1.6f : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        paint.setColor(gridBackgroundColor);
        canvas.drawRect(content, paint);

        // Both axes take their range from the min and max of all series together, whereas
        // MPAndroidChart gives each y axis the range of only the series set to depend on it.
        float[] left = axisLeft.range(data.getYMin(), data.getYMax());
        float[] right = axisRight.range(data.getYMin(), data.getYMax());
        drawYLabels(canvas, axisLeft, content, left, content.left - dp(4), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, content, right, content.right + dp(4), Paint.Align.LEFT);
        drawXLabels(canvas, data.getXVals(), content, xTop);

        canvas.save();
        canvas.clipRect(content);
        // Every series is mapped by the left axis range here, whatever its axis dependency;
        // MPAndroidChart maps each series through the transformer of its own axis.
        drawData(canvas, content, left[0], left[1]);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        canvas.drawRect(content, paint);
        paint.setStyle(Paint.Style.FILL);

        if (legend.isEnabled()) {
            drawLegend(canvas, data, content, legendBelow);
        }
        if (getDescription() != null && getDescription().length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getDescription(), getWidth() - getPaddingRight() - dp(4),
                    getHeight() - getPaddingBottom() - dp(4), paint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, RectF content, float[] range, float x,
                             Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = Math.max(2, axis.getLabelCount());
        paint.setColor(Color.BLACK);
        paint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            float value = range[0] + (range[1] - range[0]) * i / (count - 1);
            float y = content.bottom - content.height() * i / (count - 1);
            canvas.drawText(format(axis.getValueFormatter(), value), x, y + paint.getTextSize() / 3,
                    paint);
        }
    }

    private void drawXLabels(Canvas canvas, List<String> labels, RectF content, boolean top) {
        if (!xAxis.isEnabled() || labels.isEmpty()) {
            return;
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = 1f;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int n = labels.size();
        float spacing = n > 1 ? Math.abs(xPosition(1, n, content) - xPosition(0, n, content))
                : content.width();
        // Every step-th label is drawn so that neighbours do not overlap.
        int step = Math.max(1, (int) Math.ceil(widest * 1.2f / Math.max(1f, spacing)));
        float y = top ? content.top - dp(4) : content.bottom + paint.getTextSize() * 1.2f;
        for (int i = 0; i < n; i += step) {
            canvas.drawText(labels.get(i), xPosition(i, n, content), y, paint);
        }
    }

    private void drawLegend(Canvas canvas, T data, RectF content, boolean below) {
        float text = paint.getTextSize();
        float box = text * 0.8f;
        paint.setTextAlign(Paint.Align.LEFT);
        if (below) {
            float x = getPaddingLeft() + dp(legend.getXOffset());
            float y = getHeight() - getPaddingBottom() - dp(4);
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - box, x + box, y, paint);
                x += box + dp(3);
                paint.setColor(Color.BLACK);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + dp(8);
            }
            return;
        }
        float rightEdge = content.right - dp(legend.getXOffset());
        float y = content.top + text * 1.3f;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float x = rightEdge - paint.measureText(label) - box - dp(3);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x + box + dp(3), y, paint);
            y += text * 1.3f;
        }
    }
}
