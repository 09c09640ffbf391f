/*
 * Builds the glucose line chart for the current user from that user's own result database. getView
 * picks a query from the shared ProductRef.modeShow, then copies each row into a statistics array,
 * a label list and chart entries. It closes the cursor and database before it configures the chart
 * and its left axis from the readings' spread. A mode other than TIME or DAY is written back into
 * ProductRef.modeShow as TIME, and the method calls itself once, so the shared setting stays TIME
 * afterwards.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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
 * Glucose trend of the current user, in the unit chosen by KGUNIT: every reading (TIME) or the
 * highest reading of each day (DAY).
 */
public class KgTrendWithMpa extends TrendPage {

    private static final String TABLE_NAME = "resultdata";
    private static final String DATETIME = "mydatetime";

    @Override
    public View getView(Context context, int w, int h) {
        // KGUNIT is read once here, so the column, the formatter and the legend all use the same
        // unit while the chart is built.
        final boolean isMg = ProductRef.KGUNIT;
        // systonic holds mg/dL and diastonic mmol/L, both times 10.
        final String column = isMg ? "systonic" : "diastonic";
        final ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Whole numbers for mg/dL and one decimal for mmol/L, with a dot in every locale;
                // 108.0 shows as 108 and 6.04 as 6.0.
                return String.format(Locale.ENGLISH, isMg ? "%.0f" : "%.1f", value);
            }
        };
        DBConnection drl = new DBConnection(context, "kg_result_data_db_" + ProductRef.userId);
        SQLiteDatabase db = drl.getReadableDatabase();
        Cursor cursor;
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                String timeSelection = null;
                String[] timeArgs = null;
                // A nonzero EMAIL_SENT_IMG limits TIME to the range from startCalendar to
                // endCalendar, including both ends; BETWEEN compares text here, so it follows time
                // order only while the stored values sort like the yyyy-MM-dd HH:mm pattern.
                if (SharedPrefsUtil.EMAIL_SENT_IMG != 0) {
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timeSelection = DATETIME + " BETWEEN ? AND ?";
                    timeArgs = new String[]{format.format(ProductRef.startCalendar.getTime()),
                            format.format(ProductRef.endCalendar.getTime())};
                }
                cursor = db.query(TABLE_NAME, new String[]{column, DATETIME},
                        timeSelection, timeArgs, null, null, DATETIME + " asc");
                break;
            case DAY:
                // DAY groups by calendar date and keeps each day's highest value; the date column
                // is renamed to mydatetime so the loop below reads both modes alike, with day
                // labels carrying no time.
                cursor = db.query(TABLE_NAME,
                        new String[]{"max(" + column + ") as " + column, "date(" + DATETIME + ") as " + DATETIME},
                        null, null, "date(" + DATETIME + ")", null, DATETIME + " asc");
                break;
            default:
                db.close();
                drl.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(context, w, h);
        }
        double[] values = new double[cursor.getCount()];
        ArrayList<String> dateTimes = new ArrayList<>();
        ArrayList<Entry> vals = new ArrayList<>();
        // Blank labels pad both ends; an entry's x index equals its label's index.
        dateTimes.add("");
        while (cursor.moveToNext()) {
            // Stored tenths become units: 1080 gives 108.0 mg/dL, and 60 gives 6.0 mmol/L.
            float value = cursor.getFloat(cursor.getColumnIndex(column)) / 10.0F;
            values[cursor.getPosition()] = value;
            dateTimes.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
            vals.add(new Entry(value, dateTimes.size() - 1));
        }
        dateTimes.add("");
        cursor.close();
        db.close();
        drl.close();

        LineDataSet set = new LineDataSet(vals, "Glucose" + (isMg ? "(mg/dL)" : "(mmol/L)"));
        set.setValueFormatter(formatter);
        set.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        LineChart lineChart = new LineChart(context);
        lineChart.setDescription(context.getString(R.string.kg));
        lineChart.setData(new LineData(dateTimes, set));

        Statistics statistics = new Statistics(values);
        double std = statistics.getStdDev();
        double avg = statistics.getMean();
        // A single reading has no spread; 1 keeps the axis from collapsing.
        if (std == 0) {
            std = 1;
        }
        YAxis axisLeft = lineChart.getAxisLeft();
        // The top is three deviations above the mean or the highest reading, whichever is higher;
        // a mean of 6.0 and a deviation of 0.5 give max(7.5, highest).
        axisLeft.setAxisMaxValue((float) Math.max(avg + std * 3, set.getYMax()));
        // The bottom is the lower of three deviations below the mean and the lowest reading, but
        // never under 0: a mean of 6.0, a deviation of 2.5 and a lowest reading of 4.0 give max(0,
        // min(-1.5, 4.0)) = 0.
        axisLeft.setAxisMinValue((float) Math.max(0, Math.min(avg - std * 3, set.getYMin())));
        axisLeft.setStartAtZero(false);
        axisLeft.setValueFormatter(formatter);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));
        lineChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        lineChart.getLegend().setXOffset(10);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.invalidate();
        return lineChart;
    }
}
