/*
 * Builds an MPAndroidChart line chart of one body metric, chosen by ProductRef.iChatType, for the
 * user id stored in shared preferences. The chart shows raw readings or daily averages, depending
 * on ProductRef.modeShow. getView opens the user's database, picks the column and query, reads
 * every row into chart entries with date labels, and closes the database. It then fits the y axis
 * to the spread of the data. Unsupported metrics return null, and unsupported modes reset modeShow
 * to TIME and rebuild.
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
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

public class KbTrendWithMpa extends TrendPage {

    private static final String TAG = "KbTrendWithMpa";

    private static final String DATABASE_NAME_FORMAT = "kb_result_data_db_%d";

    private static final String TABLE_NAME = "resultdata";

    /**
     * Metrics are stored in columns named year, month, day, hour, systonic, second, minute and
     * diastonic; these constants map each metric to its column.
     */
    private static final String WEIGHT = "year";
    private static final String BMI = "month";
    private static final String FAT = "day";
    private static final String VIS_FAT = "hour";
    private static final String MUSCLE = "systonic";
    private static final String WATER = "second";
    private static final String BONE = "minute";
    private static final String BMR = "diastonic";

    private static final String DATETIME = "mydatetime";

    private static final String DATE_FORMAT = "date(%s)";
    private static final String AVG_FORMAT = "avg(%s)";
    private static final String AS = " as ";
    private static final String ASC = " asc";

    /**
     * Shared by the value labels and both y axes; Locale.ENGLISH keeps a dot as the decimal point
     * on every device, e.g. 72.36 shows as 72.4.
     */
    private static final ValueFormatter FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.ENGLISH, "%.1f", value);
        }
    };

    @Override
    public View getView(Context context, int width, int height) {

        // get data from database
        int userId = SharedPrefsUtil.getValue(context, "userid", 0);
        DBConnection db = new DBConnection(context, String.format(DATABASE_NAME_FORMAT, userId));
        this.db = db.getReadableDatabase();

        // pick column from different modes
        String queryColumn;
        String queryColumnLegend;
        // iChatType 0 to 3 choose weight, BMI, fat or visceral fat; any other value closes both
        // the database and its connection object and returns null, so callers must handle a null
        // view.
        switch (ProductRef.iChatType) {
            case 2:
                queryColumn = FAT;
                queryColumnLegend = "Fat";
                break;
            case 3:
                queryColumn = VIS_FAT;
                queryColumnLegend = "Visceral Fat";
                break;
            case 1:
                queryColumn = BMI;
                queryColumnLegend = "BMI";
                break;
            case 0:
                queryColumn = WEIGHT;
                queryColumnLegend = "Weight";
                break;
            default:
                this.db.close();
                db.close();
                return null;
        }

        // pick a mode to show
        Cursor c;
        // modeShow must be a valid TRENDMODE ordinal, or values()[...] throws
        // ArrayIndexOutOfBoundsException before the switch.
        TRENDMODE trendMode = TRENDMODE.values()[ProductRef.modeShow];
        switch (trendMode) {
            case TIME:

                if (SharedPrefsUtil.EMAIL_SENT_IMG == 0) {
                    // normal mode
                    c = this.db.query(
                            TABLE_NAME,
                            // get from queryColumn, and mydatetime
                            new String[]{queryColumn, DATETIME},
                            // queryColumn != 0
                            queryColumn + " != 0",
                            // no args, group by or having
                            null, null, null,
                            // sort by mydatetime, with ascending
                            DATETIME + ASC);
                } else {
                    // email image mode: limit to the selected date range
                    SimpleDateFormat dateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // BETWEEN compares text here, so the range matches only when mydatetime sorts
                    // like these yyyy-MM-dd HH:mm strings; unlike normal mode, rows with a zero
                    // value are kept.
                    c = this.db.query(
                            TABLE_NAME,
                            // query date_time and result data
                            new String[]{queryColumn, DATETIME},
                            // is between start and end date_time
                            DATETIME + " BETWEEN " +
                                    "'" + dateFormat.format(ProductRef.startCalendar.getTime()) + "'" +
                                    " AND " +
                                    "'" + dateFormat.format(ProductRef.endCalendar.getTime()) + "'",
                            null, null, null,
                            // sort by mydatetime, with ascending
                            DATETIME + ASC);
                }
                break;

            case DAY:
                // Each column is aliased back to its plain name, so the read loop below finds
                // queryColumn and mydatetime in both TIME and DAY results.
                c = this.db.query(
                        TABLE_NAME,
                        // compose a new column for querying
                        new String[]{
                                // average of the column, aliased to the column name
                                String.format(AVG_FORMAT, queryColumn) + AS + queryColumn,
                                // get date
                                String.format(DATE_FORMAT, DATETIME) + AS + DATETIME},
                        // queryColumn != 0
                        queryColumn + " != 0",
                        null,
                        // group by date
                        String.format(DATE_FORMAT, DATETIME),
                        null,
                        // sort by mydatetime
                        DATETIME + ASC);
                break;

            default:
                // unsupported mode: fall back to TIME
                this.db.close();
                db.close();
                // The recursive call ends because TIME is handled above.
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(context, width, height);
        }

        ArrayList<String> legends = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        // Sized from the row count, filled by cursor position, and later passed to Statistics to
        // size the y axis.
        double[] all = new double[c.getCount()];
        // The blank first label and the blank label added after the loop pad both ends of the x
        // axis; each entry's x index is its label's index, e.g. three rows give labels "", d1, d2,
        // d3, "" and x indexes 1, 2, 3.
        legends.add("");
        while (c.moveToNext()) {
            // Values are stored in tenths, so 705 becomes 70.5.
            float result = c.getFloat(c.getColumnIndex(queryColumn)) / 10;
            // The reference comparison works because queryColumn was assigned this same constant;
            // only weight passes through ProductRef.getWeight.
            if (queryColumn == WEIGHT) {
                result = (float) ProductRef.getWeight(result);
            }
            String date = c.getString(c.getColumnIndex(DATETIME));
            all[c.getPosition()] = result;

            legends.add(date);
            entries.add(new Entry(result, legends.size() - 1));

            Log.v(TAG, "col " + c.getFloat(c.getColumnIndex(queryColumn)));
            Log.v(TAG, "DATETIME " + c.getString(c.getColumnIndex(DATETIME)));
        }
        c.close();
        this.db.close();
        db.close();

        // for right-left margin
        legends.add("");
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(entries, queryColumnLegend);
        set1.setValueFormatter(FORMATTER);
        set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        LineData data = new LineData(legends, set1);

        LineChart chart = new LineChart(context);
        chart.setDescription(context.getString(R.string.kn));
        // set data
        chart.setData(data);

        //set max min axis
        Statistics statistics = new Statistics(all);
        double stdDev = statistics.getStdDev();
        double mean = statistics.getMean();
        // With a zero spread, as when all values are equal, both bounds would collapse onto the
        // mean, so 1 is used instead; e.g. readings all at 70 give an axis from 67 to 73.
        if (stdDev == 0) {
            stdDev = 1;
        }
        // The axis spans three standard deviations around the mean, widened to reach the data's
        // max and min, and the lower bound is negative only if the data is; e.g. mean 70,
        // deviation 2, minimum 63 and maximum 75 give 63 to 76.
        float max = (float) (mean + 3 * stdDev);
        max = Math.max(max, (float) statistics.getMax());
        float min = (float) (mean - 3 * stdDev);
        min = Math.max(min, 0);
        min = Math.min(min, (float) statistics.getMin());
        chart.getAxisLeft().setAxisMaxValue(max);
        chart.getAxisLeft().setAxisMinValue(min);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setAxisMaxValue(max);
        chart.getAxisRight().setAxisMinValue(min);
        chart.getAxisRight().setStartAtZero(false);

        //disable zoom on double tap
        chart.setDoubleTapToZoomEnabled(false);

        chart.getAxisLeft().setValueFormatter(FORMATTER);
        chart.getAxisRight().setValueFormatter(FORMATTER);

        //set grid background color
        chart.setGridBackgroundColor(Color.argb(0xff, 0xC0, 0xE0, 0xB8));
        chart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        chart.getLegend().setXOffset(10f);
        //move xasis to bottom.
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        //disable right axis so only left axis shows.
        chart.getAxisRight().setEnabled(false);

        // Requests a redraw so the new data and axis settings appear.
        chart.invalidate();

        return chart;
    }

}
