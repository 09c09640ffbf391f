/*
 * Builds one chart of the three blood-pressure series for the current user. getView queries the
 * user's database according to ProductRef.modeShow and walks the cursor once to fill three
 * per-series lists, one shared label list and a flat array of all values. It then closes the
 * cursor, the page's db and the connection. The lists become bar or line data sets depending on
 * mTrendType, and the flat array sets one common y range, so pulse and the pressures share an
 * axis. An unknown mode is stored back as TIME, and the method calls itself once.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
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
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

/**
 * Trend of the blood-pressure meter (KP): systolic, diastolic and pulse from the user's KP
 * database, as lines or bars (mTrendType). TIME shows every record (or, after an e-mail filter,
 * those in its range), DAY each day's averages; any other mode is switched to TIME. Pressures are
 * shown in mmHg, or in kPa (mmHg / 7.5) when ProductRef.is_mmHg is off.
 */
public class KpTrendWithMpa extends TrendPage {

    private static final String TABLE_NAME = "resultdata";
    private static final String DATETIME = "mydatetime";
    private static final String ASC = " asc";
    /**
     * The index order is shared with LEGENDS, the colour table and the value loops; indices 0 and
     * 1 are the pressures, and only they get a unit and the kPa division.
     */
    private static final String[] COLUMNS = {"systonic", "diastonic", "heartrate"};
    private static final String[] LEGENDS = {"SYS", "DIA", "PULSE"};

    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            // is_mmHg is read each time a value is formatted, not when the chart is built; kPa
            // needs a decimal, since 120 mmHg shows as 16.0.
            return ProductRef.is_mmHg ? String.format(Locale.ENGLISH, "%.0f", value)
                    : String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    @Override
    public View getView(Context context, int w, int h) {
        DBConnection connection = new DBConnection(context, "result_data_db_" + ProductRef.userId);
        // The database is kept in the inherited db field, which is closed again before the chart
        // is built.
        db = connection.getReadableDatabase();
        Cursor cursor;
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                if (SharedPrefsUtil.EMAIL_SENT_IMG == 0) {
                    cursor = db.query(TABLE_NAME, new String[]{COLUMNS[0], COLUMNS[1], COLUMNS[2], DATETIME},
                            null, null, null, null, DATETIME + ASC);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    cursor = db.query(TABLE_NAME, new String[]{COLUMNS[0], COLUMNS[1], COLUMNS[2], DATETIME},
                            DATETIME + " BETWEEN ? AND ?",
                            new String[]{sdf.format(ProductRef.startCalendar.getTime()),
                                    sdf.format(ProductRef.endCalendar.getTime())},
                            null, null, DATETIME + ASC);
                }
                break;
            case DAY:
                // DAY averages each column per calendar date, so values can be fractional, as 120
                // and 125 give 122.5, and the labels carry the date only.
                cursor = db.query(TABLE_NAME,
                        new String[]{"avg(systonic) as systonic", "avg(diastonic) as diastonic",
                                "avg(heartrate) as heartrate", "date(" + DATETIME + ") as " + DATETIME},
                        null, null, "date(" + DATETIME + ")", null, DATETIME + ASC);
                break;
            default:
                db.close();
                connection.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(context, w, h);
        }

        // values[series] holds the points of systolic, diastolic and pulse; a blank label at both
        // ends keeps the first and last points off the chart edges.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<ArrayList<Float>> values = new ArrayList<ArrayList<Float>>();
        // Series i of record r lands at r * 3 + i, so the second record's pulse is at index 5.
        double[] all = new double[cursor.getCount() * COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++)
            values.add(new ArrayList<Float>());
        xVals.add("");
        while (cursor.moveToNext()) {
            xVals.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
            for (int i = 0; i < COLUMNS.length; i++) {
                float value = cursor.getFloat(cursor.getColumnIndex(COLUMNS[i]));
                // Only the two pressures are converted: 120 mmHg becomes 16.0 kPa, while the pulse
                // is left as stored.
                if (!ProductRef.is_mmHg && i < 2)
                    value = value / 7.5f;
                values.get(i).add(value);
                all[cursor.getPosition() * COLUMNS.length + i] = value;
            }
        }
        xVals.add("");
        cursor.close();
        db.close();
        connection.close();

        String unit = ProductRef.is_mmHg ? "(mmHg)" : "(kPa)";
        BarLineChartBase<?> chart;
        // BAR gives a bar chart; every other trend type falls to the line chart.
        switch (mTrendType) {
            case BAR: {
                ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
                for (int i = 0; i < COLUMNS.length; i++) {
                    ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
                    for (int j = 0; j < values.get(i).size(); j++)
                        entries.add(new BarEntry(values.get(i).get(j), j + 1));
                    // Only SYS and DIA carry the pressure unit in their legend.
                    BarDataSet set = new BarDataSet(entries, LEGENDS[i] + (i < 2 ? unit : ""));
                    set.setValueFormatter(FORMATTER);
                    set.setColor(ColorTemplate.COLORFUL_COLORS[i]);
                    sets.add(set);
                }
                BarChart bar = new BarChart(context);
                bar.setData(new BarData(xVals, sets));
                chart = bar;
                break;
            }
            default: {
                ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
                for (int i = 0; i < COLUMNS.length; i++) {
                    ArrayList<Entry> entries = new ArrayList<Entry>();
                    for (int j = 0; j < values.get(i).size(); j++)
                        entries.add(new Entry(values.get(i).get(j), j + 1));
                    LineDataSet set = new LineDataSet(entries, LEGENDS[i] + (i < 2 ? unit : ""));
                    set.setValueFormatter(FORMATTER);
                    set.setColor(ColorTemplate.COLORFUL_COLORS[i]);
                    sets.add(set);
                }
                LineChart line = new LineChart(context);
                line.setData(new LineData(xVals, sets));
                chart = line;
                break;
            }
        }
        chart.setDescription(context.getString(R.string.kp));

        // Three deviations around the mean, widened to every value and floored at 0; a flat series
        // gets a deviation of 1 so it keeps a visible band.
        Statistics stat = new Statistics(all);
        double std = stat.getStdDev();
        if (std == 0)
            std = 1;
        float max = Math.max((float) (stat.getMean() + std * 3), (float) stat.getMax());
        // A mean of 90 and a deviation of 20 give an axis from min(max(30, 0), lowest) to max(150,
        // highest); a negative value can still take the bottom below 0, because the floor is
        // applied before the lowest value is taken.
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
        // The right axis gets the same range and formatter above but is hidden here, so only the
        // left axis is drawn.
        chart.getAxisRight().setEnabled(false);
        chart.invalidate();
        return chart;
    }
}
