/*
 * Reads stored readings from a per-mode, per-user SQLite database and turns them into an
 * AChartEngine chart. initData must run first: it fills resultData and the y bounds maxRendere and
 * minRendere, which getChartDataset, getBarChartDataset and getRenderer then read. In TIME mode
 * each row becomes one point; in any other mode rows are merged into one point per calendar date.
 * The dataset methods put point i at x = i + 1, and getRenderer puts its text labels at the same x
 * positions, so points and labels line up.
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
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class KiTrend extends TrendPage {
	@Override
	public void initData(ListActivity activity) {
		cur_activity = activity;
		// Reset the bounds; 0 marks a bound as unset in the running max and min further down.
		maxRendere = 0;
		minRendere = 0;
		int avgTemperture = 0;
		int cnt = 0;
		int maxTemp = 0;
		// minTemp starts above the readings so the first smaller value replaces it; it is also
		// reset whenever a new date group starts.
		int minTemp = ProductRef.Scale ? 322 : 899;
		DBConnection drl = new DBConnection(cur_activity, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString()
				+ ProductRef.userId);

        db = drl.getReadableDatabase();
		// Ascending time order lets the default branch group same-date rows by comparing each row
		// only with the date before it.
		Cursor query = db.query("resultdata", null, null, null, null, null, "mydatetime ASC");
		resultData = new Vector<DataBank>();
		// One array is reused for every row: index 1 holds the charted reading and index 2 the ipd
		// value or the daily maximum.
		int data[] = {0 , 120 , 80 , 0 ,0};
		String currentDate = null;
		while (query.moveToNext()) {
			date_time[0] = DBConnection.getDateTimeFormat(query.getString(query.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			date_time[1] = DBConnection.getDateTimeFormat(query.getString(query.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			switch (TRENDMODE.values()[ProductRef.modeShow]) {
			case TIME:
				currentDate = query.getString(query.getColumnIndex("mydatetime")).substring(0, 10);
				query.getInt(query.getColumnIndex("month"));
				query.getInt(query.getColumnIndex("day"));
				// Scale picks the charted column: systonic when true, diastonic otherwise.
				if (ProductRef.Scale)
					data[1] = query.getInt(query.getColumnIndex("systonic"));
				else
					data[1] = query.getInt(query.getColumnIndex("diastonic"));
				resultData.add(new DataBank(date_time, data, DataBank.TYPE.DEFAULT));
				break;
			default:
				if (ProductRef.Scale)
					data[1] = query.getInt(query.getColumnIndex("systonic"));
				else
					data[1] = query.getInt(query.getColumnIndex("diastonic"));
				data[2] = query.getInt(query.getColumnIndex("ipd"));
				// A row with the same date as currentDate joins the running group; currentDate is
				// null before the first row, so the first row opens a new group without flushing
				// anything.
				if (DBConnection.getDateTimeFormat(query.getString(query.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT).equals(currentDate)) {
					cnt++;
					if (ProductRef.Scale) {
						if (query.getInt(query.getColumnIndex("systonic")) > maxTemp) {
							maxTemp = query.getInt(query.getColumnIndex("systonic"));
						}
						if (query.getInt(query.getColumnIndex("systonic")) < minTemp) {
							minTemp = query.getInt(query.getColumnIndex("systonic"));
						}
						avgTemperture = avgTemperture + query.getInt(query.getColumnIndex("systonic"));
					}
					else {
						if (query.getInt(query.getColumnIndex("diastonic")) > maxTemp) {
							maxTemp = query.getInt(query.getColumnIndex("diastonic"));
						}
						if (query.getInt(query.getColumnIndex("diastonic")) < minTemp) {
							minTemp = query.getInt(query.getColumnIndex("diastonic"));
						}
						avgTemperture = avgTemperture + query.getInt(query.getColumnIndex("diastonic"));
					}
				} else {
					// Flush the finished day as one point with the integer mean and the maximum,
					// e.g. 365 and 368 give 733 / 2 = 366 with maximum 368.
					if (cnt != 0) {	
						data[1] = avgTemperture / cnt;
						data[2] = maxTemp;
						date_time[0] = DBConnection.getDateTimeFormat(currentDate, ProductRef.DATE_FORMAT);
						date_time[1] = DBConnection.getDateTimeFormat(currentDate, ProductRef.TIME_FORMAT);
						resultData.add(new DataBank(date_time, data, DataBank.TYPE.DEFAULT));
					}
					currentDate = DBConnection.getDateTimeFormat(query.getString(query.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
					if (ProductRef.Scale)
						avgTemperture = query.getInt(query.getColumnIndex("systonic"));
					else
						avgTemperture = query.getInt(query.getColumnIndex("diastonic"));
					query.getInt(query.getColumnIndex("month"));
					query.getInt(query.getColumnIndex("day"));
					// The new group starts with this row as its sum, maximum and minimum, and a
					// count of one.
					maxTemp = avgTemperture;
					minTemp = avgTemperture;
					cnt = 1;
				}
				break;
			}
			// Running max and min of data[1], where 0 counts as unset; in the default mode this
			// also sees each raw row's reading, not only the daily means.
			maxRendere = (maxRendere > data[1] && maxRendere != 0) ? maxRendere
					: data[1];
			minRendere = (minRendere < data[1] && minRendere != 0) ? minRendere
					: data[1];
		}
		// The last date group has no following row to trigger its flush, so it is added here; in
		// TIME mode cnt stays 0 and nothing is added.
		if (cnt != 0) {
			if (TRENDMODE.values()[ProductRef.modeShow] != TRENDMODE.TIME) {
				data[1] = avgTemperture / cnt;
				data[2] = maxTemp;
				date_time[0] = DBConnection.getDateTimeFormat(currentDate,
						ProductRef.DATE_FORMAT);
				date_time[1] = DBConnection.getDateTimeFormat(currentDate,
						ProductRef.TIME_FORMAT);
				resultData.add(new DataBank(date_time, data, DataBank.TYPE.DEFAULT));
				maxRendere = (maxRendere > data[1] && maxRendere != 0) ? maxRendere
						: data[1];
				minRendere = (minRendere < data[1] && minRendere != 0) ? minRendere
						: data[1];
			}
		}
		query.close();
		db.close();
		// Integer division scales the bounds down by ten and pads them by 5: extremes 365 and 372
		// give a minimum of 36 - 5 = 31 and a maximum of 37 + 5 = 42.
		maxRendere = maxRendere / 10 + 5;
		minRendere = minRendere / 10 - 5;

	}

	@Override
	public XYMultipleSeriesDataset getChartDataset() {
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double temp[] = new double[resultData.size()];
		double index[] = new double[resultData.size()];
		for (int i = 0; i < resultData.size(); i++) {
			// Points sit at x = 1..n with y equal to the stored value divided by ten, the same
			// scale as the bounds from initData.
			temp[i] = ((double) resultData.get(i).getTemperture() / (double) 10);
			index[i] = i + 1;
		}
		values.add(temp);
		x.add(index);
		return buildDataset(titles, x, values);
	}

	protected static XYMultipleSeriesDataset buildDataset(String[] titles,
			List<double[]> x, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, x, values, 0);
		return dataset;
	}

	/**
	 * Builds one series per title; xValues and yValues need at least as many arrays as there are
	 * titles, and each y array must be at least as long as its x array, since the x array sets the
	 * point count.
	 */
	public static void addXYSeries(XYMultipleSeriesDataset dataset,
			String[] titles, List<double[]> xValues,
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

	@Override
	public XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = buildRenderer(new int[] { Color.rgb(200, 150, 0) }, new PointStyle[] { PointStyle.CIRCLE });
		renderer.setPointSize((float) 5.5);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth((float) 5);
			r.setFillPoints(true);
		}
		// The initial x range of 0.5 to 8.5 shows the first eight points; the y range comes from
		// initData.
		setChartSettings(renderer, "", "", "", 0.5, 8.5, minRendere, maxRendere, Color.BLACK, Color.BLUE);
		// Panning and zooming stay within x from -1 to twenty past the last point, and within a
		// fixed y band that depends on Scale.
		if (ProductRef.Scale) {
			renderer.setPanLimits(new double[] { -1, (double) (resultData.size() + 20), (double) 31, (double) 44 });
			renderer.setZoomLimits(new double[] { -1, (double) (resultData.size() + 20), (double) 31, (double) 44 });
		} else {
			renderer.setPanLimits(new double[] { -1, (double) (resultData.size() + 20), (double) 89, (double) 110 });
			renderer.setZoomLimits(new double[] { -1, (double) (resultData.size() + 20), (double) 89, (double) 110 });
		}
		String mainLable;
		String lastLable = null;
		for (int i = 0; i < resultData.size(); i++) {
			mainLable = resultData.get(i).getDmLable(cur_activity.getString(R.string.MD_LABLE));
			switch (TRENDMODE.values()[ProductRef.modeShow]) {
			// In TIME mode only the first point of each date gets a label, so several readings on
			// one day show a single date label.
			case TIME:
				if (resultData.get(i).getDate().equals(lastLable)) {
					renderer.addXTextLabel(i + 1, "");
				} else {
					renderer.addXTextLabel(i + 1, mainLable);
				}
				break;
			default:
				renderer.addXTextLabel(i + 1, mainLable);
				break;
			}
			lastLable = resultData.get(i).getDate();
		}
		// Zero numeric x labels leaves only the text labels added above.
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
		renderer.setMarginsColor(Color.argb(255, 192, 224, 184));
		renderer.setBackgroundColor(Color.argb(255, 192, 224, 184));
		renderer.setApplyBackgroundColor(true);
		renderer.setBarSpacing(0.5);
		return renderer;
	}

	@Override
	public XYMultipleSeriesDataset getBarChartDataset() {
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		double temp[] = new double[resultData.size()];
		double index[] = new double[resultData.size()];
		for (int i = 0; i < resultData.size(); i++) {
			temp[i] = ((double) resultData.get(i).getTemperture() / (double) 10);
			index[i] = i + 1;
		}
		values.add(temp);
		x.add(index);
		return buildDataset(titles, x, values);
	}
}
