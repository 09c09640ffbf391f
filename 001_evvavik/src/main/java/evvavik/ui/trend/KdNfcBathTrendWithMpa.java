/*
 * Draws three temperature series, stored in the "systonic", "diastonic" and "heartrate" columns
 * and labelled low, high and realtime. They come from the NFC product's per-user database, in
 * either every-row/date-range TIME mode or per-date DAY averages. Each raw value is kept only when
 * strictly between 50000 and 122000, then shown in Celsius or Fahrenheit, truncated to one
 * decimal. Every kept value from all three series also goes into one list whose statistics set the
 * y-axis range. Any other mode is reset to TIME and the method calls itself again.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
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

public class KdNfcBathTrendWithMpa extends TrendPage {
    private static final String TAG = KdNfcBathTrendWithMpa.class.getSimpleName();

    private static final String TABLE_NAME = "resultdata";
    private static final String DATE_FORMAT = "date(%s)";
    /**
     * %1$s repeats the column name three times. Out-of-range values become NULL, which avg
     * ignores, so each date's average uses only values the loop below would also accept.
     */
    private static final String AVG_FORMAT = "avg(CASE WHEN %1$s > 50000 AND %1$s < 122000 THEN %1$s END)";
    private static final String AS = " as ";
    private static final String ASC = " asc";
    private static final String DATETIME = "mydatetime";


    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    @Override
    public View getView(Context appContext, int devId, int profileId) {
        Cursor cursor;

        boolean isUnitCelsius = SharedPrefsUtil.getValue(appContext, "kdunit", true);

        // The name comes from the NFC product's database name plus the user id, keeping each
        // user's data separate.
        DBConnection mDBConnection = new DBConnection(
           appContext, KdRef.getDatabaseName(KdRef.PRODUCT.NFC) + ProductRef.userId);
        db = mDBConnection.getReadableDatabase();
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                // With a non-zero flag, rows are limited to the start/end calendars, compared as
                // minute-level text.
                if (SharedPrefsUtil.EMAIL_SENT_IMG == 0) {
                    cursor = db.query(TABLE_NAME,
                       new String[]{"systonic", "diastonic", "heartrate", DATETIME}, null, null, null, null,
                       DATETIME + ASC);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String startDate = sdf.format(ProductRef.startCalendar.getTime());
                    String endDate = sdf.format(ProductRef.endCalendar.getTime());

                    cursor = db.query(TABLE_NAME,
                       new String[]{"systonic", "diastonic", "heartrate", DATETIME},
                       DATETIME + " BETWEEN '" + startDate + "' AND '" + endDate + "'",
                       null, null, null, DATETIME + ASC);
                }
                break;
            case DAY:
                cursor = db.query(TABLE_NAME,
                   new String[]{String.format(AVG_FORMAT, "systonic") + AS + "systonic",
                                String.format(AVG_FORMAT, "diastonic") + AS + "diastonic",
                                String.format(AVG_FORMAT, "heartrate") + AS + "heartrate",
                                String.format(DATE_FORMAT, DATETIME) + AS + DATETIME},
                   null, null, String.format(DATE_FORMAT, DATETIME), null, DATETIME + ASC);
                break;
            default:
                // Handles are closed before recursing; TIME has its own case, so the second call
                // returns a chart.
                db.close();
                mDBConnection.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(appContext, devId, profileId);
        }

        // Holds kept values from all three series together, so the axis range covers every line.
        ArrayList<Double> avgTemps = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Entry> yVals2 = new ArrayList<>();
        ArrayList<Entry> yVals3 = new ArrayList<>();

        // Blank labels at both ends leave the first reading at x index 1 and the last away from
        // the chart edge.
        xVals.add("");

        // raw readings are thousandths of a degree Fahrenheit
        while (cursor.moveToNext()) {

            xVals.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
            // One x index per row, shared by all three series. When a column's value is rejected,
            // that series simply has no point at this index, while the others still do.
            int size = xVals.size() - 1;
            float tmpLow = cursor.getFloat(cursor.getColumnIndex("systonic"));
            if (tmpLow > 50000.f && tmpLow < 122000.f) {
                // Worked example: 98600 in Celsius is (98600 − 32000) × 5 / 9 = 37000, then 370
                // after dividing by 100, then 37.0. In Fahrenheit it is 98.6. The int cast
                // truncates, so 98650 also gives 98.6.
                tmpLow = isUnitCelsius ?
                   (tmpLow - 32000.f) * 5.f / 9.f : tmpLow;
                tmpLow = (int) (tmpLow / 100.f) / 10.f;
                avgTemps.add((double) tmpLow);
                yVals1.add(new Entry(tmpLow, size));
            }
            float tmpHigh = cursor.getFloat(cursor.getColumnIndex("diastonic"));
            // Same range test and conversion as above, for the high column.
            if (tmpHigh > 50000.f && tmpHigh < 122000.f) {
                tmpHigh = isUnitCelsius ?
                   (tmpHigh - 32000.f) * 5.f / 9.f : tmpHigh;
                tmpHigh = (int) (tmpHigh / 100.f) / 10.f;
                avgTemps.add((double) tmpHigh);
                yVals2.add(new Entry(tmpHigh, size));
            }
            float tmpReal = cursor.getFloat(cursor.getColumnIndex("heartrate"));
            // Same rule again, for the realtime column.
            if (tmpReal > 50000.f && tmpReal < 122000.f) {
                tmpReal = isUnitCelsius ?
                   (tmpReal - 32000.f) * 5.f / 9.f : tmpReal;
                tmpReal = (int) (tmpReal / 100.f) / 10.f;
                avgTemps.add((double) tmpReal);
                yVals3.add(new Entry(tmpReal, size));
            }

            Log.v(TAG, "mydatetime " + cursor.getString(cursor.getColumnIndex(DATETIME)));
            Log.v(TAG, "lowTemp " + cursor.getDouble(cursor.getColumnIndex("systonic")));
            Log.v(TAG, "highTemp " + cursor.getDouble(cursor.getColumnIndex("diastonic")));
            Log.v(TAG, "realTemp " + cursor.getDouble(cursor.getColumnIndex("heartrate")));
        }

        xVals.add("");
        cursor.close();
        db.close();
        mDBConnection.close();

        // The legend text carries the unit chosen by the preference read at the start.
        LineDataSet setLowTemp = new LineDataSet(yVals1,
           "Low Temperature" + (isUnitCelsius ? "(℃)" : "(℉)"));
        setLowTemp.setValueFormatter(FORMATTER);
        setLowTemp.setColor(Color.argb(0xFF, 0, 0x5A, 0xBC));

        LineDataSet setHighTemp = new LineDataSet(yVals2,
           "High Temperature" + (isUnitCelsius ? "(℃)" : "(℉)"));
        setHighTemp.setValueFormatter(FORMATTER);
        setHighTemp.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        LineDataSet setRealTemp = new LineDataSet(yVals3,
           "Realtime Temperature" + (isUnitCelsius ? "(℃)" : "(℉)"));
        setRealTemp.setValueFormatter(FORMATTER);
        setRealTemp.setColor(ColorTemplate.COLORFUL_COLORS[3]);

        // All three series share the single xVals label list built above.
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(setLowTemp);
        lineDataSets.add(setHighTemp);
        lineDataSets.add(setRealTemp);

        LineData lineData = new LineData(xVals, lineDataSets);

        LineChart chart = new LineChart(appContext);

        chart.setDescription(appContext.getString(R.string.kd_cbt));

        chart.setData(lineData);


        // Statistics takes a primitive array, so the boxed list is copied into one.
        double[] avgTempsArray = new double[avgTemps.size()];
        for (int i = 0; i < avgTempsArray.length; i++) {
            avgTempsArray[i] = avgTemps.get(i);
        }
        {
            Statistics asd = new Statistics(avgTempsArray);
            double Std = asd.getStdDev();
            double average = asd.getMean();
            // A zero deviation becomes 1 so a flat set of values still gets a visible band.
            if (Std == 0)
                Std = 1;
            // Four deviations above the mean but three below leave extra space at the top. Each
            // bound is widened to include the actual extremes, and the lower band is floored at 0.
            float Max = Math.max((float) (average + Std * 4), (float) asd.getMax());
            float Min = Math.min(Math.max((float) (average - Std * 3), 0), (float) asd.getMin());

            chart.getAxisLeft().setAxisMaxValue(Max);
            chart.getAxisLeft().setAxisMinValue(Min);
            chart.getAxisLeft().setStartAtZero(false);
            chart.getAxisRight().setAxisMaxValue(Max);
            chart.getAxisRight().setAxisMinValue(Min);
            chart.getAxisRight().setStartAtZero(false);
            chart.setDoubleTapToZoomEnabled(false);
        }


        chart.getAxisLeft().setValueFormatter(FORMATTER);
        chart.getAxisRight().setValueFormatter(FORMATTER);

        chart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));


        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The right axis gets the same bounds but is hidden, leaving the left axis as the only
        // scale.
        chart.getAxisRight().setEnabled(false);


        chart.invalidate();

        return chart;

    }


}
