package evvavik.ui.save;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.ProductRef;

/**
 * Base of the pages that enter a record by hand. The activity is static, so all pages use the
 * activity passed to the latest constructor.
 */
public abstract class SavePage
{
    static ListActivity context;

    /**
     * Format with the date and time patterns in force at each call (ProductRef.DATE_FORMAT and
     * TIME_FORMAT follow the system setting, read after the pages are built).
     */
    public static final SimpleDateFormat sDateFmt = new SimpleDateFormat() {
        @Override
        public StringBuffer format(Date d, StringBuffer toAppendTo, FieldPosition pos) {
            applyPattern(ProductRef.DATE_FORMAT);
            return super.format(d, toAppendTo, pos);
        }
    };
    public static final SimpleDateFormat sTimeFmt = new SimpleDateFormat() {
        @Override
        public StringBuffer format(Date d, StringBuffer toAppendTo, FieldPosition pos) {
            applyPattern(ProductRef.TIME_FORMAT);
            return super.format(d, toAppendTo, pos);
        }
    };

    /**
     * Rows of the page's list.
     */
    protected Vector<SaveDataBase> languageData;
    /**
     * The clock when the page was built; a page may copy it into recDate as {year, month 1-12,
     * day, hour, minute, second}.
     */
    protected Date date;
    protected int[] recDate = new int[6];

    public SavePage(ListActivity c)
    {
        context = c;
        date = new Date();
    }

    public abstract void initData(float scale);

    public abstract void onListItemClick(ListView l, View v, int position, long id);
}
