/*
 * Loads stored readings from a per-user SQLite database and turns them into achartengine line or
 * bar chart data for the trend screen. initData must run first. It fills resultData and the y-axis
 * bounds minRendere/maxRendere, which getChartDataset, getBarChartDataset and getRenderer then
 * read. In TIME mode each row becomes one point; in any other mode rows are grouped by date and
 * each day becomes one averaged point. POSInit sets margin and label-size fields that getRenderer
 * copies into the renderer, and ProductRef.Scale picks the systonic or diastonic column and the
 * pan limits.
 */
package evvavik.ui.trend;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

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
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class KdTrend extends TrendPage {

    
    /**
     * Reads every row of table resultdata in ascending mydatetime order, fills resultData, then
     * derives the y-axis bounds. The same tmp and date_time arrays are passed to every DataBank
     * built here.
     */
    @Override
    public void initData(ListActivity cur_activity) {
	    	
        KdTrend.cur_activity = cur_activity;
        // Both bounds use 0 as "not yet set": the updates after the switch take the new value
        // whenever the bound is 0, so the first point seeds both bounds.
        maxRendere = 0;
        minRendere =0;

        // Starting value for temp_low, 896 or 320 when ProductRef.Scale is set; the first row of
        // each day overwrites temp_low before any comparison is made.
        int temp_deliminater = 896;

        if (ProductRef.Scale) {
            temp_deliminater = 320;
        }
        
        // The database name is KdRef.getDatabaseName() with ProductRef.userId appended, so each
        // user reads a separate database.
        db = new DBConnection(cur_activity, KdRef.getDatabaseName()+ProductRef.userId).getReadableDatabase();

        // Ascending order is what the per-day grouping below relies on, because each row is
        // compared only with the date of the day being built; unsorted rows would split one day
        // into several points.
        Cursor c = db.query("resultdata", null, null, null, null, null, "mydatetime ASC");

        resultData = new Vector<DataBank>();
        // tmp[1] holds the plotted reading; in TIME mode tmp[4] gets ipd, otherwise tmp[2] gets
        // ipd for a row or the highest reading for a finished day.
        int[] tmp = {0,120,80,0,0};
		String lastDatetime = null;
		// counter, temp_high, temp_low and temp_average describe the day being grouped: row count,
		// highest, lowest and running sum.
		int counter = 0;
		int temp_high = 0;
		int temp_low = temp_deliminater;
		int temp_average = 0;
        while (c.moveToNext()) {
        	
            date_time[0] = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT );
            date_time[1] = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT );

          // ProductRef.modeShow indexes TRENDMODE; TIME plots each row, every other mode groups
          // rows by day.
          switch (TRENDMODE.values()[ProductRef.modeShow]) {
				case TIME:

					  lastDatetime =c.getString(c.getColumnIndex("mydatetime")).substring(0, 10);
					  c.getInt(c.getColumnIndex("month"));
					  c.getInt(c.getColumnIndex("day"));
					  if(ProductRef.Scale){
						  tmp[1] = c.getInt(c.getColumnIndex("systonic"));	
					  }else{
						  tmp[1] = c.getInt(c.getColumnIndex("diastonic"));	
					  }
	
					  tmp[4] = c.getInt(c.getColumnIndex("ipd"));
	
					  resultData.add(new DataBank( date_time, tmp,DataBank.TYPE.DEFAULT ));	
					  break;
				default:
					  if(ProductRef.Scale){
						  tmp[1] = c.getInt(c.getColumnIndex("systonic"));	
					  }else{
						  tmp[1] = c.getInt(c.getColumnIndex("diastonic"));	
					  }
					  tmp[2] = c.getInt(c.getColumnIndex("ipd"));
					  
					  // A row whose formatted date equals lastDatetime belongs to the current day
					  // and only updates the running totals; nothing is emitted for it.
					  if(DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT ).equals(lastDatetime)){
						  counter++;
						  if (ProductRef.Scale) {
							  if(c.getInt(c.getColumnIndex("systonic"))>temp_high){
								  temp_high = c.getInt(c.getColumnIndex("systonic"));
							  }
							  if(c.getInt(c.getColumnIndex("systonic"))<temp_low){
								  temp_low = c.getInt(c.getColumnIndex("systonic"));
							  }
							  temp_average = temp_average + c.getInt(c.getColumnIndex("systonic"));
						  }
						  else {
							  if(c.getInt(c.getColumnIndex("diastonic"))>temp_high){
								  temp_high = c.getInt(c.getColumnIndex("diastonic"));
							  }
							  if(c.getInt(c.getColumnIndex("diastonic"))<temp_low){
								  temp_low = c.getInt(c.getColumnIndex("diastonic"));
							  }
							  temp_average = temp_average + c.getInt(c.getColumnIndex("diastonic"));	
						  }
					  }else{
						  // On a new date the finished day is emitted first, with the integer
						  // average in tmp[1] and the day's high in tmp[2]: readings 365, 370 and
						  // 372 give 1107 / 3 = 369 with high 372. The counter check skips this
						  // for the first row, where lastDatetime is still null.
						  if(counter != 0){
							  	tmp[1] = temp_average/counter;
							  	tmp[2] = temp_high;
							  	date_time[0] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.DATE_FORMAT );
							  	date_time[1] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.TIME_FORMAT );
							  	
							  	resultData.add(new DataBank( date_time, tmp,DataBank.TYPE.DEFAULT ));
						  }
						  // The current row then starts the new day, with counter 1 and high, low
						  // and sum all equal to its own reading.
						  lastDatetime = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT );
						  if(ProductRef.Scale){// First time insert
							  temp_average = c.getInt(c.getColumnIndex("systonic"));
						  }else{
							  temp_average = c.getInt(c.getColumnIndex("diastonic"));	
						  }
						  
						  c.getInt(c.getColumnIndex("month"));
						  c.getInt(c.getColumnIndex("day"));
						  temp_high = temp_average;
						  temp_low = temp_average;
						  counter = 1;
					  }
        			  break;				  		  
            }//switch

            // The bounds follow tmp[1] after each row. In grouping mode that is the row's own
            // reading, or on a date change the average just emitted.
            maxRendere = maxRendere >  tmp[1] && maxRendere != 0? maxRendere: tmp[1] ;
            minRendere = minRendere<  tmp[1] && minRendere != 0? minRendere: tmp[1] ;              	
        }
        	
			// The last day is still only in the running totals when the loop ends, so it is
			// emitted here; TIME mode has nothing pending and is excluded.
			if ((counter != 0) && TRENDMODE.values()[ProductRef.modeShow] != TRENDMODE.TIME) {
		  	tmp[1] = temp_average / counter;
		  	tmp[2] = temp_high;
				
			date_time[0] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.DATE_FORMAT );
			date_time[1] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.TIME_FORMAT );
			
			resultData.add(new DataBank( date_time, tmp,DataBank.TYPE.DEFAULT ));	  
			  
	        maxRendere = maxRendere >  tmp[1] && maxRendere != 0? maxRendere: tmp[1] ;
	        minRendere = minRendere<  tmp[1] && minRendere != 0? minRendere: tmp[1] ;
			}
        c.close();
        db.close();
        
		// Converts the bounds to the plotted scale by integer division by 10 and pads each side by
		// 5: a highest value of 378 gives 37 + 5 = 42, a lowest of 365 gives 36 - 5 = 31.
		maxRendere = maxRendere/ 10 + 5 ;
		minRendere = minRendere/ 10 - 5 ;
    }

   
    
    /**
     * Builds one series whose x values are positions 1..n in resultData and whose y values are
     * getTemperture() divided by 10, the same factor initData applies to the bounds; an empty
     * resultData gives an empty series.
     */
    @Override    
	public XYMultipleSeriesDataset getChartDataset() {
    	
        String[] titles = new String[] { "" };

        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();// y

        double[] temperate = new double[resultData.size()];
        double[] mode = new double[resultData.size()];

        for (int i = 0; i < resultData.size(); i++) {
            temperate[i] = resultData.get(i).getTemperture();    temperate[i] = temperate[i]/10;
            mode[i] = i+1;
        }
        
           values.add(temperate);
           x.add(mode);
        return buildDataset(titles, x, values );
    }

    
    protected static XYMultipleSeriesDataset buildDataset(String[] titles,List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Scale 0 puts the series on the first y axis.
        addXYSeries(dataset, titles, xValues, yValues, 0);
        return dataset;
    }

    /**
     * Creates one XYSeries per title, pairing the i-th x array with the i-th y array point by
     * point; the x array's length sets the point count, so each y array must be at least as long.
     */
    public static void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,List<double[]> yValues, int scale) {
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
     * Reads minRendere, maxRendere and resultData, so initData must have run, and MarginsPOS and
     * lebelTextSize, which POSInit sets.
     */
    @Override
    public XYMultipleSeriesRenderer getRenderer() {
        int[] c = { Color.rgb(200, 150, 0) };
        PointStyle[] styles = { PointStyle.CIRCLE };
        XYMultipleSeriesRenderer renderer = buildRenderer(c, styles);
        renderer.setPointSize(5.5f);
        
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            r.setLineWidth(5.0f);
            r.setFillPoints(true);
        }
        
        // The x window 0.5 to 8.5 shows positions 1 through 8 at first; the y window uses the
        // bounds from initData.
        setChartSettings(renderer, "", "", "",0.5, 8.5, minRendere, maxRendere, Color.BLACK, Color.BLUE);

           // Panning and zooming can reach from x = -1 to 20 positions past the last point; y is
           // held to 31..44 when ProductRef.Scale is set and 89..110 otherwise.
           if (ProductRef.Scale) {
               renderer.setPanLimits(new double[] { -1, resultData.size()+20, 31, 44});
               renderer.setZoomLimits(new double[] { -1, resultData.size()+20, 31, 44});
           } else {
               renderer.setPanLimits(new double[] { -1, resultData.size()+20, 89, 110});
               renderer.setZoomLimits(new double[] { -1, resultData.size()+20, 89, 110});
           }

		// lastDate holds the previous labelled point's date, so in TIME mode a date is written
		// only under the first point of each day; it is cleared after a "**" label so the next
		// point shows its date again.
		String lastDate = null;
        String tmpStr3;
        for(int i=0; i<resultData.size();i++){
            tmpStr3 = resultData.get(i).getDmLable(cur_activity.getString(R.string.MD_LABLE));
			  switch (TRENDMODE.values()[ProductRef.modeShow]) {
			  case TIME:
				  // records with bit 0x80 of ipd set are labelled "**"
				  if(!resultData.get(i).getDate().equals(lastDate)){
					  if((resultData.get(i).getIpd()&0x80) != 0x80) {
					      renderer.addXTextLabel(i+1, tmpStr3);
					      lastDate = resultData.get(i).getDate();
					  } else {
	                     renderer.addXTextLabel(i+1, "**");
	                     lastDate = null ;
					  }
				  }else {
				      if((resultData.get(i).getIpd()&0x80) != 0x80) {
				          renderer.addXTextLabel(i+1, "");   
				          lastDate = resultData.get(i).getDate();
				      } else {
				          renderer.addXTextLabel(i+1, "**");
				          lastDate = null;
				      }
				  }
				  System.out.println(""+resultData.get(i).getIpd());
				  break;
			  default:
				  renderer.addXTextLabel(i+1, tmpStr3);
		            lastDate = resultData.get(i).getDate();
				  break;			
			  }
        }

        // setXLabels(0) turns off numeric x labels, leaving only the text labels added above.
        renderer.setXLabels(0);
        renderer.setYLabels(10);
        renderer.setLabelsTextSize(lebelTextSize);
        renderer.setShowGrid(true);
        renderer.setShowLegend(false);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsColor(Color.BLUE);
        renderer.setYLabelsColor(0,Color.BLUE);
        
        renderer.setMargins(MarginsPOS);
        renderer.setMarginsColor(Color.argb(0xFF, 0xC0, 0xE0, 0xB8));
        renderer.setBackgroundColor(Color.argb(0xFF, 0xC0, 0xE0, 0xB8));
        renderer.setApplyBackgroundColor(true);
        
        renderer.setBarSpacing(0.5);
        return renderer;
    }

    /**
     * Scales the inherited typePos and marginsPos rows chosen by scale: indices 0 and 1 follow
     * deltaX and deltaY, and indices 2 and 3 and the label size follow the smaller factor. For
     * deltaX 1.5 and deltaY 2.0 that factor is 1.5, and the label size is (int) 22.5 = 22.
     */
    @Override
    public void POSInit(int scale, float deltaX, float deltaY, int index, int typeFaceType) {	
		
		float tmp_scale;
		
			if(deltaX < deltaY){
			tmp_scale = deltaX;
		}
		else {
			tmp_scale = deltaY;
		}

		typePOS[2]= (int) (typePos[scale][2] * tmp_scale);
		typePOS[3]= (int) (typePos[scale][3] * tmp_scale);

		typePOS[0]= (int) (typePos[scale][0] * deltaX);
		typePOS[1]= (int) (typePos[scale][1] * deltaY);

		MarginsPOS[2] = (int) (marginsPos[scale][2] * tmp_scale);  
		MarginsPOS[3] = (int) (marginsPos[scale][3] * tmp_scale);
		
		MarginsPOS[0] = (int) (marginsPos[scale][0] * deltaX);  
		MarginsPOS[1] = (int) (marginsPos[scale][1] * deltaY);

		lebelTextSize = (int) (tmp_scale *  15.0f);
	}
	
	/**
	 * Builds the same positions and divided values as getChartDataset.
	 */
	@Override
	public XYMultipleSeriesDataset getBarChartDataset() {
        String[] titles = new String[] { "" };

        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();// y

        // y
        double[] temperate = new double[resultData.size()];
        // x
        double[] mode = new double[resultData.size()];

        for (int i = 0; i < resultData.size(); i++) {
            temperate[i] = resultData.get(i).getTemperture();    temperate[i] = temperate[i]/10;
            mode[i] = i+1;
        }
        	values.add(temperate);
        	x.add(mode);
        return buildDataset(titles, x, values );
	}

	
}
