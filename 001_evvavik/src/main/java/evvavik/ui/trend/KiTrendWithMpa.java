/*
 * Builds an MPAndroidChart line chart of temperature readings from the same per-mode, per-user
 * database, in a single getView call. The trend mode picks the query: every reading, optionally
 * limited to a chosen time window, for TIME, or each day's maximum for DAY; any other mode is
 * switched to TIME and rebuilt. Readings are scaled to degrees, optionally converted to
 * Fahrenheit, and the left y axis is fitted from the mean and standard deviation of the plotted
 * values.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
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
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

public class KiTrendWithMpa extends TrendPage {

    private static final String TAG = "KiTrendWithMpa";
    private static final String TABLE_NAME = "resultdata";
    private static final String ASC = " asc";
    private static final String DATE_FORMAT = "date(%s)";
    private static final String MAX_FORMAT = "max(%s)";
    private static final String DATETIME = "mydatetime";
    private static final String AS = " as ";
    /**
     * Uses a dot as the decimal point and one decimal place whatever the device locale, for both
     * point values and axis labels.
     */
    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    @Override
    public View getView(Context context, int w, int h) {
        // The unit setting counts as Celsius when it has not been saved yet.
        final boolean isCelsius = SharedPrefsUtil.getValue(context, "ki_unit", true);
        DBConnection drl = new DBConnection(context, "ki_result_data_db_" +
                KiRef.MODE.values()[KiRef.SelectMode].toString() + ProductRef.userId);
        SQLiteDatabase db = drl.getReadableDatabase();
        Cursor cursor;
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                final String timeSelection;
                // When EMAIL_SENT_IMG is 0 every row is read; otherwise rows are limited to the
                // calendar range, written as yyyy-MM-dd HH:mm text, which sorts in time order so
                // BETWEEN can compare it as strings.
                if (SharedPrefsUtil.EMAIL_SENT_IMG == 0) {
                    timeSelection = null;
                } else {
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timeSelection = DATETIME + " BETWEEN " +
                            "'" + format.format(ProductRef.startCalendar.getTime()) + "'" +
                            " AND " +
                            "'" + format.format(ProductRef.endCalendar.getTime()) + "'";
                }
                cursor = db.query(TABLE_NAME, new String[]{"systonic", DATETIME},
                        timeSelection, null, null, null, DATETIME + ASC);
                break;
            case DAY:
                // Groups rows by date(mydatetime) and keeps each day's highest systonic; the
                // aliases reuse the original column names so the reading loop below works for both
                // modes.
                cursor = db.query(TABLE_NAME,
                        new String[]{
                                String.format(MAX_FORMAT, "systonic") + AS + "systonic",
                                String.format(DATE_FORMAT, DATETIME) + AS + DATETIME
                        },
                        null, null, String.format(DATE_FORMAT, DATETIME),
                        null, DATETIME + ASC
                );
                break;
            default:
                // Any other mode: close the database, switch the shared mode to TIME and call
                // again, which then takes the TIME branch.
                db.close();
                drl.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(context, w, h);
        }
        double[] values = new double[cursor.getCount()];
        ArrayList<String> dateTimes = new ArrayList<>();
        ArrayList<Entry> vals = new ArrayList<>();
        // A blank first label shifts real points to x indices from 1, and the blank last label
        // added after the loop leaves room at the right edge.
        dateTimes.add("");
        while (cursor.moveToNext()) {
            // Stored values are tenths of a degree: 370 becomes 37.0 ℃, or 37.0 * 9 / 5 + 32 =
            // 98.6 ℉.
            float avgTemp = cursor.getFloat(cursor.getColumnIndex("systonic")) / 10.0F;
            if (!isCelsius) {
                avgTemp = (avgTemp * 9 / 5) + 32;
            }
            values[cursor.getPosition()] = avgTemp;
            dateTimes.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
            // The x index is the position of this row's label in dateTimes.
            vals.add(new Entry(avgTemp, dateTimes.size() - 1));
            Log.v(TAG, "mydatetime " + cursor.getString(cursor.getColumnIndex(DATETIME)));
            Log.v(TAG, "avgTemp " + cursor.getDouble(cursor.getColumnIndex("systonic")));
        }
        dateTimes.add("");
        cursor.close();
        db.close();
        drl.close();
        LineDataSet setComp1 = new LineDataSet(vals, "Temperature" +
                (isCelsius ? "(℃)" : "(℉)"));
        setComp1.setValueFormatter(FORMATTER);
        setComp1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        LineData spo2Data = new LineData(dateTimes, setComp1);
        LineChart lineChart = new LineChart(context);
        lineChart.setDescription(context.getString(R.string.ki));
        lineChart.setData(spo2Data);

        Statistics statistics = new Statistics(values);
        double std = statistics.getStdDev();
        double avg = statistics.getMean();
        // Identical readings give a deviation of zero and a flat range, so 1 is used instead:
        // readings all at 36.5 give an axis from 33.5 to 39.5.
        if (std == 0) {
            std = 1;
        }
        // Three deviations either side of the mean, widened where needed to include the highest
        // and lowest point.
        float top = (float) Math.max(avg + std * 3, setComp1.getYMax());
        float bottom = (float) Math.min(avg - std * 3, setComp1.getYMin());
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setAxisMaxValue(top);
        axisLeft.setAxisMinValue(bottom);
        lineChart.getAxisLeft().setStartAtZero(false);
        // The right axis gets the same bounds even though it is disabled below.
        lineChart.getAxisRight().setAxisMaxValue(top);
        lineChart.getAxisRight().setAxisMinValue(bottom);
        lineChart.getAxisRight().setStartAtZero(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        lineChart.getAxisLeft().setValueFormatter(FORMATTER);
        lineChart.getAxisRight().setValueFormatter(FORMATTER);

        lineChart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));
        lineChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        lineChart.getLegend().setXOffset(10);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.invalidate();
        return lineChart;
    }
}
