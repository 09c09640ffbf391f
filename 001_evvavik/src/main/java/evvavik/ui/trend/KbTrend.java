/*
 * Reads a user's body measurement averages, grouped by day, week or month over a window chosen by
 * ProductRef.modeShow, into resultData, then plots one selected metric against point position.
 * initData must run before getChartDataset. getChartDataset picks the metric from
 * ProductRef.iChatType and sets the y range, so it must run before getRenderer, which reads that
 * range and labels each point with its date.
 */
package evvavik.ui.trend;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import evvavik.TRENDMODE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class KbTrend extends TrendPage {

	@Override
	public void initData(ListActivity cur_activity) {
		
		KbTrend.cur_activity = cur_activity;
		db = new DBConnection(cur_activity, "kb_result_data_db_" + ProductRef.userId).getReadableDatabase();
	   
		// mydatetime is selected without aggregation, so SQLite returns its value from one row of
		// each group.
		String[] avgColumns = new String[] {"AVG(year)", "AVG(month)", "AVG(day)", "AVG(hour)","mydatetime"};
		// Keeps rows whose calendar date lies from 0 to avgTarget minus 1 days before today's
		// date, counted across year boundaries.
		String avgWhere = "JULIANDAY(DATE('now')) - JULIANDAY(DATE(mydatetime)) < ? AND JULIANDAY(DATE('now')) - JULIANDAY(DATE(mydatetime)) >= 0";
		String avgTarget = "8";
		// The grouping key joins day-of-year with the year, so the same day in different years
		// stays in separate groups.
		String groupBy = "STRFTIME('%j', mydatetime)||STRFTIME('%Y', mydatetime)";
		Log.v("ph","initData: modeShow="+ProductRef.modeShow);
		// Mode 1 covers 30 days grouped per calendar day, mode 2 covers 90 days
		// per week of year, and mode 3 covers 360 days per month; any other mode keeps the 8-day
		// default.
		switch (ProductRef.modeShow)
		{
		case 1:
			
			avgTarget = "30";			
			groupBy = "STRFTIME('%j', mydatetime)||STRFTIME('%Y', mydatetime)";
			break;
		case 2:
			avgTarget = "90";
			groupBy = "STRFTIME('%W', mydatetime)||STRFTIME('%Y', mydatetime)";
			break;
		case 3:
			avgTarget = "360";
			groupBy = "STRFTIME('%m', mydatetime)||STRFTIME('%Y', mydatetime)";
			break;
		default:
			break;
		}
	    // avgTarget is bound to the ? in avgWhere, so only the window length and the grouping
	    // change between modes.
	    Cursor cursor = db.query("resultdata", avgColumns, avgWhere, new String[] {avgTarget}, groupBy, null, "mydatetime ASC" );		   
	   
	   resultData = new Vector<DataBank>();
	   int[] result = { 0, 0, 0, 0, 0, 0,0,0,0,0 }; 
	   while ( cursor.moveToNext()) {
		   
		 // date_time is not declared in this class, so it is the inherited TrendPage field,
		 // overwritten for every row.
		 date_time[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
		 date_time[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);		 
		 int i=0;
		 /*
		 "AVG(year)":体重
		 "AVG(month)":BMI
		 "AVG(day)":Fat
		 "AVG(hour)":vfat
		 */
		 while(i < avgColumns.length){			 
			 // Fills result[1] to result[5] in avgColumns order, so the averaged year, month, day
			 // and hour columns land in slots 1 to 4 and mydatetime in slot 5.
			 result[i+1] = cursor.getInt(cursor.getColumnIndex(avgColumns[i]));
			 i++;			 
		 }
		 result[0]=ProductRef.getWeight(result[0]);
		 Log.v("ph","initData: r="+result[1]);
		 DataBank ph = new DataBank(date_time, result, true);
		 resultData.add( ph );
	   }
	   cursor.close();
	   db.close();	   
	}
	
	@Override
	public XYMultipleSeriesDataset getChartDataset() {
		
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double[] list_values = new double[resultData.size()];
		double[] x_values = new double[resultData.size()];
		
		maxRendere=0;
		// The range starts at 0 and 33333, so the first point below 33333 becomes the minimum.
		minRendere=33333;
		for (int i=0;i < resultData.size(); i++) {			
			// Weight is the default metric; iChatType 1, 2 or 3 replaces it with BMI, fat or
			// visceral fat, each scaled from tenths.
			list_values[i] = (double) resultData.get(i).getWeight()/10;
			if (ProductRef.iChatType == 1)
				list_values[i] = (double) resultData.get(i).getBmi()/10;
			if (ProductRef.iChatType == 2)
				list_values[i] = (double) resultData.get(i).getFat()/10;
			if (ProductRef.iChatType == 3)
				list_values[i] = (double) resultData.get(i).getVisfat()/10;			
			// The (int) cast drops the fraction on each update, so the range is tracked in whole
			// units.
			minRendere = (int) (list_values[i]<minRendere?list_values[i]:minRendere);
			maxRendere = (int) (list_values[i]>maxRendere?list_values[i]:maxRendere);
			Log.v("ph","getChartDataset: i"+i+":v="+list_values[i]);
			x_values[i] =(double)i+1;	
		}
		
		// Rounds the range out to tens, e.g. min 62 and max 71 become 60 and 80; with no data both
		// are reset to 0 instead of staying at 33330 and 10.
		maxRendere=maxRendere/10*10+10;
		minRendere=minRendere/10*10;
		if (resultData.size()==0){
			minRendere=0;
			maxRendere=0;
		}
		Log.v("ph", "maxRendere="+maxRendere+";minRendere="+minRendere);
		values.add(list_values);
		x.add(x_values);		
		
		return buildDataset(titles, x, values);
		
	}
	
	protected static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}
	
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

		int[] colors = new int[] { Color.rgb(200, 150, 0) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		// buildRenderer and setChartSettings are TrendPage helpers; the x range from 0.5 to 8.5
		// fits points 1 to 8, and the y range comes from getChartDataset.
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		renderer.setPointSize(5.5f);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth(5);
			r.setFillPoints(true);
		}
		setChartSettings(renderer, "", "", "",
				0.5, 8.5, minRendere, maxRendere, Color.BLACK, Color.BLUE);
		
		int i = 0;
		String pre_item = null;
		while ( i < resultData.size()) {
			String lebel = resultData.get(i).getDmLable(cur_activity.getString(R.string.MD_LABLE));			
			// modeShow must be a valid TRENDMODE ordinal, or values()[...] throws
			// ArrayIndexOutOfBoundsException.
			switch ( TRENDMODE.values()[ProductRef.modeShow])
			{			
			case TIME:
				// label only the first point of each date
				if ( !resultData.get(i).getDate().equals(pre_item))
					renderer.addXTextLabel(i+1, lebel);
				else
					renderer.addXTextLabel(i+1, "");
				break;
			default:
				renderer.addXTextLabel(i+1, lebel);
				break;
			}	
			// pre_item holds the previous record's date for the TIME comparison; it starts null,
			// so the first record is labelled.
			pre_item = resultData.get(i).getDate();
			i++;
		}
				
		// Setting zero numeric x labels leaves only the text labels added above.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setLabelsTextSize(lebelTextSize);
		renderer.setShowGrid(true);
		renderer.setShowLegend(false);		
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabelsColor(Color.BLUE);
		renderer.setYLabelsColor(0, Color.BLUE);	
		renderer.setMargins(MarginsPOS);
		renderer.setMarginsColor(Color.argb(0xff, 0xC0, 0xE0, 0xB8));
		renderer.setBackgroundColor( Color.argb(0xff, 0xC0, 0xE0, 0xB8));
		
		renderer.setApplyBackgroundColor(true);
		
		renderer.setBarSpacing(0.5);
		return renderer;		
	}			
}
