/*
 * Builds an MPAndroidChart bar or line view of one recorded day's readings from the user's mat
 * result database. getView first reads one row per day and stores the day values in the shared
 * SharedPrefsUtil.MATDATE_TREND array. It then picks the day at SharedPrefsUtil.TREND_POS and
 * passes that day's rows to getBarView or getLineView, according to mTrendType. Each builder reads
 * the cursor to the end, derives its plotted values from the systonic, diastonic, temperature and
 * ipd columns, and sets axis bounds from statistics of those values. getView closes the cursor and
 * the database after the builder returns.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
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
import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

public class MatTrendWithMpa extends TrendPage {
    private static final String TAG = MatTrendWithMpa.class.getSimpleName();

    private static final String AS              = " as ";
    private static final String T1AVG           = "systonic";
    private static final String T2AVG           = "diastonic";
    private static final String T3AVG           = "temperature";
    private static final String TAAVG           = "ipd";
    private static final String DATETIME        = "mydatetime";
    private static final String AVG_FORMAT      = "avg(%s)";
    private static final String HOUR_FORMAT     = "cast(strftime('%%H', %s) as integer)";
    private static final String DATE_FORMAT     = "date(%s)";
    /**
     * Database name pattern; %s takes the integer user id read from preferences.
     */
    public static final String  DATA_DB_MAT    = "result_data_db_mat_%s";
    private static final String TABLE_NAME      = "resultdata";
    private static final String ASC             = " asc";

    @Override
    public View getView(Context context,int beginidx,int showLength) {



        // The user id defaults to 0 when none has been stored under "userid".
        int userid = SharedPrefsUtil.getValue(context, "userid", 0);
        DBConnection open = new DBConnection(context, String.format(DATA_DB_MAT, userid));
        db = open.getReadableDatabase();
        // one row per recorded day, newest first
        Cursor c = db.query(TABLE_NAME, null, null,
                null, "day", null, DATETIME+ " DESC");

        // With no days the array still gets one slot, left null, so the check on index 0 below can
        // detect the empty case without an index error.
        if (c.getCount() == 0)
            SharedPrefsUtil.MATDATE_TREND = new String[1];
        else
            SharedPrefsUtil.MATDATE_TREND = new String[c.getCount()];


        int j = 0;
        while (c.moveToNext()) {
            SharedPrefsUtil.MATDATE_TREND[j++] = c.getString(c.getColumnIndex("day"));
        }

        c.close();





        Cursor c2;
        // When no day exists, the unfiltered query runs on the same table. Otherwise only rows
        // whose day equals the day at TREND_POS are read, oldest first, so TREND_POS must be
        // within MATDATE_TREND's length.
        if(SharedPrefsUtil.MATDATE_TREND[0] == null) {
            c2 = db.query(TABLE_NAME, new String[] {T1AVG,T2AVG,T3AVG,TAAVG,DATETIME}, null,null, null, null,  DATETIME + " asc");
        }else {
            c2 = db.query(TABLE_NAME, new String[] {T1AVG,T2AVG,T3AVG,TAAVG,DATETIME}, "day =?", new String[] {SharedPrefsUtil.MATDATE_TREND[SharedPrefsUtil.TREND_POS]}, null, null,  DATETIME + " asc");
        }

        View myView = null;

        // Any other trend type leaves myView null, and null is returned.
        switch (this.mTrendType) {
            case BAR: {
                myView = getBarView(context, c2);
                break;
            }
            case LINE: {
                myView = getLineView(context, c2);
                break;
            }
        }

        // The cursor is closed only after the builder has copied its values into chart entries.
        c2.close();
        db.close();
        open.close();

        return myView;
    }
    /**
     * Draws one bar per row. Its height is the mean of systonic, diastonic and temperature, and
     * its x index is the position of the row's time text in xLables.
     */
    private View getBarView(Context context, Cursor c) {

        ArrayList<String> xLables = new ArrayList<String>();
        ArrayList<BarDataSet> datasets = new ArrayList<BarDataSet>();
        ArrayList<BarEntry> valsComp1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> valsComp2 = new ArrayList<BarEntry>();
        ArrayList<Entry> valsComp3 = new ArrayList<Entry>();
        double[] values = new double[c.getCount()];
        while(c.moveToNext()){
            float x = (c.getFloat(c.getColumnIndex("systonic"))+c.getFloat(c.getColumnIndex("diastonic"))+c.getFloat(c.getColumnIndex("temperature")))/3;
            float y = c.getFloat(c.getColumnIndex("ipd"));
            String xxx = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),ProductRef.TIME_FORMAT);
            // values is sized to the row count and indexed by cursor position, so every slot is
            // filled before the statistics are computed.
            values[c.getPosition()] = x;
            xLables.add(xxx);
            int xLablesSize = xLables.size()-1;
            valsComp1.add(new BarEntry(x, xLablesSize));
            valsComp2.add(new BarEntry(y, xLablesSize));
            Log.v(TAG, "datetime "+xxx);
        }


        BarDataSet setComp1 = new BarDataSet(valsComp1, "AVERAGE");
        datasets.add(setComp1);
        setComp1.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        BarData data = new BarData(xLables, datasets);

        BarChart chart = new BarChart(context);
        chart.setDescription(context.getString(R.string.ks));
        chart.setData(data);


        Statistics stats = new Statistics(values);
        double stddev = stats.getStdDev();
        // The y range spans three standard deviations around the mean but always includes the
        // actual extremes. Its lower end stops at 0 unless a value is below zero. A zero deviation
        // counts as 1, so rows that all equal 30 give R = 3, max = 33 and min = 27.
        double R = (stddev != 0 ? stddev : 1) * 3;
        float max = Math.max((float) (stats.getMean() + R), (float) stats.getMax());
        float min = Math.min(Math.max((float) (stats.getMean() - R), 0), (float) stats.getMin());
        chart.getAxisLeft().setAxisMaxValue(max);
        chart.getAxisLeft().setAxisMinValue(min);
        // setStartAtZero(false) lets the custom minimum take effect instead of forcing the axis to
        // begin at zero.
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setAxisMaxValue(max);
        chart.getAxisRight().setAxisMinValue(min);
        chart.getAxisRight().setStartAtZero(false);

        chart.setDoubleTapToZoomEnabled(false);
        int color = Color.argb(255, 192, 224, 184);
        chart.setGridBackgroundColor(color);
        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The right axis gets the same range but is hidden, so only the left axis shows it.
        chart.getAxisRight().setEnabled(false);
        chart.invalidate();

        return chart;
    }

    /**
     * Plots two lines per row: the largest of systonic, diastonic and temperature as
     * "Temperature", and ipd as "Ambient", both read as tenths.
     */
    private View getLineView(Context context, Cursor c) {

        ArrayList<String> xLables = new ArrayList<String>();
        ArrayList<LineDataSet> datasets = new ArrayList<LineDataSet>();
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        ArrayList<Entry> valsComp2 = new ArrayList<Entry>();
        ArrayList<Entry> valsComp3 = new ArrayList<Entry>();
        double[] values = new double[c.getCount() * 3];

        // An empty label at each end pads the x axis, so the first row sits at index 1 and the
        // last row's index is one below the final label.
        xLables.add("");
        // The do-while needs a row to start from, so an empty cursor is skipped. It then yields
        // only the two empty labels and no entries.
        if(c.getCount()!=0) {
            c.moveToFirst();
            do {
                float x = c.getFloat(c.getColumnIndex("systonic"));
                float x2 = c.getFloat(c.getColumnIndex("diastonic"));
                float x3 = c.getFloat(c.getColumnIndex("temperature"));
                x = x >= x2 ? x : x2;
                x = x >= x3 ? x : x3;
                float y = c.getFloat(c.getColumnIndex("ipd"));
                String xxx = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);


                float temp, ipd;
                // With ProductRef.Scale set, each value is shown as the stored number divided by
                // 10. Otherwise it is converted to Fahrenheit while still in tenths: 365 becomes
                // 365*9/5 + 320 = 977, shown as 97.7.
                if (ProductRef.Scale) {
                    temp = x / 10;
                    ipd = y / 10;
                } else {
                    temp = (x * 9 / 5.0f+ 320f) / 10f;//(Temperature×9/5) +320°F
                    ipd = (y * 9 / 5.0f + 320f) / 10f;
                }


                values[(c.getPosition() * 3)] = temp;
                xLables.add(xxx);
                int xLablesSize = xLables.size() - 1;
                valsComp1.add(new Entry(temp, xLablesSize));
                valsComp2.add(new Entry(ipd, xLablesSize));
                Log.v(TAG, "datetime " + xxx);
            } while (c.moveToNext());
        }

        xLables.add("");

        LineDataSet setComp1 = new LineDataSet(valsComp1, "Temperature");
        LineDataSet setComp2 = new LineDataSet(valsComp2, "Ambient");
        datasets.add(setComp1);
        datasets.add(setComp2);
        setComp1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        // The Ambient line uses opaque green.
        setComp2.setColor(0xff00ff00);

        LineData data = new LineData(xLables, datasets);

        LineChart chart = new LineChart(context);
        chart.setDescription(context.getString(R.string.ks));
        chart.setData(data);

        Statistics stats = new Statistics(values);
        double stddev = stats.getStdDev();
        double R = (stddev != 0 ? stddev : 1) * 3;
        float max = Math.max((float) (stats.getMean() + R), (float) stats.getMax());
        float min = Math.min(Math.max((float) (stats.getMean() - R), 0), (float) stats.getMin());
        chart.getAxisLeft().setAxisMaxValue(max);
        chart.getAxisLeft().setAxisMinValue(min);
        // The reset calls clear the range set just above, so the line chart scales itself. With
        // start-at-zero on, it keeps 0 on the axis.
        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().resetAxisMaxValue();
        chart.getAxisLeft().resetAxisMinValue();
        chart.getAxisRight().setAxisMaxValue(max);
        chart.getAxisRight().setAxisMinValue(min);
        chart.getAxisRight().setStartAtZero(true);
        chart.getAxisRight().resetAxisMaxValue();
        chart.getAxisRight().resetAxisMinValue();

        chart.setDoubleTapToZoomEnabled(false);
        int color = Color.argb(255, 192, 224, 184);
        chart.setGridBackgroundColor(color);
        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        chart.invalidate();

        return chart;
    }


}
