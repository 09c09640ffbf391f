package evvavik.ui.history;

import android.app.ListActivity;

import evvavik.ke.KeRef;

/**
 * History of the KE thermometer in the selected mode.
 */
public class KeHistory extends TemperHistory {

	public KeHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	protected String dbName() {
		return "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString();
	}
}
