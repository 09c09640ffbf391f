package evvavik.ui.trend;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import evvavik.TREND_TYPE;

/**
 * The steps the activity runs on a trend page: POSInit and paintInit when the trend screen is
 * built, initData to read the records, then the chart view or the datasets and renderer.
 */
public interface TrendInterface
{
    void POSInit(int posType, float widthSizeTimes, float heightSizeTimes, int width, int height);
    void paintInit(Typeface typeface);
    void setTrendType(TREND_TYPE type);
    void initData(ListActivity activity);
    XYMultipleSeriesDataset getChartDataset();
    XYMultipleSeriesDataset getBarChartDataset();
    XYMultipleSeriesRenderer getRenderer();
    View getView(Context context, int width, int height);
}
