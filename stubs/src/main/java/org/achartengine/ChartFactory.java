// Stand-in for achartengine (not served here): builds the View of a chart from a dataset and its renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * A chart where series i is drawn as types[i]: "Bar" gives bars, anything else (e.g. "Line")
     * a line; series past the end of types are lines.
     */
    public static GraphicalView getCombinedXYChartView(Context context,
            XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }
}
