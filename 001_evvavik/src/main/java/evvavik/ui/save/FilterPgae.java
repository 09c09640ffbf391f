/*
 * Lets the user pick a start and an end moment for a filter window, shown as a two-row list where
 * each row has its own tappable date field and time field. initData sets the allowed window to the
 * last two years up to now, restores the start from SharedPreferences and installs ListAdapter on
 * the host ListActivity. A tap on a field is routed by view id to a date or time picker dialog.
 * The picker callbacks clamp the result, keep start no later than end, save the start and redraw
 * the list. The chosen bounds live in the shared ProductRef.startCalendar and
 * ProductRef.endCalendar, where other code reads them directly.
 */
package evvavik.ui.save;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;

public class FilterPgae extends SavePage {
    public FilterPgae(ListActivity c) {
        super(c);
    }

    /**
     * Row order of the list: getView maps position 0 to START and 1 to END, and the click ids in
     * myOnClickListener rely on the same positions.
     */
    public enum ITEM{START,END}
    private static final String START_CALENDAR = "startCalendar";
    private static final String TAG = FilterPgae.class.getSimpleName();

    /**
     * Picker bounds are recomputed on every initData call, so the window moves with the current
     * time. They are static because the nested adapter's listeners read them.
     */
    public static Calendar mMinCalendar;
    public static Calendar mMaxCalendar;

    @Override
    public void initData(float scale){
        // The upper bound is the moment initData runs. The lower bound is cloned from it before
        // two years are subtracted, so changing one never moves the other.
        mMaxCalendar=new GregorianCalendar();
        mMinCalendar=(Calendar)mMaxCalendar.clone();
        mMinCalendar.add(Calendar.YEAR,-2);
        languageData = new Vector<SaveDataBase>();
        // One entry is added per ITEM in enum order, so each languageData index equals the ITEM
        // ordinal and getCount reports two rows.
        for (FilterPgae.ITEM eitem : FilterPgae.ITEM.values()) {
            switch (eitem.ordinal()) {
                case 0:
                    languageData.add(new SaveDataBase(R.drawable.view_list_alarm));
                    break;
                case 1:
                    languageData.add(new SaveDataBase(R.drawable.view_list_alarm));
                    break;
                default:
                    break;
            }
        }
        // The end is created only when absent, so an end already chosen earlier in the process
        // survives a page re-init. Unlike the start, the end is never written to preferences.
        if(null== ProductRef.endCalendar){
            ProductRef.endCalendar=new GregorianCalendar();
        }
        // The loaded start is raised to the two-year lower bound, so a value saved three years ago
        // becomes exactly two years ago. It is not checked against the end at this point.
        ProductRef.startCalendar=loadStartCalendar();
        ProductRef.startCalendar.setTimeInMillis(Math.max(ProductRef.startCalendar.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
        // The adapter is kept in the static lanAdpter so the picker callbacks can call
        // notifyDataSetChanged on it.
        lanAdpter = new ListAdapter(context, languageData,ProductRef.ALARM_ON_OFF);
        context.setListAdapter(lanAdpter);
    }

    /**
     * Row clicks do nothing here; only the date and time views inside a row react, through the
     * adapter's click listener.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
    public static ListAdapter lanAdpter=null;

    /**
     * Writes the start as epoch milliseconds into a private preferences file named after this
     * class, using the inherited context. apply saves asynchronously.
     */
    private static void storeStartCalendar(Calendar startCalendar) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        sp.edit().
                putLong(START_CALENDAR, startCalendar.getTimeInMillis())
                .apply();
    }

    // Defaults to one month ago when nothing has been stored yet
    private static Calendar loadStartCalendar() {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // The fallback is computed first and passed as the getLong default, so a stored value
        // replaces it entirely, time of day included.
        GregorianCalendar g=new GregorianCalendar();
        g.add(Calendar.MONTH, -1);
        g.setTimeInMillis(sp.getLong(START_CALENDAR, g.getTimeInMillis()));
        return g;
    }

     /**
      * Binds the two rows to the shared ProductRef calendars and owns the picker callbacks that
      * change them.
      */
     public static class ListAdapter extends BaseAdapter {

        private Vector<SaveDataBase> data;
        public Context context;
        private LayoutInflater mInflater;

        public ListAdapter(Context context, Vector<SaveDataBase> postData, int selected) {
            mInflater = LayoutInflater.from(context);
            data = postData;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public class ViewHolder {
            TextView TitleTextView;
            TextView dataTextView;
            TextView timeTextView;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and then reused. The holder caches the three text views
            // so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_list_flter_item, null);
                holder = new ViewHolder();
                holder.TitleTextView=(TextView)convertView.findViewById(R.id.textView1);
                holder.dataTextView=(TextView)convertView.findViewById(R.id.textView2);
                holder.timeTextView=(TextView)convertView.findViewById(R.id.textView3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.TitleTextView.setTextColor(Color.BLUE);
            holder.dataTextView.setTextColor(Color.BLACK);
            holder.timeTextView.setTextColor(Color.BLACK);
            // Listeners and ids are reassigned on every bind because a recycled view may have
            // belonged to the other row.
            holder.dataTextView.setOnClickListener(myOnClickListener);
            holder.timeTextView.setOnClickListener(myOnClickListener);
            // Date views get the row index as id, time views the row index + 10
            holder.dataTextView.setId(position);
            holder.timeTextView.setId(position+10);

            // Position indexes ITEM directly. A position of 2 or more would throw, but with the
            // two entries built in initData, getCount never yields one.
            FilterPgae.ITEM eItem = FilterPgae.ITEM.values()[position];
            switch (eItem) {
                case START:
                    holder.TitleTextView.setText("START");
                    holder.dataTextView.setText(sDateFmt.format(ProductRef.startCalendar.getTime()));
                    holder.timeTextView.setText(sTimeFmt.format(ProductRef.startCalendar.getTime()));
                    break;
                case END:
                    holder.TitleTextView.setText("END");
                    holder.dataTextView.setText(sDateFmt.format(ProductRef.endCalendar.getTime()));
                    holder.timeTextView.setText(sTimeFmt.format(ProductRef.endCalendar.getTime()));
                    break;
            }
            return convertView;
        }
        private DatepickerDialogFragment.OnPickDateListener startDateOpdl = new DatepickerDialogFragment.OnPickDateListener() {
            @Override
            public void onPickDate(Calendar date) {
                // Start is raised to the lower bound, then end is pushed forward if it now
                // precedes start. For example, picking a start of 10:00 with the end at 09:00
                // moves the end to 10:00.
                ProductRef.startCalendar.setTimeInMillis(Math.max(date.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
                ProductRef.endCalendar.setTimeInMillis(Math.max(ProductRef.startCalendar.getTimeInMillis(),ProductRef.endCalendar.getTimeInMillis()));
                storeStartCalendar(ProductRef.startCalendar);
                lanAdpter.notifyDataSetChanged();
            }
        };
        private TimepickerDialogFragment.OnPickTimeListener startTimeOptl = new TimepickerDialogFragment.OnPickTimeListener()
        {
            @Override
            public void onPickTime(Calendar time) {
                // Same rule as the start date callback: the picked value's full millisecond
                // timestamp replaces the start before the end is adjusted.
                ProductRef.startCalendar.setTimeInMillis(Math.max(time.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
                ProductRef.endCalendar.setTimeInMillis(Math.max(ProductRef.startCalendar.getTimeInMillis(),ProductRef.endCalendar.getTimeInMillis()));
                storeStartCalendar(ProductRef.startCalendar);
                lanAdpter.notifyDataSetChanged();
            }
        };
        private DatepickerDialogFragment.OnPickDateListener endDateOpdl = new DatepickerDialogFragment.OnPickDateListener() {
            @Override
            public void onPickDate(Calendar date) {
                // Mirror image for the end: it is capped at the upper bound, then start is pulled
                // back if it now lies after end. The start is saved again because it may have
                // moved.
                ProductRef.endCalendar.setTimeInMillis(Math.min(date.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
                ProductRef.startCalendar.setTimeInMillis(Math.min(ProductRef.startCalendar.getTimeInMillis(),ProductRef.endCalendar.getTimeInMillis()));
                storeStartCalendar(ProductRef.startCalendar);
                lanAdpter.notifyDataSetChanged();
            }
        };
        private TimepickerDialogFragment.OnPickTimeListener endTimeOptl = new TimepickerDialogFragment.OnPickTimeListener()
        {
            @Override
            public void onPickTime(Calendar time) {
                // Same capping as the end date callback, applied to the picked time.
                ProductRef.endCalendar.setTimeInMillis(Math.min(time.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
                ProductRef.startCalendar.setTimeInMillis(Math.min(ProductRef.startCalendar.getTimeInMillis(),ProductRef.endCalendar.getTimeInMillis()));
                storeStartCalendar(ProductRef.startCalendar);
                lanAdpter.notifyDataSetChanged();
            }
        };
        private View.OnClickListener myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Worked ids: START row date is 0 and time is 10; END row date is 1 and time is
                // 11. Each case opens the matching picker seeded with the current value and the
                // shared bounds.
                switch(v.getId()){
                    case 0:
                        // Every picker is shown on the current activity's FragmentManager under
                        // the same tag, dialog.
                        DatepickerDialogFragment.newInstance(ProductRef.startCalendar, mMinCalendar, mMaxCalendar, startDateOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                        break;
                    case 10:
                        TimepickerDialogFragment.newInstance(ProductRef.startCalendar, mMinCalendar, mMaxCalendar, startTimeOptl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                        break;
                    case 1:
                        DatepickerDialogFragment.newInstance(ProductRef.endCalendar, mMinCalendar, mMaxCalendar, endDateOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                        break;
                    case 11:
                        TimepickerDialogFragment.newInstance(ProductRef.endCalendar, mMinCalendar, mMaxCalendar, endTimeOptl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
