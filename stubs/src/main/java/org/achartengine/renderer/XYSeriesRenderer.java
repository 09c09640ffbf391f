// Stand-in for achartengine (not served here): how one x/y series is drawn: point mark, line width, fill below the line.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1f;
    private boolean fillBelowLine;
    private int fillBelowLineColor;

    /** Mark drawn at each point; null draws none. */
    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillBelowLine(boolean fillBelowLine) {
        this.fillBelowLine = fillBelowLine;
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    public void setFillBelowLineColor(int color) {
        this.fillBelowLineColor = color;
    }

    public int getFillBelowLineColor() {
        return fillBelowLineColor;
    }
}
