package evvavik.ui.delete;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Vector;

import evvavik.pub.DataBank;

/**
 * List adapter of a delete page. The rows stay public in data, so tasks working on the ticked
 * rows (ProductRef.isSelected) read the records behind them.
 */
public abstract class DeleteAdaper extends BaseAdapter
{
    public Vector<DataBank> data;

    public DeleteAdaper(Context context, Vector<DataBank> data)
    {
        this.data = data;
    }
}
