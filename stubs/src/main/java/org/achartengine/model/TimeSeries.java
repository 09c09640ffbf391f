// Stand-in for achartengine (not served here): a series whose x values are times in milliseconds.
package org.achartengine.model;

public class TimeSeries extends XYSeries {
    public TimeSeries(String title) {
        super(title);
    }
}
