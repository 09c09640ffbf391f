/*
 * Reads one value per day from a per-mode, per-user SQLite table and turns it into achartengine
 * datasets and a styled renderer for a trend chart. initData must run first, because it fills
 * resultData and the bounds (maxRendere, minRendere, maxDatetime, minDatetime) that getRenderer
 * and both dataset builders read. getBarChartDataset plots the history. When the last 28 entries
 * span at most 29 days, it also adds a copy of that cycle shifted 28 days ahead, a five-day window
 * around the lowest value, and the same window shifted 28 days. POSInit scales the margins and
 * label size that getRenderer applies.
 */
package evvavik.ui.trend;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class BbtTrend extends TrendPage {

	/**
	 * Length of the cycle in entries; the helpers below only look at the last circleTime entries
	 * of resultData.
	 */
	private final static int circleTime = 28;
	private static final int SERIES_NR = 2;
	
	
	@Override
	public void initData(ListActivity mActivity) {
		// Zero marks these bounds as unset; the min/max updates below rely on that.
		cur_activity =  mActivity;
		maxRendere = 0;
		minRendere = 0;
		maxDatetime = 0;
		minDatetime = 0;
		if(ProductRef.Scale) {}
		String myMode = KdRef.MODE.values()[KdRef.SelectMode].toString();
		DBConnection dbCreater = new DBConnection(mActivity, "kd_result_data_db_" + myMode + ProductRef.userId);
		db = dbCreater.getReadableDatabase();
		// Ascending order lets a date change be detected by comparing each row only with the row
		// before it.
		Cursor cursor = db.query("resultdata", null, null, null, null, null,"mydatetime ASC");
		resultData = new Vector<DataBank>();
		int [] result = new int[5];
		result[1]  = 120;
		result[2]  = 80;
		String preDateStr = null;
		String preTimeStr = null;
		int datePOS = 0;
		boolean add_in = true;
		long lastTime = 0;
		while(cursor.moveToNext()) {
			date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);
			date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")),ProductRef.TIME_FORMAT);
			cursor.getString(cursor.getColumnIndex("mydatetime")).substring(0, 10);
			// ProductRef.Scale picks which column becomes the plotted value; only result[1]
			// changes per row.
			if(ProductRef.Scale) result[1] = (cursor.getInt(cursor.getColumnIndex("systonic")));
			else result[1] = cursor.getInt(cursor.getColumnIndex("diastonic"));
			// datePOS counts distinct dates so far, so it indexes the single entry kept for the
			// current date.
			if((preDateStr == null && preTimeStr == null)) {
				datePOS = 0;
			}
			else if(!preDateStr.equals(date_time[0])) { 
				datePOS++;
			}
			else { //the same date
				System.out.println("timeStr " + preTimeStr + "   " + date_time[1]);
				// On a repeated date, the stored entry is replaced only when this row's time is
				// earlier than the previous row's; otherwise the row is skipped and the first kept
				// entry stays.
				if(lastTime>getDatetime(date_time)) {
					resultData.remove(datePOS);
					System.out.println("remove "+preTimeStr);
					add_in = true;
				}
				else {
					add_in = false;
				}
			}
			// lastTime is taken from the real time here, before the time string is reset to
			// midnight below.
			lastTime = getDatetime(date_time);
			preDateStr = date_time[0];
			preTimeStr = date_time[1];
			if(add_in ) {
				// Every kept entry gets a midnight time in the active format, so each date maps to
				// one instant on the time axis.
				if(ProductRef.TIME_FORMAT.equals("hh:mm aa")) {
					Date zeroDate = new Date();
					zeroDate.setHours(0);
					zeroDate.setMinutes(0);
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
					date_time[1] = sdf.format(zeroDate);
				}
				else date_time[1] = "00:00"; //one data per day
				resultData.add(new DataBank(date_time, result, DataBank.TYPE.DEFAULT));
				// A bound of 0 counts as unset, so the first row always sets it; later rows widen
				// the bound only when they fall outside it.
				maxRendere = ((maxRendere > result[1]) && maxRendere !=0) ? maxRendere : result[1] ;
				minRendere = ((minRendere < result[1]) && minRendere !=0) ? minRendere : result[1] ;
				maxDatetime = ((maxDatetime > getDatetime(date_time)) && maxDatetime !=0) ? maxDatetime : getDatetime(date_time);
				minDatetime = ((minDatetime < getDatetime(date_time)) && minDatetime !=0) ? minDatetime : getDatetime(date_time);
			}
			add_in = true; //for the next data
		}
		cursor.close();
		db.close();
		// Converts to the chart's units and rounds outward, e.g. max 3650 becomes ceil(36.5) = 37
		// and min 3620 becomes floor(36.2) = 36.
		maxRendere = (int)Math.ceil(maxRendere/100.0);
		minRendere = (int)Math.floor(minRendere/100.0);
		// Pads the time range by one day, in milliseconds, on each side so the end points are not
		// drawn on the chart edge.
		maxDatetime += 86400000;
		minDatetime -= 86400000;
	}

	@Override
	public XYMultipleSeriesDataset getChartDataset() {
		String[] titles = new String[] {  ""};
	    List<double[]> x = new ArrayList<double[]>();
	    List<double[]> values = new ArrayList<double[]>();
		double [] maxTimes = new double[resultData.size()];
		double [] maxRenderes = new double[resultData.size()];
		// X is the 1-based position rather than the date, so entries 0..2 are plotted at x = 1, 2,
		// 3 with y divided by 100.
		for(int i=0;i<resultData.size();i++) {
			maxRenderes[i] = resultData.get(i).getTemperture()/100.0;
			maxTimes[i] = i+1;
		}
		values.add(maxRenderes);
		x.add(maxTimes);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		return dataset;
	}
	
	/**
	 * Builds a dataset whose series all use scale 0.
	 */
	protected static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
		      List<double[]> yValues) {
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    addXYSeries(dataset, titles, xValues, yValues, 0);
		    return dataset;
		  }
		  
	/**
	 * Pairs xValues.get(i) with yValues.get(i) for each title; the series length follows the x
	 * array, so each y array must be at least as long.
	 */
	public static void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
		      List<double[]> yValues, int scale) {
		    int length = titles.length;
		    for (int i = 0; i < length; i++) {
		      XYSeries series = new XYSeries(titles[i], scale);
		      double[] xV = xValues.get(i);
		      double[] yV = yValues.get(i);
		      int seriesLength = xV.length;
		      for (int k = 0; k < seriesLength; k++) {
		        series.add(xV[k], yV[k]);
		      }
		      dataset.addSeries(series);
		    }
		  }

	@SuppressWarnings("deprecation")
	@Override
	public XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
	    renderer.setChartTitleTextSize(20);
	    renderer.setLabelsTextSize(15);
	    renderer.setLegendTextSize(15);
	    renderer.setPointSize((float) 5);
	    renderer.setMarginsColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
	    renderer.setBackgroundColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
	    renderer.setMargins(MarginsPOS);
	    renderer.setShowLegend(false);
	    renderer.setXLabelsColor(Color.BLUE);
	    renderer.setYLabelsColor(0,Color.BLUE);
	    renderer.setLabelsTextSize(lebelTextSize);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setXLabelsAlign(Paint.Align.CENTER);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    renderer.setShowGrid(false);
	    renderer.setGridColor(Color.DKGRAY);
	    renderer.setXLabels(10);
	    // If the data covers more than 30 days (2592000000 ms), the initial view shows only the
	    // last 30 days; otherwise it shows the whole padded range.
	    if(maxDatetime-2592000000L > minDatetime) setChartSettings(renderer,"","","",maxDatetime-2592000000L, maxDatetime, minRendere, maxRendere,Color.BLACK, Color.BLUE);
	    else setChartSettings(renderer,"","","",minDatetime, maxDatetime, minRendere, maxRendere,Color.BLACK, Color.BLUE);
	    // Panning and zooming may go 28 days (2419200000 ms) past the last date, so the projected
	    // cycle stays reachable.
	    renderer.setPanLimits(new double[] {minDatetime, maxDatetime+2419200000L, minRendere, maxRendere});
		renderer.setZoomLimits(new double[] { minDatetime, maxDatetime+2419200000L, minRendere,maxRendere });
	    // Renderers match dataset series by index: the solid one is for the history, and the three
	    // translucent ones are for the projection and the two low-value windows.
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    r.setColor(Color.rgb(247, 182, 46));
	    r.setPointStyle(PointStyle.CIRCLE);
	    r.setFillPoints(true);
	    r.setLineWidth(2f);
	    r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		
		r = new XYSeriesRenderer();
	    r.setPointStyle(PointStyle.CIRCLE);
	    r.setColor(Color.argb(96, 247, 182, 46));
	    r.setFillPoints(true);
	    r.setLineWidth(2f);
	    r.setFillPoints(true);
		renderer.addSeriesRenderer(r);

		// The third and fourth renderers also fill below their line, shading the low-value
		// windows.
		r = new XYSeriesRenderer();
	    r.setColor(Color.argb(96, 247, 182, 46));
	    r.setPointStyle(PointStyle.CIRCLE);
	    r.setFillPoints(true);
	    r.setLineWidth(2f);
	    r.setFillBelowLine(true);
	    r.setFillBelowLineColor(Color.argb(96, 255, 255, 255));
	    r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		
		r = new XYSeriesRenderer();
	    r.setColor(Color.argb(96, 247, 182, 46));
	    r.setPointStyle(PointStyle.CIRCLE);
	    r.setFillPoints(true);
	    r.setLineWidth(2f);
	    r.setFillBelowLine(true);
	    r.setFillBelowLineColor(Color.argb(96, 255, 255, 255));
	    r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		
	    renderer.setAxesColor(Color.DKGRAY);
	    renderer.setLabelsColor(Color.LTGRAY);
	    renderer.setXRoundedLabels(true);
	    return renderer;
	}

	@Override
	public void POSInit(int orientation, float fRatioX, float fRatioY,int listLength,int listHight) {
		// Sizes on indices 2 and 3 use the smaller ratio, so they keep their proportions; index 0
		// follows X and index 1 follows Y. For example, ratios 1.5 and 2 give fRatio 1.5 and a
		// label size of (int) 22.5 = 22.
		float fRatio;
		if(fRatioX<fRatioY) fRatio = fRatioX;
		else fRatio = fRatioY;
		typePOS[2] = (int)(typePos[orientation][2]*fRatio ); 
		typePOS[3] = (int)(typePos[orientation][3]*fRatio );
		typePOS[0] = (int)(typePos[orientation][0]*fRatioX);
		typePOS[1] = (int)(typePos[orientation][1]*fRatioY);
		
		MarginsPOS[2] = (int)(marginsPos[orientation][2]*fRatio ); 
		MarginsPOS[3] = (int)(marginsPos[orientation][3]*fRatio );
		MarginsPOS[0] = (int)(marginsPos[orientation][0]*fRatioX);
		MarginsPOS[1] = (int)(marginsPos[orientation][1]*fRatioY);
		lebelTextSize =  (int)((float)15.0 *fRatio);
	}

	/**
	 * Requires at least circleTime entries, or the start index is negative. It returns the value
	 * stamped exactly at time i if one exists, otherwise the value of the first entry after i,
	 * searching only the last circleTime entries.
	 */
	private int searchTemperature(Vector<DataBank> resultData,long i) {
		for(int j=resultData.size()-circleTime;j<resultData.size();j++) {
			if(resultData.get(j).getDatetime() == i) return resultData.get(j).getTemperture();
		}
		for(int j=resultData.size()-circleTime;j<resultData.size()-1;j++) {
			if(resultData.get(j).getDatetime() < i && resultData.get(j+1).getDatetime() > i) {
				return resultData.get(j+1).getTemperture();
			}
		}
		// Used when i falls outside the searched window, for example in the days just before the
		// window starts.
		return 3660;
	}

	/**
	 * Strict less-than keeps the earliest date when several entries share the lowest value.
	 */
	private long findLowestDate(Vector<DataBank> resultData) {
		long lowliestDate = resultData.get(resultData.size()-circleTime).getDatetime();
		int lowliestTemperature = resultData.get(resultData.size()-circleTime).getTemperture();
		for(int i=resultData.size()-circleTime;i<resultData.size();i++) {
			if(resultData.get(i).getTemperture()<lowliestTemperature) {
				lowliestDate =  resultData.get(i).getDatetime();
				lowliestTemperature = resultData.get(i).getTemperture();
			}
		}
		return lowliestDate;
	}
	
	@Override
	public XYMultipleSeriesDataset getBarChartDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series;
		long lastDateTime;
		// The first series always holds every entry at its real date, with the value divided by
		// 100.
		if(resultData.size()>0) {
			lastDateTime = resultData.get(resultData.size()-1).getDatetime();
			@SuppressWarnings("unused")
			long firstDatetime =  resultData.get(0).getDatetime();
			series= new TimeSeries("Demo series "); 
			for (int k = 0; k < resultData.size(); k++) {
				series.add(resultData.get(k).getDatetime(), resultData.get(k).getTemperture()/100.0);
			}
			dataset.addSeries(series);
			series= new TimeSeries("Demo series "); 
		}
		else {
			// With no data, the same empty series is added twice and nothing else is built.
			series= new TimeSeries("Demo series "); 
			dataset.addSeries(series);
			dataset.addSeries(series);
			return dataset;
		}
		
		if(resultData.size() >= circleTime) { //at least 28 days of data
			// If the last circleTime entries span more than 29 days, gaps make the cycle
			// unreliable, so only the history series is returned.
			if(resultData.get(resultData.size()-circleTime).getDatetime() < lastDateTime-29*86400000L) {//range over 29 days
				return dataset;
			}
			// Projects the last cycle 28 days ahead. Point k is drawn at last + k days using the
			// value from last − (28 − k) days; for example, k = 1 shows the value from 27 days
			// before the last date, one day after it.
			for(int k=0;k<circleTime;k++) {
				if(k==0) {
					series.add(lastDateTime, resultData.get(resultData.size()-1).getTemperture()/100.0);
				} else {
					series.add(lastDateTime + k*86400000L, searchTemperature(resultData,lastDateTime -  (circleTime-k)*86400000L)/100.0);
				}
			}
			dataset.addSeries(series);
			series= new TimeSeries("Demo series "); 
			// Five daily points, from two days before the lowest date to two days after it.
			long lowestDate = findLowestDate(resultData);
			for(long k = lowestDate - 2 * 86400000;k<lowestDate + 3* 86400000;k+= 86400000) {
				series.add(k, searchTemperature(resultData,k)/100.0);
			}
			dataset.addSeries(series);
			series= new TimeSeries("Demo series "); 
			// The same five values, moved one cycle (28 days) later to mark where the next low is
			// expected.
			for(long k = lowestDate - 2 * 86400000;k<lowestDate + 3* 86400000;k+= 86400000) {
				series.add(k + circleTime*86400000L, searchTemperature(resultData,k)/100.0);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

}
