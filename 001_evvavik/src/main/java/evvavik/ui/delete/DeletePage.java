package evvavik.ui.delete;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.ou21010518.DBConnection;
import evvavik.pub.DataBank;

/**
 * Base of the delete pages. A page lists the user's records with a check box each; the activity
 * forwards list taps to it, and DeleteTask removes the ticked rows.
 */
public abstract class DeletePage
{
    protected ListActivity context;
    protected DBConnection dbCreater;
    protected SQLiteDatabase db;
    protected Vector<DataBank> resultData;

    public DeletePage(ListActivity context)
    {
        this.context = context;
    }

    public abstract void initData();

    public abstract void onListItemClick(ListView listView, View v, int pos, long id);
}
