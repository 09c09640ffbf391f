// Stand-in for achartengine (not served here): the mark drawn at each point of a series.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, SQUARE
}
