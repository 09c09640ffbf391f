/*
 * Loads the current user's stored result rows and turns them into one chart series and a matching
 * renderer for a trend chart. initData fills the shared resultData list. In time mode it adds one
 * entry per row; in other modes it adds one averaged entry per calendar day. getChartDataset then
 * picks the value to plot from each entry and sets the shared minRendere and maxRendere bounds.
 * getRenderer reads those bounds and the same entry order to place axis labels, so the three calls
 * must run in that order.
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

public class KsTrend extends TrendPage {

	/**
	 * Reads rows in ascending time order from the per-user database named with ProductRef.userId,
	 * and in every mode skips rows whose selected slot, r[iChatType+1], is zero. r is filled one
	 * slot after columns: r[1] holds year passed through ProductRef.getWeight, r[2] month, r[3]
	 * day, r[4] hour and r[5] the integer read from mydatetime, while slot 0 stays 0.
	 */
	@Override
	public void initData(ListActivity activity) {
        cur_activity = activity;
        db = new DBConnection(cur_activity, "kb_result_data_db_"+ProductRef.userId).getReadableDatabase();
        String[] columns = {"year", "month", "day", "hour", "mydatetime"};
        Cursor c;
        Log.v("ph","initData: modeShow="+ProductRef.modeShow);
        c = db.query("resultdata", columns, null,null, null, null, "mydatetime ASC");

    	resultData = new Vector<DataBank>();
		String mydaytime = null;
		int sameDay_cnt =0;
		int[] sum = {0,0,0,0,0,0,0,0,0,0};
        int[] r = {0,0,0,0,0,0,0,0,0,0};
        String mydate = null;
        while (c.moveToNext()){
        	// date_time is the shared two-slot buffer: [0] is the date string and [1] the time
        	// string, both taken from the same mydatetime value.
        	date_time[0] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);
        	date_time[1] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),ProductRef.TIME_FORMAT);

			// ProductRef.modeShow must be a valid TRENDMODE ordinal, or indexing values() throws.
			switch (TRENDMODE.values()[ProductRef.modeShow]) {
			case TIME:
            	for(int i=0;i<columns.length;i++) 
            		r[i+1] = c.getInt(c.getColumnIndex(columns[i]));

    			r[1] = ProductRef.getWeight(r[1]);

    			Log.v("ph","initData: r = "+r[ProductRef.iChatType+1]);

            	if(r[ProductRef.iChatType+1] != 0)
            	resultData.add(new DataBank(date_time,r,true));
				break;
				
			// Outside time mode, consecutive rows with the same date are summed and averaged. The
			// ascending sort keeps each day's rows together, so a change of date means the
			// previous day is complete.
			default:
            	for(int i=0;i<columns.length;i++)         		
            		r[i+1] = c.getInt(c.getColumnIndex(columns[i]));


    			Log.v("ph","initData: r = "+r[ProductRef.iChatType+1]);

    			mydaytime = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);
    			// mydate starts null, so the first row always takes the else branch and opens the
    			// first day's group.
    			if( mydaytime.equals(mydate))
    			{
    				Log.v("ph","same day");
    				if(r[ProductRef.iChatType+1] != 0) {
    					sameDay_cnt++;
    				for(int i=0;i<columns.length;i++)
    					sum[i+1] += r[i+1];
    				}

    			}
    			else
    			{
    				Log.v("ph","not same day");
    				// Averages use integer division, so rows of 10 and 13 give 23/2 = 11. The
    				// averaged year slot goes through getWeight again before storing. The entry is
    				// dated from mydate, the day just finished, not from the current row.
    				if(sameDay_cnt != 0)
    				{
						for(int i=0;i<columns.length;i++)
							r[i+1]= sum[i+1]/sameDay_cnt;

						r[1] = ProductRef.getWeight(r[1]);

						date_time[0]  = DBConnection.getDateTimeFormat(mydate, ProductRef.DATE_FORMAT);
						date_time[1]  = DBConnection.getDateTimeFormat(mydate, ProductRef.TIME_FORMAT);
						resultData.add(new DataBank(date_time,r,true));
    				}
    				mydate = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),ProductRef.DATE_FORMAT);
        			sameDay_cnt = 0;
        			for(int i=0;i<columns.length;i++)
        				sum[i+1] = 0;
        			// A new day's group starts with this row only when its value at
        			// columns[ProductRef.iChatType] is nonzero. Otherwise sameDay_cnt stays 0, and
        			// the day is added only if later rows of that day qualify.
        			if(c.getInt(c.getColumnIndex(columns[ProductRef.iChatType])) != 0) {
        				sameDay_cnt =1;
        				for(int i=0;i<columns.length;i++)
        					sum[i+1]= r[i+1] = c.getInt(c.getColumnIndex(columns[i]));

        			}
    			}

            	break;
			}
    	}
		// flush the average of the last day
		if(sameDay_cnt == 0 ||TRENDMODE.values()[ProductRef.modeShow] ==TRENDMODE.TIME )
			;
    	else {
			for(int i=0;i<columns.length;i++)
				r[i+1]= sum[i+1]/sameDay_cnt;

			r[1] = ProductRef.getWeight(r[1]);

			date_time[0]  = DBConnection.getDateTimeFormat(mydate, ProductRef.DATE_FORMAT);
			date_time[1]  = DBConnection.getDateTimeFormat(mydate, ProductRef.TIME_FORMAT);
			resultData.add(new DataBank(date_time,r,true));
    	}
        c.close();
        db.close();
	}

	/**
	 * Builds one series with x = 1..n and y = a field of each entry divided by 10. The field is
	 * weight by default, or BMI, fat or visceral fat when iChatType is 1, 2 or 3.
	 */
	@Override
	public XYMultipleSeriesDataset getChartDataset() 		{
        
		
        String[] titles = new String[] {  "" };
        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();
        double[] value = new double[resultData.size()];
        double[] nums = new double[resultData.size()];

    	maxRendere = 0;
    	minRendere = 33333;
    	for (int i = 0; i < resultData.size(); i++) {

    		value[i] = (double) resultData.get(i).getWeight()/10; 
        			 
    		if(ProductRef.iChatType ==1)
    			value[i]= (double) resultData.get(i).getBmi()/10;    		

    		if(ProductRef.iChatType ==2)
    			value[i]=(double) resultData.get(i).getFat()/10;
           
        	if(ProductRef.iChatType ==3)
        		value[i]= (double) resultData.get(i).getVisfat()/10; 

				// Bounds are truncated to int as they go. minRendere starts at 33333, so the first
				// value replaces it.
				minRendere =	(int) ((value[i] <  minRendere)? value[i] :minRendere);
    			maxRendere = (int) ((value[i] > maxRendere)? value[i] :maxRendere);


                Log.v("ph", "getChartDataset: i"+i+":v="+value[i]);
				nums[i] =i +1;
    	}

		// The bounds are widened to whole tens: values 62.4 and 71.8 give min 62 and max 71, which
		// become 60 and 80. The max always gains a step of ten, even when it is already a multiple
		// of ten (70 becomes 80). With no entries the loop leaves 33333 and 0, so both bounds are
		// set to 0.
		maxRendere = (maxRendere/10 + 1)*10;
		minRendere = minRendere/10 *10;
		if(resultData.size() ==0) {
		    minRendere = 0;
			maxRendere = 0;
		}

		Log.v("ph", "maxRendere="+maxRendere+";minRendere="+minRendere);

        values.add(value);
        x.add(nums);
		
		
        return buildDataset(titles, x, values);
        
	}
	
	
	/**
	 * Wraps addXYSeries with scale 0, giving one series per title.
	 */
	protected static XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * Pairs titles, xValues and yValues by index, so both lists need at least titles.length
	 * arrays. Each series takes its length from its x array, so each y array must be at least that
	 * long.
	 */
	public static void addXYSeries(XYMultipleSeriesDataset dataset,
			String[] titles, List<double[]> xValues, List<double[]> yValues,
			int scale) {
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


	/**
	 * Styles the single series as a filled-circle line of width 5 and labels each x position with
	 * its entry's date text from resultData.
	 */
	@Override
	public XYMultipleSeriesRenderer getRenderer() {
        int[] colors = new int[] { Color.rgb(200, 150, 0) };
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
        XYMultipleSeriesRenderer renderer = super.buildRenderer(colors, styles);


        renderer.setPointSize(5.5f);

        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
          XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
          r.setLineWidth(5);
          r.setFillPoints(true);
        }
        // The visible x window from 0.5 to 8.5 shows x positions 1 to 8 at once. The y range comes
        // from minRendere and maxRendere, so getChartDataset must have run first.
        super.setChartSettings(renderer, "", "", "", 0.5,
                8.5, minRendere, maxRendere, Color.BLACK, Color.BLUE);
		
		          
		String strlastday = null;
		

        for (int i = 0; i < resultData.size(); i++)
        { 
            // The label text is formatted by DataBank using the MD_LABLE string resource.
            String str                            = resultData.get(i).getDmLable(cur_activity.getString(R.string.MD_LABLE));
            
			switch ( TRENDMODE.values()[ProductRef.modeShow]) {

		       case TIME:

		           // label only the first point of each day
		           if( !(resultData.get(i).getDate()).equals(strlastday)){
		        	   // Label position i+1 matches the x values 1..n set in getChartDataset.
		        	   renderer.addXTextLabel(i+1,str);

		           }
		           else{
		        	   renderer.addXTextLabel(i+1,"");
		           }
		          
		           break;
		           
		       default:
		    	   renderer.addXTextLabel(i+1,str);
		    	   break;
		       }	                
				// strlastday is updated in every mode but read only in time mode.
				strlastday = resultData.get(i).getDate();
        }

        renderer.setXLabels(0);//disables the auto-generated labels
        renderer.setYLabels(10);
        // Text size and margins come from the shared values that POSInit scales.
        renderer.setLabelsTextSize(lebelTextSize);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);        
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsColor(Color.BLUE);
        renderer.setYLabelsColor(0, Color.BLUE);
        renderer.setMargins(MarginsPOS);
        renderer.setMarginsColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
        renderer.setBackgroundColor(Color.argb(0xff, 0xc0, 0xe0, 0xb8));
        renderer.setApplyBackgroundColor(true);
     	renderer.setBarSpacing(0.5);
		return renderer;
	}
}
