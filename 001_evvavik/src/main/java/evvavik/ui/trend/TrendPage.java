/*
 * Base trend page that holds the state shared by all its subclasses and supplies do-nothing
 * defaults for the chart interface. The database handle, result list, date-time buffer, y bounds,
 * label size and scaled positions are all static, so every instance sees the same values. POSInit
 * must run before a renderer reads MarginsPOS or lebelTextSize if it needs the scaled values.
 */
package evvavik.ui.trend;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import evvavik.TREND_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DataBank;

public class TrendPage extends Trend implements TrendInterface{
	static ListActivity cur_activity;
    static SQLiteDatabase db;	    
    static Vector<DataBank> resultData;
	static String[] date_time = new String[2];
	static long minDatetime;
	static long maxDatetime;
	
	/**
	 * posType (0 or 1) selects a row. Within a row, slots 0 and 1 scale with width and height
	 * separately, and slots 2 and 3 scale with the smaller of the two factors.
	 */
	final static int typePos[][]  = 
	   { {35,630,80,70},{125,400,80,70}};
	
	final static int marginsPos[][]  = 
	   { {30,40,90,20},{30,40,80,20}};
		
    public static int[] typePOS = new int[4]; 
    static int[] MarginsPOS = new int[4];
    /**
     * For posType 0 with factors 1.5 wide and 2.0 high, sizeTimes is 1.5. typePOS then becomes
     * {52, 1260, 120, 105} after truncation, and the label size 15*1.5 = 22.5 truncates to 22.
     * Each call also resets the datetime bounds to 0.
     */
    @Override
    public void POSInit(int posType,float widthSizeTimes,float heightSizeTimes,int width,int height) {
	
    	float sizeTimes = (widthSizeTimes < heightSizeTimes)?widthSizeTimes:heightSizeTimes;    	    	


    	typePOS[2] = (int) (typePos[posType][2] * sizeTimes);
    	typePOS[3] = (int) (typePos[posType][3] * sizeTimes);	  
    	typePOS[0] = (int) (typePos[posType][0] * widthSizeTimes);
    	typePOS[1] = (int) (typePos[posType][1] * heightSizeTimes);

    	MarginsPOS[2] = (int) (marginsPos[posType][2] * sizeTimes);
    	MarginsPOS[3] = (int) (marginsPos[posType][3] * sizeTimes);	   
    	MarginsPOS[0] = (int) (marginsPos[posType][0] * widthSizeTimes);
    	MarginsPOS[1] = (int) (marginsPos[posType][1] * heightSizeTimes);

    	lebelTextSize = (int)( 15 * sizeTimes);

    	maxDatetime =0;
    	minDatetime =0;
    	
 
    }
	/**
	 * The default of 20 holds until POSInit replaces it.
	 */
	static int lebelTextSize = 20;
    /**
     * These starting bounds let the first plotted value replace the minimum. KsTrend resets them
     * each time it builds a dataset.
     */
    static int minRendere = 33333;
    static int maxRendere = 0 ;


	/**
	 * Parses the date and time, joined by a space, with ProductRef's two formats in the default
	 * locale and returns milliseconds since the epoch. On a parse failure the stack trace is
	 * printed and the current time is returned, because date starts as now.
	 */
	@SuppressLint("SimpleDateFormat")
	public long getDatetime(String[] str) {
		String Str = str[0]+" "+str[1];
		Date date = new Date();
		SimpleDateFormat s = new SimpleDateFormat(ProductRef.DATE_FORMAT+" "+ProductRef.TIME_FORMAT, Locale.getDefault());
		try {
			date = s.parse(Str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
    }
    public static String[] lineTypes = new String[] { "Line","Line","Line" };
    public static String[] barTypes = new String[] {"Bar","Bar"};
    public static String[] lineType = new String[] {"Line"};
    /**
     * LINE is the default until setTrendType changes it; MatTrendWithMpa's getView switches on
     * this field.
     */
    protected TREND_TYPE mTrendType = TREND_TYPE.LINE;
    @Override
    public void setTrendType(TREND_TYPE type) {
        this.mTrendType = type;
    }

	/**
	 * These defaults do nothing or return null; subclasses override the methods they use.
	 */
	@Override
	public void initData(ListActivity activity) {

	}

	@Override
	public XYMultipleSeriesDataset getChartDataset() {
		return null;
	}

	@Override
	public XYMultipleSeriesRenderer getRenderer() {
		return null;
	}
	@Override
	public void paintInit(Typeface myTypeface) {

	}

	@Override
	public XYMultipleSeriesDataset getBarChartDataset() {
		return null;
	}

	@Override
	public View getView(Context context,int beginIdx,int characterSize) {
		return null;
	}
}
