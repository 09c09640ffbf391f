package evvavik.ui.delete;

import android.app.ListActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.history.KwHistory;

/**
 * Delete page of the OUWATCH: the records KwHistory lists, each with a check box. Every row keeps
 * its database name, so DeleteTask deletes it where it was read from.
 */
public class KwDelete extends DeletePage {

	public KwDelete(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		resultData = KwHistory.loadRecords(context, null, null);
		// Ticks go by row position, so a new list starts with none.
		ProductRef.isSelected = new SparseBooleanArray();
		// Kept in ProductRef so DeleteTask walks the same list and selection the user sees.
		ProductRef.resultDataAdpter = new KwHistory.ListAdapter(context, resultData, true);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int pos, long id) {
		KwHistory.ListAdapter.ViewHolder holder = (KwHistory.ListAdapter.ViewHolder) v.getTag();
		holder.select.toggle();
		ProductRef.isSelected.put(pos, holder.select.isChecked());
		if (context instanceof EvvaVikActivity)
			((EvvaVikActivity) context).checkSelectAll();
	}
}
