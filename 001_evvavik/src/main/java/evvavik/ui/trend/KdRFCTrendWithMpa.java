/*
 * Builds a line chart of stored readings from the resultdata table, showing either temperatures or
 * moisture levels for the currently selected measuring mode. POSInit must run first: it scales the
 * inherited layout positions to the screen, lays out five selection squares and picks the display
 * type that the moisture formatter reads. getView then queries the per-user database, either raw
 * rows or per-day averages, and turns each row into a chart entry on a padded x-axis. It sets the
 * y-axis range from fixed moisture bounds or from the mean and standard deviation of the
 * temperatures.
 */
package evvavik.ui.trend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.DisplayMetrics;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.Statistics;

public class KdRFCTrendWithMpa extends TrendPage {
    private static final String TAG = KdRFCTrendWithMpa.class.getSimpleName();
    private static final String TABLE_NAME = "resultdata";

    private static final String AS = " as ";
    private static final String AVG_FORMAT = "avg(%s)";
    private static final String DATE_FORMAT = "date(%s)";
    private static final String DATETIME = "mydatetime";
    private static final String DESC = " desc";
    private static final String ASC = " asc";

    /**
     * Static layout state written by POSInit and shared by every instance; the other trend code
     * reads it after that call.
     */
    public static int orientation = 0;
    public static int selectionSideLength = 0;
    public static int heightPixels = 0;
    public static int widthPixels = 0;
    public static DISPLAY_TYPE displayType;
    /**
     * Top-left corners of five selection squares placed side by side along one row, filled by
     * POSInit.
     */
    public static float[][] selectionPOS = new float[5][2];

    Date date;
    String time;
    String[] temp = new String[9];
    int tp = 0;

    public enum DISPLAY_TYPE {
        inch_4p6, inch_8
    }

    /**
     * Axis and point labels for temperature, always with one decimal place, for example 37.25f
     * becomes "37.3".
     */
    private static final ValueFormatter TEMPERATURE_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float v) {
            return String.format(Locale.ENGLISH, "%.1f", v);
        }
    };

    /**
     * Returns only full-width spaces, more of them for the 8 inch layout, so moisture labels are
     * blank padding whose width follows the display type. The switch reads displayType, so POSInit
     * must have set it first, because switching on a null enum throws NullPointerException.
     */
    private static ValueFormatter HUMIDITY_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float v) {
            String s;
            switch (displayType) {
                case inch_8:
                    s = "　　　　　";
                    break;
                case inch_4p6:
                default:
                    s = "　　　";
            }

            return s;
        }
    };

    @Override
    public void POSInit(int orientation, float xRatio, float yRatio, int maxXAxis, int minXAxis) {
        KdRFCTrendWithMpa.orientation = orientation;
        // Width and height of the type area scale by the smaller ratio to keep its shape, while
        // its x and y scale by their own ratios.
        float ratio = xRatio < yRatio ? xRatio : yRatio;
        typePOS[2] = (int) ((float) KdRFCTrendWithMpa.typePos[orientation][2] * ratio);
        typePOS[3] = (int) ((float) KdRFCTrendWithMpa.typePos[orientation][3] * ratio);
        typePOS[0] = (int) ((float) KdRFCTrendWithMpa.typePos[orientation][0] * xRatio);
        typePOS[1] = (int) ((float) KdRFCTrendWithMpa.typePos[orientation][1] * yRatio);

        DisplayMetrics displayMetrics = EvvaVikActivity.activity.getResources().getDisplayMetrics();
        int yPixels = displayMetrics.heightPixels;
        int xPixels = displayMetrics.widthPixels;
        heightPixels = yPixels;
        widthPixels = xPixels;

        float px = 0;
        float py = 0;
        // In portrait the selection row starts at 60% of the scaled x, while in landscape it
        // starts at the scaled x itself.
        if ( orientation == 0 ) {
            px = (float) typePOS[0] * 0.6f;
            py = (float) typePOS[1];
        } else {
            px = (float) typePOS[0];
            py = (float) typePOS[1];
        }

        // Each square's side is 80% of the scaled type width, and square ii sits ii sides to the
        // right; for example, a width of 100 gives a side of 80 and x positions px, px+80, up to
        // px+320.
        selectionSideLength = (int) ((double) typePOS[2] * 0.8);
        for (int ii = 0; ii<5; ii++) {
            float[] pos = {
                    px + (float)selectionSideLength * (float) ii,
                    py
            };
            selectionPOS[ii] = pos;
        }

        // Margins follow the same scaling as the type area: size by the smaller ratio, position by
        // each axis ratio.
        MarginsPOS[2] = (int) ((float) KdRFCTrendWithMpa.marginsPos[orientation][2] * ratio);
        MarginsPOS[3] = (int) ((float) KdRFCTrendWithMpa.marginsPos[orientation][3] * ratio);
        MarginsPOS[0] = (int) ((float) KdRFCTrendWithMpa.marginsPos[orientation][0] * xRatio);
        MarginsPOS[1] = (int) ((float) KdRFCTrendWithMpa.marginsPos[orientation][1] * yRatio);
        KdRFCTrendWithMpa.lebelTextSize = (int) (15f * ratio);
        // The datetime bounds are reset to 0 on every layout pass.
        KdRFCTrendWithMpa.maxDatetime = 0;
        KdRFCTrendWithMpa.minDatetime = 0;

        // Screen pixel thresholds pick the display type, with width and height swapped for
        // landscape. Anything below the 8 inch thresholds ends up as inch_4p6, including screens
        // below the second threshold.
        if ( orientation == 0 ) {
            if (xPixels >= 795 && yPixels >= 1211) {
                displayType = DISPLAY_TYPE.inch_8;
            } else if (xPixels >= 715 && yPixels >= 1179) {
                displayType = DISPLAY_TYPE.inch_4p6;
            } else {
                displayType = DISPLAY_TYPE.inch_4p6;
            }

        } else {
            if (xPixels >= 1275 && yPixels >= 731) {
                displayType = DISPLAY_TYPE.inch_8;
            } else if (xPixels >= 1179 && yPixels >= 715) {
                displayType = DISPLAY_TYPE.inch_4p6;
            } else {
                displayType = DISPLAY_TYPE.inch_4p6;
            }
        }
    }

    @Override
    public View getView(Context context, int maxXAxis, int minXAxis) {
        // The mode is reset from the context before KdRfcType is read below.
        KdRef.resetKdRfcType(context);
        // if true, unit °C, else unit °F
        final boolean temperatureUnit = SharedPrefsUtil.getValue(context, "kdunit", true);
        // Each user has their own database, named by the KdRef database name followed by the user
        // id.
        DBConnection dbConnection =
                new DBConnection(context, evvavik.kd.KdRef.getDatabaseName() + ProductRef.userId);
        db = dbConnection.getReadableDatabase();

        String whereClause = null;
        String[] args = null;
        boolean isMoisture = false;
        // The heartrate column holds the measuring mode's ordinal. A positive KdRfcType keeps only
        // rows of that mode, and 0 keeps rows whose heartrate is NULL. Each case binds the mode's
        // own ordinal, so args[0] equals KdRfcType for these five modes.
        if (ProductRef.KdRfcType > 0) {
            whereClause = String.format("%s = ?", "heartrate");
            args = new String[1];

            switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                case AMBIENT:
                    args[0] = String.valueOf(KdRef.MODE.AMBIENT.ordinal());
                    break;
                case AXILLARY:
                    args[0] = String.valueOf(KdRef.MODE.AXILLARY.ordinal());
                    break;
                case FOREHEAD:
                    args[0] = String.valueOf(KdRef.MODE.FOREHEAD.ordinal());
                    break;
                case LIQUID:
                    args[0] = String.valueOf(KdRef.MODE.LIQUID.ordinal());
                    break;
                case ANIMMAL:
                    args[0] = String.valueOf(KdRef.MODE.ANIMMAL.ordinal());
                    // Only the ANIMMAL mode plots moisture instead of temperature.
                    isMoisture = true;
                    break;
            }
        } else {
            whereClause = String.format("%s IS NULL", "heartrate");
        }

        Cursor cursor;
        // TIME reads every matching row in time order. DAY averages each column per calendar date
        // and aliases the results to the raw column names, so the code below reads both result
        // sets the same way.
        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case TIME:
                cursor = db.query(TABLE_NAME,
                        new String[]{"systonic",
                                "diastonic",
                                DATETIME,
                                "heartrate",
                                "temperature",
                        },
                        whereClause, args, null, null, DATETIME + ASC);
                break;
            case DAY:
                cursor = db.query(TABLE_NAME,
                        new String[]{
                                String.format(AVG_FORMAT, "systonic") + AS + "systonic",
                                String.format(AVG_FORMAT, "diastonic") + AS + "diastonic",
                                String.format(DATE_FORMAT, DATETIME) + AS + DATETIME,
                                String.format(AVG_FORMAT, "temperature") + AS + "temperature",
                        },
                        whereClause, args,
                        String.format(DATE_FORMAT, DATETIME),
                        null, DATETIME + ASC);
                break;
            // Any other mode closes the database, falls back to TIME and rebuilds; the recursion
            // ends because TIME is handled above.
            default:
                db.close();
                dbConnection.close();
                ProductRef.modeShow = TRENDMODE.TIME.ordinal();
                return getView(context, maxXAxis, minXAxis);
        }

        Log.d(TAG, String.format("", cursor.getCount()));

        // Value arrays are sized to the row count; temperatures feeds the axis statistics below.
        double[] temperatures = new double[cursor.getCount()];
        double[] humidities = new double[cursor.getCount()];
        float[] humidityArray = new float[cursor.getCount()];
        float[] temperatureArray = new float[9];
        int j = 0;
        String[] times = new String[9];
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> temperatureYVals = new ArrayList<>();
        ArrayList<Entry> humidityYVals = new ArrayList<>();
        // An empty label before the first point and another after the last leave a blank slot at
        // each edge; with 3 rows, xVals holds 5 labels and the entries sit at x indexes 1, 2 and
        // 3.
        xVals.add("");

        switch (TRENDMODE.values()[ProductRef.modeShow]) {
            case HOUR:
                int rowCount = 0;
                while (cursor.moveToNext()) {
                    if (isMoisture) {
                        // Stored moisture is ten times the level. Levels below 60 are mapped into
                        // 50 to 51, for example 30 becomes 50 + 30/60 = 50.5, so they stay on the
                        // 50 to 100 axis.
                        humidityArray[rowCount] = cursor.getInt(cursor.getColumnIndex("temperature")) / 10f;
                        // readings below 60 are squeezed into the 50..51 range
                        if (humidityArray[rowCount] < 60) {
                            humidityArray[rowCount] = 50 + (humidityArray[rowCount] / 60f);
                        }
                        humidities[rowCount] = humidityArray[rowCount];
                    } else {
                        // systonic holds the Celsius reading and diastonic the Fahrenheit one,
                        // both times ten; dividing and formatting to one decimal turns 372 into
                        // 37.2.
                        temperatureArray[rowCount] =
                                cursor.getFloat(cursor.getColumnIndex(temperatureUnit ? "systonic" : "diastonic"));
                        temperatureArray[rowCount] = Float.valueOf(String.format(Locale.ENGLISH, "%4.1f", temperatureArray[rowCount] / 10.0));
                        temperatures[rowCount] = temperatureArray[rowCount];
                        Log.v(TAG, "mydatetime " + cursor.getString(cursor.getColumnIndex(DATETIME)));
                        Log.v(TAG, "avgTemp " + cursor.getDouble(cursor.getColumnIndex("systonic")));
                    }
                    times[rowCount] = cursor.getString(cursor.getColumnIndex(DATETIME));
                    rowCount++;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();

                // Exchange sort by parsed datetime that moves each time together with its value,
                // leaving both in ascending time order. A string that fails to parse leaves its
                // calendar holding its previous time.
                for (int i = 0; i < rowCount - 1; i++) {
                    for (j = i + 1; j < rowCount; j++) {
                        try {
                            c1.setTime(dateFormat.parse(times[i]));
                            c2.setTime(dateFormat.parse(times[j]));
                        } catch (ParseException e) {
                        }

                        int compareTo = c1.compareTo(c2);
                        if (compareTo == 0 || compareTo < 0) {
                            continue;
                        } else {
                            String dateTemp = times[j];
                            times[j] = times[i];
                            times[i] = dateTemp;
                            if (isMoisture) {
                                float temp1 = humidityArray[j];
                                humidityArray[j] = humidityArray[i];
                                humidityArray[i] = temp1;
                            } else {
                                float temp1 = temperatureArray[j];
                                temperatureArray[j] = temperatureArray[i];
                                temperatureArray[i] = temp1;
                            }
                        }
                    }
                }

                // Each entry's x index is the label it was just paired with, which is offset by
                // one because of the leading blank label.
                for (int i = 0; i < rowCount; i++) {
                    xVals.add(times[i]);
                    if (isMoisture) {
                        humidityYVals.add(new Entry(humidityArray[i], xVals.size() - 1));
                    } else {
                        temperatureYVals.add(new Entry(temperatureArray[i], xVals.size() - 1));
                    }
                }

                break;
            case DAY:
            default:
                // Rows already arrive in ascending date order from the query, so labels and
                // entries are appended directly; getPosition gives the 0-based row index into the
                // value arrays.
                while (cursor.moveToNext()) {
                    xVals.add(cursor.getString(cursor.getColumnIndex(DATETIME)));
                    if (isMoisture) {
                        float rh = cursor.getFloat(cursor.getColumnIndex("temperature")) / 10f;
                        if (rh < 60) {
                            rh = 50 + (rh / 60f);
                        }
                        humidityYVals.add(new Entry(rh, xVals.size() - 1));
                        humidities[cursor.getPosition()] = rh;
                    } else {
                        float temp = cursor.getFloat(cursor.getColumnIndex(temperatureUnit ? "systonic" : "diastonic"));
                        temp = Float.valueOf(String.format(Locale.ENGLISH, "%4.1f", temp / 10.0));
                        temperatures[cursor.getPosition()] = temp;
                        temperatureYVals.add(new Entry(temp, xVals.size() - 1));
                    }
                }
        }
        // Trailing blank label matching the leading one.
        xVals.add("");

        // The cursor and database are closed here, after every row has been copied into the chart
        // lists.
        cursor.close();
        db.close();
        dbConnection.close();

        // Both data sets are built, but only the one matching isMoisture is added to the chart.
        LineDataSet temperatureSet = new LineDataSet(temperatureYVals, "Temperature" + (temperatureUnit ? "(℃)" : "(℉)"));
        temperatureSet.setValueFormatter(TEMPERATURE_FORMATTER);
        temperatureSet.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        LineDataSet humiditySet = new LineDataSet(humidityYVals, "Moisture Level");
        humiditySet.setValueFormatter(HUMIDITY_FORMATTER);
        humiditySet.setColor(ColorTemplate.COLORFUL_COLORS[0]);

        ArrayList<LineDataSet> lineDataSetArrayList = new ArrayList<>();
        lineDataSetArrayList.add(isMoisture ? humiditySet : temperatureSet);
        LineData lineData = new LineData(xVals, lineDataSetArrayList);
        LineChart lineChart = new LineChart(context);
        lineChart.setDescription("");
        lineChart.setData(lineData);

        // (μ - 3 * σ) - (μ + 3 * σ)
        float maxAxis, minAxis;
        // Moisture uses a fixed 50 to 100 axis with eight evenly forced labels and no vertical
        // zoom.
        if (isMoisture) {
            maxAxis = 100f;
            lineChart.setScaleYEnabled(false);
            minAxis = 50f;
            lineChart.getAxisLeft().setLabelCount(8, true);
        } else {
            Statistics statistics = new Statistics(temperatures);
            // A zero deviation is replaced by 1 so the range never collapses. For example, if
            // every reading is 36.5, the range runs from 33.5 to 39.5.
            double startricDev = statistics.getStdDev() == 0.0 ? 1 : statistics.getStdDev();
            maxAxis = (float) (statistics.getMean() + (startricDev * 3d));
            // Widening to the data extremes keeps every point visible. The lower bound is first
            // clamped at 0, then lowered again to the smallest reading, so negative readings still
            // fit.
            maxAxis = Math.max(maxAxis, (float) statistics.getMax()); // max data
            minAxis = (float) (statistics.getMean() - (startricDev * 3d));
            minAxis = Math.max(minAxis, 0f);
            minAxis = Math.min(minAxis, (float) statistics.getMin()); // min data
        }

        // Both axes get the same range and formatter, although the right axis is disabled further
        // down.
        lineChart.getAxisLeft().setAxisMaxValue(maxAxis);
        lineChart.getAxisLeft().setAxisMinValue(minAxis);
        lineChart.getAxisLeft().setStartAtZero(false);
        lineChart.getAxisRight().setAxisMaxValue(maxAxis);
        lineChart.getAxisRight().setAxisMinValue(minAxis);
        lineChart.getAxisRight().setStartAtZero(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.getAxisLeft().setValueFormatter(isMoisture ? HUMIDITY_FORMATTER : TEMPERATURE_FORMATTER);
        lineChart.getAxisRight().setValueFormatter(isMoisture ? HUMIDITY_FORMATTER : TEMPERATURE_FORMATTER);
        lineChart.setGridBackgroundColor(Color.argb(255, 192, 224, 184));
        Legend legend = lineChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        legend.setXOffset(10f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.invalidate();

        return lineChart;
    }
}
