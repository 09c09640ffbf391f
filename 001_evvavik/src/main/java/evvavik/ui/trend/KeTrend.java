/*
 * Loads stored readings for the selected KeRef mode and the current user from SQLite and prepares
 * achartengine line or bar chart data from them. initData fills resultData and the y-axis bounds
 * minRendere/maxRendere, which getChartDataset, getBarChartDataset and getRenderer read
 * afterwards. In TIME mode each row becomes one point; otherwise rows are grouped by date into one
 * averaged point per day. ProductRef.Scale chooses the systonic or diastonic column and the pan
 * and zoom limits.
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
import evvavik.ke.KeRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class KeTrend extends TrendPage {

    /**
     * Walks every row of resultdata in ascending mydatetime order, filling resultData and the y
     * bounds. The same tmp and date_time arrays are passed to every DataBank created here.
     */
    @Override
    public void initData(ListActivity cur_activity) {
	    	
        KeTrend.cur_activity = cur_activity;
		// 0 means "unset" for both bounds: the updates below replace a bound whenever it is 0, so
		// the first point seeds both.
		maxRendere = 0;
		minRendere = 0;

        // The name joins "ke_result_data_db_", the KeRef.MODE at index KeRef.SelectMode and
        // ProductRef.userId, so each mode and user reads its own database.
        if( ProductRef.Scale ) {
          db = new DBConnection(cur_activity,
                    "ke_result_data_db_"+KeRef.MODE.values()[KeRef.SelectMode].toString()+ProductRef.userId).getReadableDatabase();
        }
        else {
            db = new DBConnection(cur_activity, 
                    "ke_result_data_db_"+KeRef.MODE.values()[KeRef.SelectMode].toString()+ProductRef.userId).getReadableDatabase();
        }
        
        // The grouping below depends on ascending order, because each row is compared only with
        // the date of the day being built.
        Cursor c = db.query("resultdata", null, null, null, null, null, "mydatetime ASC");

        resultData = new Vector<DataBank>();
        // tmp[1] carries the plotted reading; in grouping mode tmp[2] carries ipd for a row, or
        // the day's highest reading for an emitted day.
        int[] tmp = {0,120,80,0,0};
		String lastDatetime = null;
		int counter = 0;// number of records on the current date
		// temp_high, temp_low and temp_average hold the highest, lowest and summed readings of the
		// current day.
		int temp_high = 0;
		int temp_low = 0;
		int temp_average = 0;
        while (c.moveToNext()) {

            date_time[0] = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT );
            date_time[1] = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT );

            // TIME mode adds one DataBank per row; every other TRENDMODE groups rows by date.
            switch (TRENDMODE.values()[ProductRef.modeShow]) {
				case TIME:
					lastDatetime = c.getString(c.getColumnIndex("mydatetime")).substring(0, 10);
					c.getInt(c.getColumnIndex("month"));
					c.getInt(c.getColumnIndex("day"));
					if (ProductRef.Scale) {
						tmp[1] = c.getInt(c.getColumnIndex("systonic"));	
					}
					else {
						tmp[1] = c.getInt(c.getColumnIndex("diastonic"));
					}
					resultData.add(new DataBank( date_time, tmp, DataBank.TYPE.DEFAULT ));	
					break;
				default:
						if(ProductRef.Scale){
							tmp[1] = c.getInt(c.getColumnIndex("systonic"));	
                            tmp[2] = c.getInt(c.getColumnIndex("ipd"));
						}else{
							tmp[1] = c.getInt(c.getColumnIndex("diastonic"));
                            tmp[2] = c.getInt(c.getColumnIndex("ipd"));
						}
					
					// A row on the same formatted date as lastDatetime is folded into the running
					// totals without emitting anything.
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
						// A new date closes the previous day as integer average and high: 980, 990
						// and 1000 give 2970 / 3 = 990 with high 1000. counter is 0 only before
						// the first row, where lastDatetime is null, so no empty day is emitted.
						if(counter != 0){
							tmp[1] = temp_average/counter;
						  	tmp[2] = temp_high;
						  	date_time[0] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.DATE_FORMAT );
                            date_time[1] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.TIME_FORMAT );
                            
						  	resultData.add(new DataBank( date_time, tmp,DataBank.TYPE.DEFAULT  ));
						}
						lastDatetime = DBConnection.getDateTimeFormat( c.getString(c.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT );

						// The new day's totals start from this row alone, with counter set to 1.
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
            }
				
            // The bounds follow tmp[1], which is a row's reading or, in grouping mode on a date
            // change, the average just emitted.
            maxRendere = maxRendere >  tmp[1] && maxRendere != 0? maxRendere: tmp[1] ;
            minRendere = minRendere<  tmp[1] && minRendere != 0? minRendere: tmp[1] ;
        }
        
			// The last day is still pending after the loop and is emitted here; TIME mode has
			// nothing pending.
			if ((counter != 0) && TRENDMODE.values()[ProductRef.modeShow] != TRENDMODE.TIME) {

			  	tmp[1] = temp_average/counter;
			  	tmp[2] = temp_high;
			  	date_time[0] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.DATE_FORMAT );
                date_time[1] = DBConnection.getDateTimeFormat( lastDatetime, ProductRef.TIME_FORMAT );
				
				resultData.add(new DataBank( date_time, tmp,DataBank.TYPE.DEFAULT ));	  
				  
	            maxRendere = maxRendere >  tmp[1] && maxRendere != 0? maxRendere: tmp[1] ;
	            minRendere = minRendere<  tmp[1] && minRendere != 0? minRendere: tmp[1] ;
			}
        c.close();
        db.close();
        
		// Integer division by 10 converts the bounds to the plotted scale, with 5 units of
		// padding: a highest value of 1003 gives 100 + 5 = 105, a lowest of 965 gives 96 - 5 = 91.
		maxRendere = maxRendere/ 10 + 5 ;
		minRendere = minRendere/ 10 - 5 ;
    }

   
    
    /**
     * Builds x positions 1..n and y values of getTemperture()/10 for each DataBank, matching the
     * division by 10 applied to the bounds.
     */
    @Override
    public XYMultipleSeriesDataset getChartDataset() {
        String[] titles = new String[] { "" };

        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();// y

        double[] temperate = new double[resultData.size()];// y
        double[] mode = new double[resultData.size()];// x

        for (int i = 0; i < resultData.size(); i++) {
            temperate[i] = resultData.get(i).getTemperture();    temperate[i] = temperate[i]/10;
            mode[i] = i+1;
        }
        	values.add(temperate);
        	x.add(mode);
        return buildDataset(titles, x, values );
    }

    
    /**
     * Build Dataset
     * 
     * @param titles
     * @param xValues
     * @param yValues
     * @return
     */
    protected static XYMultipleSeriesDataset buildDataset(String[] titles,List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Scale 0 places the series on the first y axis.
        addXYSeries(dataset, titles, xValues, yValues, 0);
        return dataset;
    }

    /**
     * Add XYSeries
     * 
     * @param dataset
     * @param titles
     * @param xValues
     * @param yValues
     * @param scale
     */
    public static void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,List<double[]> yValues, int scale) {
        // The x array's length sets each series' point count, so every y array must be at least as
        // long as its x array.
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
     * Get Renderer
     * 
     * @return
     */
    @Override
    public XYMultipleSeriesRenderer getRenderer() {
        // Depends on initData for minRendere, maxRendere and resultData, and on the inherited
        // MarginsPOS and lebelTextSize.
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
        
        // The initial x window 0.5 to 8.5 shows positions 1 through 8; y uses the bounds from
        // initData.
        setChartSettings(renderer, "", "", "",0.5, 8.5, minRendere, maxRendere, Color.BLACK, Color.BLUE);

        // Pan and zoom allow x from -1 to 20 positions past the last point, and y 31..44 with
        // ProductRef.Scale or 89..110 without.
        if (ProductRef.Scale) {
            renderer.setPanLimits(new double[] { -1, resultData.size()+20, 31, 44});
            renderer.setZoomLimits(new double[] { -1, resultData.size()+20, 31, 44});
        } else {
            renderer.setPanLimits(new double[] { -1, resultData.size()+20, 89, 110});
            renderer.setZoomLimits(new double[] { -1, resultData.size()+20, 89, 110});
        }

		String lastDate = null;
        String tmpStr3;
        for(int i=0; i<resultData.size();i++){			
            tmpStr3 = resultData.get(i).getDmLable(cur_activity.getString(R.string.MD_LABLE));
			  switch (TRENDMODE.values()[ProductRef.modeShow]) {
			  case TIME:
				  // In TIME mode a date label appears only under the first point of each day;
				  // later points on that day get an empty label.
				  if(!resultData.get(i).getDate().equals(lastDate)){
					  renderer.addXTextLabel(i+1, tmpStr3);
				  }
				  else {
	                  renderer.addXTextLabel(i+1, "");                
				  }
				  break;
			  default:
				  renderer.addXTextLabel(i+1, tmpStr3);
				  break;			
			  }
	          // lastDate is updated after every point in both modes, so the comparison above
	          // always uses the previous point's date.
	          lastDate = resultData.get(i).getDate();
        }

        // setXLabels(0) hides numeric x labels so only the text labels remain.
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
	 * Builds the same dataset as getChartDataset.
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
