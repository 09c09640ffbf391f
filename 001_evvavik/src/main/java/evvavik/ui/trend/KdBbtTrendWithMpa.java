package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

/**
 * Line chart of the KD BBT (basal) thermometer's readings, hundredths of a degree with ℃ in
 * systonic and ℉ in diastonic. TIME shows every reading (or, after an e-mail filter, those in its
 * range); DAY shows each day's first reading, the one taken on waking. Any other mode is switched
 * to TIME.
 */
public class KdBbtTrendWithMpa extends TrendPage {

    private static final String TABLE_NAME = "resultdata";
    private static final String DATETIME = "mydatetime";
    private static final String ASC = " asc";

    /**
     * Two decimals with a dot separator whatever the locale, as the BBT pages show readings.
     */
    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.2f", value);
        }
    };

    @Override
    public View getView(Context appContext, int devId, int profileId) {
        boolean isUnitCelsius = SharedPrefsUtil.getValue(appContext, "kdunit", true);
        String column = isUnitCelsius ? KdRef.Temperture : KdRef.Fahrenheit;

        DBConnection mDBConnection = new DBConnection(appContext, KdRef.getDatabaseName() + ProductRef.userId);
        db = mDBConnection.getReadableDatabase();

        Cursor cursor;
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                if (SharedPrefsUtil.EMAIL_SENT_IMG == 0) {
                    cursor = db.query(TABLE_NAME, new String[]{column, DATETIME}, null, null, null, null, DATETIME + ASC);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    cursor = db.query(TABLE_NAME, new String[]{column, DATETIME}, DATETIME + " BETWEEN ? AND ?",
                            new String[]{sdf.format(ProductRef.startCalendar.getTime()),
                                    sdf.format(ProductRef.endCalendar.getTime())},
                            null, null, DATETIME + ASC);
                }
                break;
            case DAY:
                // With a single min() SQLite takes the other columns from the row holding it, so
                // each day gives its earliest reading.
                cursor = db.query(TABLE_NAME, new String[]{column, "min(" + DATETIME + ") as " + DATETIME},
                        null, null, "date(" + DATETIME + ")", null, DATETIME + ASC);
                break;
            default:
                db.close();
                mDBConnection.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(appContext, devId, profileId);
        }

        double[] temps = new double[cursor.getCount()];
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Blank labels at both ends keep the first and last points off the chart edges.
        xVals.add("");
        while (cursor.moveToNext()) {
            float value = cursor.getFloat(cursor.getColumnIndex(column)) / 100.f;
            temps[cursor.getPosition()] = value;
            xVals.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
            yVals.add(new Entry(value, xVals.size() - 1));
        }
        xVals.add("");
        cursor.close();
        db.close();
        mDBConnection.close();

        LineDataSet set = new LineDataSet(yVals, "Temperature" + (isUnitCelsius ? "(℃)" : "(℉)"));
        set.setValueFormatter(FORMATTER);
        set.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        LineChart chart = new LineChart(appContext);
        chart.setDescription(appContext.getString(R.string.kd_bbt));
        chart.setData(new LineData(xVals, set));

        // Three deviations around the mean, widened to every reading and floored at 0; a flat
        // series gets a deviation of 1 so it keeps a visible band.
        Statistics stat = new Statistics(temps);
        double std = stat.getStdDev();
        if (std == 0)
            std = 1;
        float max = Math.max((float) (stat.getMean() + std * 3), (float) stat.getMax());
        float min = Math.min(Math.max((float) (stat.getMean() - std * 3), 0), (float) stat.getMin());

        chart.getAxisLeft().setAxisMaxValue(max);
        chart.getAxisLeft().setAxisMinValue(min);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setAxisMaxValue(max);
        chart.getAxisRight().setAxisMinValue(min);
        chart.getAxisRight().setStartAtZero(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisLeft().setValueFormatter(FORMATTER);
        chart.getAxisRight().setValueFormatter(FORMATTER);
        chart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));
        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        chart.invalidate();

        return chart;
    }
}
