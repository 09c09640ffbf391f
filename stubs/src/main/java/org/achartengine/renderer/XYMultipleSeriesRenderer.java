// Stand-in for achartengine (not served here): the settings of a whole x/y chart and the renderers of its series, in dataset order.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps achartengine's default settings, but holds one y scale only, with no per-scale bounds or
 * setters as the real renderer has.
 */
public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private float chartTitleTextSize = 15f;
    private float axisTitleTextSize = 12f;
    private float labelsTextSize = 10f;
    private float legendTextSize = 12f;
    private float pointSize = 3f;

    // NaN: the bound follows the data.
    private double xAxisMin = Double.NaN;
    /**
     * These four bounds are one pair of y bounds for all series; achartengine keeps y bounds per
     * scale, and these match its scale 0.
     */
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private double[] panLimits;
    private double[] zoomLimits;

    private int xLabels = 5;
    private int yLabels = 5;
    private boolean xRoundedLabels = true;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;

    private boolean showGrid;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private boolean showLegend = true;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;

    // top, left, bottom, right in pixels
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private double barSpacing;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** A text label shown at x instead of a number; labels stay sorted by x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return Collections.unmodifiableMap(xTextLabels);
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /** {minX, maxX, minY, maxY}; kept as a setting only, the chart does not pan. */
    public void setPanLimits(double[] limits) {
        this.panLimits = limits;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    /** {minX, maxX, minY, maxY}; kept as a setting only, the chart does not zoom. */
    public void setZoomLimits(double[] limits) {
        this.zoomLimits = limits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    /** Number of numeric x labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        this.xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setXRoundedLabels(boolean rounded) {
        this.xRoundedLabels = rounded;
    }

    public boolean isXRoundedLabels() {
        return xRoundedLabels;
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /** Colour of the y labels; this chart has one y scale, so scale is not told apart. */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** Colour of the chart and axis titles. */
    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /** Margins around the plot in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Whether the plot is filled with the background colour (otherwise it stays transparent). */
    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    /** Gap between bars as a share of a bar's width. */
    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }
}
