package evvavik.ui.transfer;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Calendar;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Base of the device settings pages. curActivity and scale are static, so the static adapters of
 * the pages read the activity and scale of the latest initData call.
 */
public class TransferPage
{
    static ListActivity curActivity;
    static float scale;

    /**
     * time[0] is {year, month 1-12, day} and time[1] is {hour, minute}, both from the clock at
     * initData; time[2] is an {hour, minute} slot that pages with an alarm row fill.
     */
    protected int[][] time = {new int[3], new int[2], new int[2]};
    protected BaseAdapter lanAdpter;

    /**
     * Keeps the activity and scale and reads the clock into time. A page calls this first, then
     * builds its list.
     */
    public void initData(ListActivity activity, float scale)
    {
        curActivity = activity;
        TransferPage.scale = scale;

        Calendar now = Calendar.getInstance();
        time[0][0] = now.get(Calendar.YEAR);
        time[0][1] = now.get(Calendar.MONTH) + 1;
        time[0][2] = now.get(Calendar.DAY_OF_MONTH);
        time[1][0] = now.get(Calendar.HOUR_OF_DAY);
        time[1][1] = now.get(Calendar.MINUTE);
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {}

    public void doDraw(Canvas canvas)
    {}

    /**
     * The device callbacks do nothing here; a page overrides the ones its device sends.
     */
    public void handsetDetectFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}

    public void busIdelFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}

    public void dataEncoderFunction(EvvaVikActivity activity, Messenger messenger, Message msg) throws RemoteException
    {}
}
