/*
 * Loads every stored reading for the current user in time order, keeps them as DataBank records in
 * resultData, and derives padded value and time ranges for AChartEngine charts. initData must run
 * first, because getChartDataset, getBarChartDataset and getRenderer all read resultData and the
 * range fields it fills. POSInit supplies the margins and label size that getRenderer applies. The
 * line dataset plots one value per reading against its position, while the bar dataset plots two
 * values per reading against their timestamps, one for each of the two series renderers.
 */
package evvavik.ui.trend;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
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

public class AvgTrend extends TrendPage {

	/**
	 * Number of series built by getBarChartDataset; each index needs its own case in that switch
	 * and a matching series renderer in getRenderer.
	 */
	private static final int SERIES_NR = 2;
	@Override
	public void initData(ListActivity cur_activity) {		
		// Assigning through the class name shows cur_activity is a static field inherited from
		// TrendPage, so it is shared with every other trend page.
		AvgTrend.cur_activity = cur_activity;
		// The user id is appended to the database name, so each user reads a separate database.
		db = new DBConnection(cur_activity, KdRef.getDatabaseName() + ProductRef.userId).getReadableDatabase();
		
	   Cursor cursor = db.query("resultdata", null, null, null, null, null, "mydatetime ASC" );	
	   
	   resultData = new Vector<DataBank>();
	   String[] date_time = new String[2];
	   // Only slots 1 and 2 are overwritten per row; the other slots keep these starting values
	   // for every record built from this array.
	   int []result = { 0, 120, 80, 82, 75 };
	   while ( cursor.moveToNext()) {
		 result[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
		 result[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));		 
		 date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
		 date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
		 DataBank ph = new DataBank(date_time, result, DataBank.TYPE.DEFAULT);
		 resultData.add( ph);
		 // Whenever the current range value is 0 it counts as unset and is replaced by this row's
		 // value; otherwise the larger or smaller value is kept.
		 maxRendere = (maxRendere > result[2] && maxRendere != 0)?maxRendere:result[2];
		 minRendere = (minRendere < result[1] && minRendere != 0)?minRendere:result[1];
		 
		 // The time range uses the same 0-as-unset rule, applied to the value getDatetime derives
		 // from the date and time strings.
		 maxDatetime = (maxDatetime > getDatetime(date_time) && maxDatetime != 0)?maxDatetime:getDatetime(date_time);
		 minDatetime = (minDatetime < getDatetime(date_time) && minDatetime != 0)?minDatetime:getDatetime(date_time);
	   }		
	   cursor.close();
	   db.close();

	   // Stored values are in tenths, so the range is divided by 10 and then widened by a tenth of
	   // its raw span on each side; e.g. max 900 and min 600 give avg 30, so the axis runs from 30
	   // to 120.
	   int avg = (maxRendere - minRendere)/10;
	   maxRendere = maxRendere/10 + avg;
	   minRendere = minRendere/10 - avg;
		
	   // Pads the time axis by one day in milliseconds on each side, so the first and last points
	   // do not sit on the chart edges.
	   maxDatetime = maxDatetime + 24L * 60 * 60 * 1000;
	   minDatetime = minDatetime - 24L * 60 * 60 * 1000;
	   
	}
	
	@Override
	public XYMultipleSeriesDataset getChartDataset() {
		
		String[] titles = new String[] {  "" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double[] list_values = new double[resultData.size()];
		double[] list_number = new double[resultData.size()];
		
		int i=0;
		while (i<resultData.size()) {
			// Each reading is placed at x = 1, 2, 3 … rather than at its timestamp, with its value
			// scaled down from tenths.
			list_values[i] = (double)resultData.get(i).getTemperture()/10;
			list_number[i] = i+1;
			i++;
		}
		values.add(list_values);
		x.add(list_number);		
		
		return buildDataset( titles, x, values);
		
	}
	
	protected static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}
	/**
	 * Builds one XYSeries per title, pairing xValues.get(i) with yValues.get(i); the x array's
	 * length drives the inner loop, so each y array must be at least as long.
	 */
	public static void addXYSeries(
			XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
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
	@Override
	public XYMultipleSeriesRenderer getRenderer() {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(5f);
		renderer.setMarginsColor(Color.argb(0xff, 0xC0, 0xE0, 0xB8));
		renderer.setBackgroundColor( Color.argb(0xff, 0xC0, 0xE0, 0xB8));
		renderer.setMargins(MarginsPOS);
		renderer.setShowLegend(false);		
		renderer.setXLabelsColor(Color.BLUE);
		renderer.setYLabelsColor(0, Color.BLUE);
		// lebelTextSize, which POSInit sets, overrides the 15 set above.
		renderer.setLabelsTextSize(lebelTextSize);
		
		renderer.setApplyBackgroundColor(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.DKGRAY);		
		renderer.setYAxisMin(minRendere);
		renderer.setYAxisMax(maxRendere);
		renderer.setXAxisMin(minDatetime);
		renderer.setXAxisMax(maxDatetime);
		// Panning and zooming are held to the same ranges as the axes, so the view cannot move
		// past the padded ranges computed in initData.
		renderer.setPanLimits(new double[] {minDatetime, maxDatetime, minRendere, maxRendere});
		renderer.setZoomLimits(new double[] {minDatetime, maxDatetime, minRendere, maxRendere});
		
		// The first renderer styles series 0 of getBarChartDataset and the second styles series 1.
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.BLUE);
		r.setPointStyle(PointStyle.SQUARE);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		
		r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.CIRCLE);
		r.setColor(Color.GREEN);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		
		renderer.setXRoundedLabels(true);
				
		return renderer;
	}
	
	@Override
	public void POSInit(int i, float f_divW, float f_divH, int width, int height) {

		// The smaller scale factor sizes indexes 2 and 3, while index 0 follows the width factor
		// and index 1 the height factor; e.g. f_divW 1.5 and f_divH 1.2 give f_divSpecial 1.2 and
		// a label size of (int)(15 × 1.2) = 18.
		float f_divSpecial = 1.0f;
		if ( f_divW < f_divH)
			f_divSpecial = f_divW;
		else
			f_divSpecial = f_divH;		
		
		// Row i of typePos and marginsPos selects the layout; the scaled MarginsPOS is what
		// getRenderer passes to setMargins.
		typePOS[2] = (int) (typePos[i][2]*f_divSpecial);
		typePOS[3] = (int) (typePos[i][3]*f_divSpecial);
		typePOS[0] = (int) (typePos[i][0]*f_divW);
		typePOS[1] = (int) (typePos[i][1]*f_divH);
		
		MarginsPOS[2] = (int)(marginsPos[i][2]*f_divSpecial);
		MarginsPOS[3] = (int)(marginsPos[i][3]*f_divSpecial);		
		MarginsPOS[0] = (int)(marginsPos[i][0]*f_divW);
		MarginsPOS[1] = (int)(marginsPos[i][1]*f_divH);
		
		lebelTextSize = (int)(15.0f*f_divSpecial);
	}

	@Override
	public XYMultipleSeriesDataset getBarChartDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		for (int i = 0; i < SERIES_NR; i++ ) {
		   TimeSeries series = new TimeSeries("Demo series " + (i + 1) );

		   // Series 0 holds getTemperture and series 1 holds getDiastonic for each record, both
		   // scaled from tenths and placed at the record's getDatetime.
		   switch ( i ) {
		   case 0:
			   for (int k = 0; k < resultData.size(); k++) {				   
				   series.add( resultData.get(k).getDatetime(), (double)resultData.get(k).getTemperture()/10);
			   }
			   break;
		   case 1:
			   for (int k = 0; k < resultData.size(); k++) {				   
				   series.add( resultData.get(k).getDatetime(), (double)resultData.get(k).getDiastonic()/10);
			   }
			   break;		   
		   }

		   dataset.addSeries(series);
		}	
		
		return dataset;
	}			
}
