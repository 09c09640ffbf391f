package evvavik.ui.save;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.ProductRef;

/**
 * Base of the pages that enter a record by hand. Static, so all pages use the activity passed to
 * the latest constructor, and the date and time formats in force when it was built.
 */
public abstract class SavePage
{
    static ListActivity context;
    public static SimpleDateFormat sDateFmt = new SimpleDateFormat(ProductRef.DATE_FORMAT);
    public static SimpleDateFormat sTimeFmt = new SimpleDateFormat(ProductRef.TIME_FORMAT);

    /**
     * Rows of the page's list.
     */
    protected Vector<SaveDataBase> languageData;
    /**
     * The clock when the page was built, and the same as {year, month 1-12, day, hour, minute,
     * second} once a page fills it.
     */
    protected Date date;
    protected int[] recDate = new int[6];

    public SavePage(ListActivity c)
    {
        context = c;
        sDateFmt = new SimpleDateFormat(ProductRef.DATE_FORMAT);
        sTimeFmt = new SimpleDateFormat(ProductRef.TIME_FORMAT);
        date = new Date();
    }

    public abstract void initData(float scale);

    public abstract void onListItemClick(ListView l, View v, int position, long id);
}
