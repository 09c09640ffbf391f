package evvavik.hospital;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;

/**
 * Deletes the DCC records ticked on the hospital history page (DdcHistory), reports percent
 * progress to MyDialog and reloads the history when finished. The dialog's cancel button sets
 * ProductRef.stopDelete; rows already deleted stay deleted.
 */
public class DeleteDccTask extends AsyncTask<Void, Integer, Void> {

	private final Context context;
	private BaseAdapter deleteAdpter;

	public DeleteDccTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Read on the UI thread; the loop indexes it in step with ProductRef.isSelected.
		deleteAdpter = ProductRef.resultDataAdpter;
	}

	@Override
	protected Void doInBackground(Void... params) {
		int count = deleteAdpter.getCount();
		for (int i = 0; i < count; i++) {
			if (ProductRef.isSelected.get(i)) {
				((DdcRecord) deleteAdpter.getItem(i)).delete(context);
			}
			publishProgress((i + 1) * 100 / count);

			if (ProductRef.stopDelete)
				break;
		}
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
		// The positions of the rows change, so no row stays ticked.
		ProductRef.isSelected.clear();
		ProductRef.refashScreen = true;
	}
}
