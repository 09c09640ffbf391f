// Stand-in for achartengine (not served here): a View that draws an x/y dataset as plain lines, points and bars inside labelled axes (no pan, no zoom).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Draws the dataset itself, with one shared y range, evenly spaced labels and only bars or lines.
 * achartengine's view instead wraps a chart object and also pans and zooms on touch.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
                         XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types == null ? new String[0] : types.clone();
        setWillNotDraw(false);
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** How series index is drawn: "Bar" or "Line". */
    public String getType(int index) {
        // Types other than Bar, such as Scatter or Cubic, are drawn as straight lines here,
        // whereas achartengine draws points only or a smoothed line for them.
        return index < types.length && "Bar".equalsIgnoreCase(types[index]) ? "Bar" : "Line";
    }

    /** Redraws the chart, e.g. after series got new points. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (dataset == null || renderer == null || w <= 0 || h <= 0) {
            return;
        }
        int[] m = renderer.getMargins() != null && renderer.getMargins().length >= 4
                ? renderer.getMargins() : new int[4];
        RectF plot = new RectF(m[1], m[0], w - m[3], h - m[2]);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.getMarginsColor() != Color.TRANSPARENT) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        double[] x = range(true, renderer.getXAxisMin(), renderer.getXAxisMax());
        // Every series shares this one y range, so a series' scale number is ignored; achartengine
        // gives each scale its own range.
        double[] y = range(false, renderer.getYAxisMin(), renderer.getYAxisMax());
        drawLabelsAndGrid(canvas, plot, x, y);

        canvas.save();
        canvas.clipRect(plot);
        drawSeries(canvas, plot, x, y);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setStyle(Paint.Style.FILL);

        drawTitles(canvas, plot, w, h);
    }

    /** Fixed bounds win; a NaN bound follows the data. An empty or flat range is widened by 1. */
    private double[] range(boolean xAxis, double fixedMin, double fixedMax) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = xAxis ? series.getX(i) : series.getY(i);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (!Double.isNaN(fixedMin)) {
            min = fixedMin;
        }
        if (!Double.isNaN(fixedMax)) {
            max = fixedMax;
        }
        if (Double.isInfinite(min) || Double.isInfinite(max)) {
            min = 0;
            max = 1;
        }
        if (max <= min) {
            max = min + 1;
        }
        return new double[]{min, max};
    }

    private static float px(double v, RectF plot, double[] x) {
        return (float) (plot.left + (v - x[0]) / (x[1] - x[0]) * plot.width());
    }

    private static float py(double v, RectF plot, double[] y) {
        return (float) (plot.bottom - (v - y[0]) / (y[1] - y[0]) * plot.height());
    }

    private boolean isTimeChart() {
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            if (dataset.getSeriesAt(s) instanceof TimeSeries) {
                return true;
            }
        }
        return false;
    }

    private static String number(double v, boolean rounded) {
        if (rounded || v == Math.rint(v)) {
            return String.valueOf(Math.round(v));
        }
        return String.format(Locale.ENGLISH, "%.1f", v);
    }

    private void drawLabelsAndGrid(Canvas canvas, RectF plot, double[] x, double[] y) {
        float textSize = renderer.getLabelsTextSize();
        paint.setTextSize(textSize);
        Paint grid = new Paint();
        grid.setColor(renderer.getGridColor());
        grid.setStrokeWidth(1f);

        int yCount = renderer.getYLabels();
        paint.setColor(renderer.getYLabelsColor(0));
        paint.setTextAlign(renderer.getYLabelsAlign());
        float yLabelX = renderer.getYLabelsAlign() == Paint.Align.RIGHT ? plot.left - 4
                : renderer.getYLabelsAlign() == Paint.Align.LEFT ? plot.left + 4 : plot.left / 2;
        // Labels fall at yCount equal steps from min to max, so 0..10 with 5 gives 0, 2, 4, 6, 8,
        // 10; achartengine picks rounded label steps instead.
        for (int i = 0; yCount > 0 && i <= yCount; i++) {
            double v = y[0] + (y[1] - y[0]) * i / yCount;
            float py = py(v, plot, y);
            if (renderer.isShowGrid()) {
                canvas.drawLine(plot.left, py, plot.right, py, grid);
            }
            canvas.drawText(number(v, false), yLabelX, py + textSize / 3, paint);
        }

        float labelY = plot.bottom + textSize * 1.2f;
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        int xCount = renderer.getXLabels();
        boolean time = isTimeChart();
        // Time labels always use month/day; achartengine's time chart chooses a date or time
        // format by the span shown.
        SimpleDateFormat date = new SimpleDateFormat("MM/dd", Locale.getDefault());
        for (int i = 0; xCount > 0 && i <= xCount; i++) {
            double v = x[0] + (x[1] - x[0]) * i / xCount;
            float px = px(v, plot, x);
            if (renderer.isShowGrid()) {
                canvas.drawLine(px, plot.top, px, plot.bottom, grid);
            }
            String text = time ? date.format(new Date((long) v)) : number(v, renderer.isXRoundedLabels());
            canvas.drawText(text, px, labelY, paint);
        }
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double v = label.getKey();
            if (v < x[0] || v > x[1]) {
                continue;
            }
            float px = px(v, plot, x);
            if (renderer.isShowGrid()) {
                canvas.drawLine(px, plot.top, px, plot.bottom, grid);
            }
            canvas.drawText(label.getValue(), px, labelY, paint);
        }
    }

    private XYSeriesRenderer seriesRenderer(int index) {
        if (index < renderer.getSeriesRendererCount()) {
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(index);
            if (r instanceof XYSeriesRenderer) {
                return (XYSeriesRenderer) r;
            }
            XYSeriesRenderer copy = new XYSeriesRenderer();
            copy.setColor(r.getColor());
            return copy;
        }
        return new XYSeriesRenderer();
    }

    private void drawSeries(Canvas canvas, RectF plot, double[] x, double[] y) {
        int bars = 0;
        float step = Float.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            if (!"Bar".equals(getType(s))) {
                continue;
            }
            bars++;
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 1; i < series.getItemCount(); i++) {
                float d = Math.abs(px(series.getX(i), plot, x) - px(series.getX(i - 1), plot, x));
                if (d > 0) {
                    step = Math.min(step, d);
                }
            }
        }
        if (step == Float.MAX_VALUE) {
            step = plot.width() / 10;
        }
        float barWidth = (float) (step / (1 + renderer.getBarSpacing()) / Math.max(1, bars));
        float base = py(Math.max(y[0], Math.min(y[1], 0)), plot, y);

        int bar = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = seriesRenderer(s);
            if ("Bar".equals(getType(s))) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r.getColor());
                for (int i = 0; i < series.getItemCount(); i++) {
                    float left = px(series.getX(i), plot, x) - barWidth * bars / 2 + bar * barWidth;
                    float top = py(series.getY(i), plot, y);
                    canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
                }
                bar++;
            } else {
                drawLine(canvas, plot, x, y, series, r);
            }
        }
    }

    private void drawLine(Canvas canvas, RectF plot, double[] x, double[] y, XYSeries series,
                          XYSeriesRenderer r) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            float px = px(series.getX(i), plot, x);
            float py = py(series.getY(i), plot, y);
            if (i == 0) {
                line.moveTo(px, py);
            } else {
                line.lineTo(px, py);
            }
        }
        if (r.isFillBelowLine()) {
            Path fill = new Path(line);
            fill.lineTo(px(series.getX(n - 1), plot, x), plot.bottom);
            fill.lineTo(px(series.getX(0), plot, x), plot.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getFillBelowLineColor());
            canvas.drawPath(fill, paint);
        }
        paint.setColor(r.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r.getLineWidth());
        canvas.drawPath(line, paint);

        PointStyle style = r.getPointStyle();
        if (style == null) {
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        float size = renderer.getPointSize();
        paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int i = 0; i < n; i++) {
            float px = px(series.getX(i), plot, x);
            float py = py(series.getY(i), plot, y);
            if (style == PointStyle.SQUARE) {
                canvas.drawRect(px - size, py - size, px + size, py + size, paint);
            } else {
                canvas.drawCircle(px, py, size, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawTitles(Canvas canvas, RectF plot, int w, int h) {
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (renderer.getChartTitle() != null && renderer.getChartTitle().length() > 0) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(renderer.getChartTitle(), w / 2f,
                    Math.max(renderer.getChartTitleTextSize(), plot.top - 4), paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        if (renderer.getXTitle() != null && renderer.getXTitle().length() > 0) {
            canvas.drawText(renderer.getXTitle(), plot.centerX(),
                    plot.bottom + renderer.getLabelsTextSize() * 1.2f + renderer.getAxisTitleTextSize() * 1.2f,
                    paint);
        }
        if (renderer.getYTitle() != null && renderer.getYTitle().length() > 0) {
            canvas.save();
            canvas.rotate(-90, renderer.getAxisTitleTextSize(), plot.centerY());
            canvas.drawText(renderer.getYTitle(), renderer.getAxisTitleTextSize(), plot.centerY(), paint);
            canvas.restore();
        }
        if (!renderer.isShowLegend()) {
            return;
        }
        float size = renderer.getLegendTextSize();
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        float lx = plot.left;
        float ly = h - 4;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            String title = dataset.getSeriesAt(s).getTitle() == null ? "" : dataset.getSeriesAt(s).getTitle();
            paint.setColor(seriesRenderer(s).getColor());
            // Each legend mark is a filled square, even for a line series, where achartengine
            // draws a short line.
            canvas.drawRect(lx, ly - size * 0.8f, lx + size * 0.8f, ly, paint);
            lx += size;
            paint.setColor(renderer.getLabelsColor());
            canvas.drawText(title, lx, ly, paint);
            lx += paint.measureText(title) + size;
        }
    }
}
