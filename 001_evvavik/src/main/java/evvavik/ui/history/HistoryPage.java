package evvavik.ui.history;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import java.util.Vector;

import evvavik.pub.DataBank;

/**
 * Base of the history pages. A page lists the resultdata rows of the user's database in
 * resultData and on the activity's list; the activity forwards list taps and the service messages
 * of the history screens to it.
 */
public abstract class HistoryPage
{
    protected ListActivity context;
    protected SQLiteDatabase db;
    protected Vector<DataBank> resultData;

    /**
     * Text of the listed rows that a filter page builds for the e-mail report.
     */
    private String dataStr = "";

    public HistoryPage(ListActivity context)
    {
        this.context = context;
    }

    public String getDataStr()
    {
        return dataStr;
    }

    public void setDataStr(String dataStr)
    {
        this.dataStr = dataStr;
    }

    /**
     * Does nothing here; each page opens its database and fills its list.
     */
    public void initData()
    {}

    /**
     * A tap does nothing unless the page overrides this.
     */
    public void onListItemClick(ListView l, View v, int position, long id)
    {}

    public void handsetDetectFunction(Messenger messenger, Message msg) throws RemoteException
    {}

    public void dataEncoderFunction(Messenger messenger, Message msg) throws RemoteException
    {}

    public void busIdelFunction(Messenger messenger, Message msg) throws RemoteException
    {}
}
