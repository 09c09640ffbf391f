/*
 * Draws a line chart of one stored temperature column, "systonic", read from a per-user SQLite
 * database, with the rows chosen by the shared trend mode in ProductRef.modeShow. TIME mode reads
 * every row or a start-to-end range, DAY averages each calendar date, and HOUR finds the newest
 * timestamp, steps back two hours and keeps up to nine rows after that cutoff, which it then
 * re-sorts by time. Each raw value is scaled from tenths and optionally converted to Fahrenheit.
 * The values go both into the chart entries and into a statistics pass that fixes the y-axis
 * bounds. An unknown mode is reset to TIME and the method calls itself again, and the database is
 * closed before the chart is built.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

public class KdCbtTrendWithMpa extends TrendPage {
    private static final String TAG = KdBbtTrendWithMpa.class.getSimpleName();

    private static final String TABLE_NAME = "resultdata";
    /**
     * Templates wrapped around column names to build SQL expressions, e.g.
     * String.format(DATE_FORMAT, DATETIME) gives "date(mydatetime)".
     */
    private static final String DATE_FORMAT = "date(%s)";
    private static final String AVG_FORMAT = "avg(%s)";
    private static final String AS = " as ";
    private static final String ASC = " asc";
    private static final String DESC = " desc";
    private static final String DATETIME = "mydatetime";

    /**
     * Instance fields, so the HOUR branch's newest timestamp and cutoff date stay set between
     * calls on the same page object.
     */
    String time;
    Date date;
    String temp[] = new String[9];
    int tp = 0;

    /**
     * One decimal with Locale.ENGLISH, so the separator is always a dot; shared by the point
     * labels and both axes.
     */
    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    @Override
    public View getView(Context appContext, int devId, int profileId) {
        Cursor cursor;

        // Celsius is the default when the "kdunit" preference has never been stored.
        boolean isUnitCelsius = SharedPrefsUtil.getValue(appContext, "kdunit", true);

        // The database name is the product name plus the current user id, so each user reads
        // separate data; db is the field inherited from TrendPage.
        DBConnection mDBConnection = new DBConnection(appContext, KdRef.getDatabaseName() + ProductRef.userId);
        db = mDBConnection.getReadableDatabase();



        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                // With a non-zero flag only rows between the start and end calendars are read; the
                // bounds are text compared with the stored text, which orders correctly because
                // the format runs from year down to minute.
                if(SharedPrefsUtil.EMAIL_SENT_IMG == 0)
                {
                    cursor = db.query(TABLE_NAME, new String[]{"systonic", DATETIME}, null, null, null, null, DATETIME + ASC);
                }

                else
                {
                    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
                    String startDate = sdf.format(ProductRef.startCalendar.getTime());
                    String endDate = sdf.format(ProductRef.endCalendar.getTime());

                    cursor = db.query(TABLE_NAME, new String[]{"systonic", DATETIME},
                            DATETIME+" BETWEEN '"+startDate + "' AND '"+endDate + "'", null, null, null, DATETIME + ASC);
                }

                break;
            case DAY:
                // One row per date, with the average aliased back to "systonic" and the date back
                // to "mydatetime", so the shared reading loop below finds the same column names in
                // every mode.
                cursor = db.query(TABLE_NAME,
                        new String[]{String.format(AVG_FORMAT, "systonic") + AS + "systonic", String.format(DATE_FORMAT, DATETIME) + AS + DATETIME},
                        null, null, String.format(DATE_FORMAT, DATETIME), null, DATETIME + ASC);
                break;
            case HOUR:
                // First HOUR pass: grouped by date, keeping each date's latest timestamp; since
                // the order is ascending, the loop leaves time holding the newest timestamp in the
                // table.
                cursor = db.query(TABLE_NAME,
                        new String[]{String.format(AVG_FORMAT, "systonic") + AS + "systonic", String.format("max(%s)", DATETIME) + AS + DATETIME},
                        null, null, String.format(DATE_FORMAT, DATETIME), null, DATETIME + ASC);

                while (cursor.moveToNext()) {
                    time = cursor.getString(cursor.getColumnIndex(DATETIME));
                }
                // The pattern includes seconds because the full stored timestamp is parsed here,
                // unlike the minute-level range bounds above.
                SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (time != null) {
                    try {
                        date = sdft.parse(time);
                    } catch (ParseException e) {
                    }


                    // at most 9 readings from the two hours before the latest one
                    Calendar cal00 = Calendar.getInstance();
                    cal00.setTime(date);
                    cal00.add(Calendar.HOUR, -2);
                    date = cal00.getTime();
                    String date2 = sdft.format(date);

                    cursor.close();
                    // Rows newer than the cutoff are ordered by value, highest first, and cut to
                    // nine, so they arrive out of time order and are sorted below; if the table
                    // was empty, time stays null and the grouped cursor is used as is.
                    cursor = db.query(TABLE_NAME, new String[]{"systonic", DATETIME}, DATETIME + " > ?",
                            new String[]{date2}, null, null, "systonic desc limit 9 ");


                }

                break;
            default:
                // The handles are closed before recursing; the recursion ends because TIME has its
                // own case.
                db.close();
                mDBConnection.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(appContext, devId, profileId);
        }


        // Capacity nine matches the HOUR limit; avgTemps is sized from the row count and indexed
        // by cursor position.
        float[] y_axis = new float[9];
        String[] x_axis = new String[9];
        double[] avgTemps = new double[cursor.getCount()];


        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // A blank label at each end (another is added after the loop), so the first reading sits
        // at x index 1 and the last is not on the chart edge.
        xVals.add("");

        switch (TRENDMODE.values()[ProductRef.modeShow]) {

            case HOUR:
                {
                    int i = 0;
                    while (cursor.moveToNext()) {  //讀取所有資料

                        y_axis[i] = cursor.getFloat(cursor.getColumnIndex("systonic"));
                        // Stored values are tenths of a degree: 365 becomes 36.5 °C, or 36.5 × 9 /
                        // 5 + 32 = 97.7 °F.
                        y_axis[i] = (float) (y_axis[i] / 10.0);

                        y_axis[i] = isUnitCelsius ? y_axis[i] : y_axis[i] * 9.f / 5.f + 32.f;


                        avgTemps[cursor.getPosition()] = y_axis[i];

                        x_axis[i] = cursor.getString(cursor.getColumnIndex(DATETIME));

                        Log.v(TAG, "mydatetime " + cursor.getString(cursor.getColumnIndex(DATETIME)));

                        Log.v(TAG, "avgTemp " + cursor.getDouble(cursor.getColumnIndex("systonic")));

                        i++;

                    }


                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();

                    // sort the readings by time, oldest first
                    for (int i1 = 0; i1 < i - 1; i1++) {
                        for (int i2 = i1 + 1; i2 < i; i2++) {
                            try {
                                c1.setTime(df.parse(x_axis[i1]));
                                c2.setTime(df.parse(x_axis[i2]));
                            } catch (java.text.ParseException e) {


                                System.err.println("格式不正确");
                            }
                            int result = c1.compareTo(c2);
                            if (result > 0) {
                                String temp = x_axis[i2];
                                x_axis[i2] = x_axis[i1];
                                x_axis[i1] = temp;

                                float temp1 = y_axis[i2];
                                y_axis[i2] = y_axis[i1];
                                y_axis[i1] = temp1;
                            }
                        }

                    }

                    for (int j = 0; j < i; j++) {


                        xVals.add(x_axis[j]);

                        // The entry's x index is the position of its label just added, so points
                        // and labels line up.
                        yVals.add(new Entry(y_axis[j], xVals.size() - 1));
                    }
                }
                break;
            default:
                {
                    int i = 0;
                    // Reached for TIME and DAY; rows are already in ascending time order, so
                    // entries are added directly.
                    while (cursor.moveToNext()) {  //讀取所有資料

                        y_axis[i] = cursor.getFloat(cursor.getColumnIndex("systonic"));
                        y_axis[i] = (float) (y_axis[i] / 10.0);

                        y_axis[i] = isUnitCelsius ? y_axis[i] : y_axis[i] * 9.f / 5.f + 32.f;


                        avgTemps[cursor.getPosition()] = y_axis[i];

                        xVals.add(cursor.getString(cursor.getColumnIndex(DATETIME)));

                        yVals.add(new Entry(y_axis[i], xVals.size() - 1));

                        Log.v(TAG, "mydatetime " + cursor.getString(cursor.getColumnIndex(DATETIME)));

                        Log.v(TAG, "avgTemp " + cursor.getDouble(cursor.getColumnIndex("systonic")));

                    }

                }
                break;
        }

        xVals.add("");
        cursor.close();

        db.close();

        mDBConnection.close();

        LineDataSet set = new LineDataSet(yVals, "Temperature" + (isUnitCelsius ? "(℃)" : "(℉)"));
        set.setValueFormatter(FORMATTER);

        set.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        LineData lineData = new LineData(xVals, set);


        LineChart chart = new LineChart(appContext);

        chart.setDescription(appContext.getString(R.string.kd_cbt));

        chart.setData(lineData);


        // The y range is mean ± 3 standard deviations, widened to include the actual extremes,
        // with the lower band floored at 0. A zero deviation becomes 1 so a flat series still gets
        // a band. Example: mean 36.5 and deviation 0.2 give max(37.1, actual max) and min(35.9,
        // actual min).
        Statistics asd = new Statistics(avgTemps);
        double Std = asd.getStdDev();
        double average = asd.getMean();
        if (Std == 0)
            Std = 1;
        float Max = Math.max((float) (average + Std * 3), (float) asd.getMax());
        float Min = Math.min(Math.max((float) (average - Std * 3), 0), (float) asd.getMin());


        chart.getAxisLeft().setAxisMaxValue(Max);
        chart.getAxisLeft().setAxisMinValue(Min);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setAxisMaxValue(Max);
        chart.getAxisRight().setAxisMinValue(Min);
        chart.getAxisRight().setStartAtZero(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getAxisLeft().setValueFormatter(FORMATTER);
        chart.getAxisRight().setValueFormatter(FORMATTER);

        chart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));


        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The right axis is hidden after its bounds were set, so only the left axis shows the
        // range.
        chart.getAxisRight().setEnabled(false);


        chart.invalidate();

        return chart;

    }

}
