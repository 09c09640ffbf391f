/*
 * Deletes the history rows the user ticked, on a background thread, from the result database of
 * the product chosen by ProductRef.select_type. onPreExecute takes the adapter that a delete page
 * stored in ProductRef.resultDataAdpter, and doInBackground walks its positions, removing each row
 * marked in ProductRef.isSelected by its DataBank id. Each step reports a percentage to MyDialog,
 * and ProductRef.stopDelete is polled after every row so the loop can end early. onPostExecute
 * closes the dialog and switches the screen type to history.
 */
package evvavik.ui.delete;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

public class DeleteTask extends AsyncTask<Context, Integer, Void> {

	private BaseAdapter deleteAdpter;

	public DeleteTask() {
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Read on the UI thread before the work starts, so a delete page's initData must already
		// have filled the list.
		deleteAdpter = ProductRef.resultDataAdpter;
	}
	
	@Override
	protected Void doInBackground(Context... params) {
		
		Context context = params[0];
		DBConnection dbCreater = null;
		SQLiteDatabase db = null;
		
		// Picks the database name for each single-database product; KI and KE add their selected
		// mode name, and each of the six names ends with the user id.
		switch (PID.values()[ProductRef.select_type]) {
		case KI:
			dbCreater = new DBConnection(context, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString() + ProductRef.userId);
			break;
		case KE:
			dbCreater = new DBConnection(context, "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString() + ProductRef.userId);
			break;
		case KD:
			dbCreater = new DBConnection(context, KdRef.getDatabaseName() + ProductRef.userId);
			break;
		case KP:
			dbCreater = new DBConnection(context, "result_data_db_" + ProductRef.userId);
			break;
		case KG:
			dbCreater = new DBConnection(context, "kg_result_data_db_" + ProductRef.userId);
			break;
		case KB:
			dbCreater = new DBConnection(context, "kb_result_data_db_" + ProductRef.userId);
			break;
		case OUWATCH:
			// 每筆資料可能位於不同的資料庫，資料庫名稱改變時才重新開啟
			DBConnection dbTemp = null;
			for ( int i = 0 ; i < deleteAdpter.getCount( ) ; i ++ ) {
				if ( ProductRef.isSelected.get( i ) ) {
					DataBank dataBank = (DataBank) deleteAdpter.getItem( i );
					// A new connection is opened only when the row's database name differs from
					// the current one, so consecutive rows from one database share a connection;
					// the previous database and helper are closed first.
					if ( dbTemp == null || dbTemp.getDatabaseName() != dataBank.getDbName() ) {
						if ( db != null )
							db.close();
						if ( dbTemp != null )
							dbTemp.close();
						dbTemp = new DBConnection(context, dataBank.getDbName());
						db = dbTemp.getReadableDatabase();
					}
					db.delete("resultdata", "id = ?", new String[]{ String.valueOf( ((DataBank) deleteAdpter.getItem(i)).getId() ) });
				}
				// Integer percent of positions visited, unselected ones included; with 3 rows it
				// reports 33, 66 and 100.
				publishProgress((int) ((i + 1) * 100 / deleteAdpter.getCount()));
				
				if ( ProductRef.stopDelete )
					break;
			}
			if ( db != null )
				db.close();
			if ( dbTemp != null )
				dbTemp.close();
			return null;
		// Any other product deletes nothing, but onPostExecute still closes the dialog.
		default:
			return null;
		}
		
		// Reached only by the six single-database products, because OUWATCH and default return
		// inside the switch.
		db = dbCreater.getReadableDatabase();
		
		// 判斷是否有被選取
		for(int i = 0; i < deleteAdpter.getCount(); i++){
			
			if ( ProductRef.isSelected.get(i) ) {
				
				// 刪除資料
				db.delete("resultdata", "id = ?", new String[]{ String.valueOf(((DataBank) deleteAdpter.getItem(i)).getId()) });
			}
			
			publishProgress((int) ((i + 1) * 100 / deleteAdpter.getCount()));
			
			// Checked after the current row is handled, so a stop request still finishes that row.
			if ( ProductRef.stopDelete )
				break;
		}
		
		db.close();
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		MyDialog.setProgressPercent(values[0]);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		MyDialog.cancel();
		ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
	}
}
