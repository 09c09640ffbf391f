package evvavik.ui.delete;

import android.app.ListActivity;

import evvavik.ke.KeRef;

/**
 * Delete page for KE results of the selected mode; the rows are those of KiDelete.
 */
public class KeDelete extends KiDelete {

	public KeDelete(ListActivity context) {
		super(context);
	}

	@Override
	protected String dbName() {
		return "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString();
	}
}
