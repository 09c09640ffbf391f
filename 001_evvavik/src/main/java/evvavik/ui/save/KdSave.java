/*
 * Builds the entry screen for one manual measurement. The list has a temperature row, a date row
 * and a time row, plus menses and sex check rows only when the product is BBT. initData sets the
 * date window to the last five years up to now, makes sure ProductRef.calendar exists and installs
 * ListAdapter on the host ListActivity. Tapping the temperature row opens a value dialog through
 * DialogSwitch. Tapping date or time opens a picker whose callback clamps the result into the
 * window and refreshes the list, and the check rows toggle bits in ProductRef.INFO. The displayed
 * temperature is read from SharedPrefsUtil, clamped and written back each time its row is bound.
 */
package evvavik.ui.save;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import evvavik.com.frame.SaveDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.TimepickerDialogFragment;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KdSave extends SavePage {
    public KdSave(ListActivity c) {
        super(c);
    }

    /**
     * Rows appear in this order, and positions are turned back into items with
     * ITEM.values()[position]. This works because the optional MENSES and SEX rows come last, so
     * leaving them out for other products only shortens the list.
     */
    public enum ITEM{RECORD,DATE,TIME,MENSES,SEX}

    /**
     * Date window for the pickers, from five years ago up to now, recomputed on every initData
     * call.
     */
    public static Calendar mMinCalendar;
    public static Calendar mMaxCalendar;

    @Override
    public void initData(float scale){
        mMaxCalendar=new GregorianCalendar();
        mMinCalendar=(Calendar)mMaxCalendar.clone();
        mMinCalendar.add(Calendar.YEAR,-5);
        // The calendar is created only when absent, so a value already picked survives a re-init
        // of the page.
        if(null==ProductRef.calendar){
            ProductRef.calendar=new GregorianCalendar();
        }
        // Stored statically because getView, inside the static adapter, uses it to scale the mode
        // icon's left margin.
        scaleX =scale;
        languageData = new Vector<SaveDataBase>();
        for (ITEM eitem : ITEM.values()) {
            switch (eitem) {
                case DATE:
                    languageData.add(new SaveDataBase(R.drawable.view_list_date));
                    break;
                case TIME:
                    languageData.add(new SaveDataBase(R.drawable.view_list_clock));
                    break;
                case RECORD:
                    languageData.add(new SaveDataBase(R.drawable.view_list_therm));
                    break;
                case MENSES:
                    // Only the BBT product gets the two check rows; any other product ends up with
                    // three rows.
                    if(KdRef.PRODUCT.BBT==KdRef.getProduct()) {
                        languageData.add(new SaveDataBase(R.drawable.view_list_blood));
                    }
                    break;
                case SEX:
                    if(KdRef.PRODUCT.BBT==KdRef.getProduct()) {
                        languageData.add(new SaveDataBase(R.drawable.view_list_heart));
                    }
                    break;
                default:
                    break;
            }
        }
        lanAdpter= new ListAdapter(context, languageData,ProductRef.ALARM_ON_OFF);
        context.setListAdapter(lanAdpter);
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ITEM eItem = ITEM.values()[position];
        switch(eItem){
            case RECORD:
                // The RECORD value is edited in a dialog chosen by the ordinal of
                // POP.SET_TEMP_VALUE, and the cast requires context to be an EvvaVikActivity.
                DialogSwitch.info((EvvaVikActivity)context, POP.SET_TEMP_VALUE.ordinal());
            break;
            case DATE:
                DatepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, dateOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                break;
            case TIME:
                TimepickerDialogFragment.newInstance(ProductRef.calendar, mMinCalendar, mMaxCalendar, timeOpdl).show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                break;
        }
    }
    static float scaleX=1;
    private DatepickerDialogFragment.OnPickDateListener dateOpdl = new DatepickerDialogFragment.OnPickDateListener() {
        @Override
        public void onPickDate(Calendar date) {
            // Clamps the picked value into the window in two steps, lower bound first and then
            // upper. A moment six years ago becomes five years ago, and one in the future becomes
            // the initData moment.
            ProductRef.calendar.setTimeInMillis(Math.max(date.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
            ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
            lanAdpter.notifyDataSetChanged();
        }
    };
    private TimepickerDialogFragment.OnPickTimeListener timeOpdl = new TimepickerDialogFragment.OnPickTimeListener()
    {
        @Override
        public void onPickTime(Calendar time) {
            // Same two-step clamp for a picked time. Because mMaxCalendar is fixed when initData
            // runs, a time later than that moment is pulled back to it.
            ProductRef.calendar.setTimeInMillis(Math.max(time.getTimeInMillis(), mMinCalendar.getTimeInMillis()));
            ProductRef.calendar.setTimeInMillis(Math.min(ProductRef.calendar.getTimeInMillis(), mMaxCalendar.getTimeInMillis()));
            lanAdpter.notifyDataSetChanged();
        }
    };
    public static ListAdapter lanAdpter=null;

     /**
      * Renders each row by its ITEM, switching the visibility of views in one shared row layout so
      * a single layout serves all five row kinds.
      */
     static class ListAdapter extends BaseAdapter {

        private Vector<SaveDataBase> data;
        Activity activity;
        private LayoutInflater mInflater;

        public ListAdapter(Context context, Vector<SaveDataBase> postData, int selected) {
            mInflater = LayoutInflater.from(context);
            data = postData;
            // The context must be an Activity, since it is cast here and later passed to
            // SharedPrefsUtil and SaveDataBase.alarmString.
            activity=(Activity)context;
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
        private class ViewHolder {
            TextView textViewAlarmTime;
            CheckBox selectCheck;
            ImageView titelImageView;
            ImageView modeImageView;
            TextView dataTextView;
            EditText inputEditText;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SaveDataBase info = data.get(position);
            ViewHolder holder;
            // Size and margin setup happens only at inflation. ProductRef.titleImg supplies width
            // and height, and the mode icon's left margin is 260 times scaleX, so a scale of 1.5
            // gives 390 pixels.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_list_savedata_item, null);
                holder = new ViewHolder();
                holder.textViewAlarmTime=(TextView)convertView.findViewById(R.id.TextViewAlarmTime);
                holder.selectCheck=(CheckBox)convertView.findViewById(R.id.checkBoxSelect);
                holder.titelImageView=(ImageView)convertView.findViewById(R.id.imageViewTitle);
                holder.modeImageView=(ImageView)convertView.findViewById(R.id.imageViewMode);
                holder.dataTextView=(TextView)convertView.findViewById(R.id.textViewData);
                holder.inputEditText=(EditText)convertView.findViewById(R.id.editTextInput);
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
                holder.titelImageView.setLayoutParams(params);
                params= new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
                params.leftMargin=(int) (260*scaleX);
                holder.modeImageView.setLayoutParams(params);
                holder.textViewAlarmTime.setTextSize(ProductRef.listTeatSize);
                holder.dataTextView.setTextSize(ProductRef.listTeatSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Everything from here runs on every bind, so each case sets the visibility of every
            // view it uses, because the view may be recycled from another row kind.
            holder.titelImageView.setImageResource(info.getResId());
            holder.dataTextView.setTextColor(Color.BLUE);
            // The input field is hidden in every case; only its id follows the position.
            holder.inputEditText.setId(position);
            ITEM eItem = ITEM.values()[position];
            int tmp;
            switch (eItem) {
                case DATE:
                    holder.titelImageView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setText(sDateFmt.format(ProductRef.calendar.getTime()));
                    holder.dataTextView.setText("DATE :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.inputEditText.setVisibility(View.INVISIBLE);
                    holder.modeImageView.setVisibility(View.INVISIBLE);
                    break;
                case TIME:
                    holder.titelImageView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setText(sTimeFmt.format(ProductRef.calendar.getTime()));
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.dataTextView.setText("TIME :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.inputEditText.setVisibility(View.INVISIBLE);
                    holder.modeImageView.setVisibility(View.INVISIBLE);
                    break;
                case RECORD:
                    holder.dataTextView.setText("RECORD :");
                    holder.inputEditText.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.titelImageView.setVisibility(View.VISIBLE);
                    holder.modeImageView.setVisibility(View.INVISIBLE);
                    // BBT stores temperatures with one extra decimal digit
                    int k = 1;
                    if( KdRef.PRODUCT.BBT==KdRef.getProduct()) {
                        k = 10;
                    }
                    // Ranges are in tenths of a degree times k. Celsius is 32.0 to 43.9 with a
                    // default of 37.5, Fahrenheit is 89.6 to 111.0 with a default of 99.5, and for
                    // BBT the integers are hundredths, such as 3750. The shared ProductRef.maxtmp,
                    // mintmp and defaultTmp are overwritten on each bind of this row.
                    if(ProductRef.Scale){
                        ProductRef.maxtmp  = 439*k;
                        ProductRef.mintmp  = 320*k;
                        ProductRef.defaultTmp  = 375*k;
                        // Each product and scale has its own preferences key, with the default
                        // temperature as the fallback when nothing is stored.
                        tmp = SharedPrefsUtil.getValue(activity, "kd122_save_temper"+ KdRef.getProduct(), ProductRef.defaultTmp);
                    }
                    else{
                        ProductRef.maxtmp  = 1110*k;
                        ProductRef.mintmp  = 896*k;
                        ProductRef.defaultTmp  = 995*k;
                        tmp = SharedPrefsUtil.getValue(activity, "kd122_save_temper_f"+ KdRef.getProduct(), ProductRef.defaultTmp);
                    }
                    // Clamps into the mintmp to maxtmp range and writes the result back, so an
                    // out-of-range stored value is corrected when shown. For BBT in Celsius, 4500
                    // becomes 4390 and is shown as 43.90 ℃.
                    tmp=Math.max(Math.min( tmp, ProductRef.maxtmp),ProductRef.mintmp);
                    if(ProductRef.Scale){
                        SharedPrefsUtil.putValue(activity, "kd122_save_temper"+ KdRef.getProduct(), tmp);
                        switch (KdRef.getProduct()){
                            case BBT:
                                // BBT values are hundredths shown with two decimals, so 3750 gives
                                // 37.50. Other products divide by ten, so 375 gives 37.5.
                                holder.textViewAlarmTime.setText(String.format("%4.2f ℃",tmp/100.f));
                                break;
                            default:
                                holder.textViewAlarmTime.setText((tmp/10.f) + " ℃");
                        }
                    }
                    else{
                        SharedPrefsUtil.putValue(activity, "kd122_save_temper_f"+ KdRef.getProduct(), tmp);
                        switch (KdRef.getProduct()){
                            case BBT:
                                // Fahrenheit uses the same divisors: BBT 9950 shows 99.50 ℉, and
                                // 995 for other products shows 99.5 ℉.
                                holder.textViewAlarmTime.setText(String.format("%5.2f ℉", tmp/100.f));
                                break;
                            default:
                                holder.textViewAlarmTime.setText((tmp/10.f) + " ℉");
                        }
                    }
                    break;
                case MENSES:
                    holder.titelImageView.setVisibility(View.VISIBLE);
                    // The text is filled from alarmString but stays invisible in the check rows.
                    holder.textViewAlarmTime.setText(info.alarmString(activity));
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("MENSES :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.selectCheck.setFocusable(true);
                    // The checkbox id carries the row position so the shared listener can tell
                    // MENSES from SEX. It is set before setChecked, so a listener still attached
                    // from a recycled binding writes to this row's bit.
                    holder.selectCheck.setId(position);
                    // Checked state comes from bit 0x08 of ProductRef.INFO; an INFO of 0x18 checks
                    // both the MENSES and SEX rows.
                    holder.selectCheck.setChecked((ProductRef.INFO & 8)==8);
                    holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
                    holder.inputEditText.setVisibility(View.INVISIBLE);
                    holder.modeImageView.setVisibility(View.INVISIBLE);
                    break;
                case SEX:
                    holder.titelImageView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setText(info.alarmString(activity));
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.dataTextView.setText("SEX :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.selectCheck.setFocusable(true);
                    holder.selectCheck.setId(position);
                    holder.selectCheck.setChecked((ProductRef.INFO & 16)==16);
                    holder.selectCheck.setOnCheckedChangeListener(myOnCheckedChangeListener);
                    holder.inputEditText.setVisibility(View.INVISIBLE);
                    holder.modeImageView.setVisibility(View.INVISIBLE);
                    break;
            }
            return convertView;
        }

        // Bit 0x08 flags menses, bit 0x10 flags sex in ProductRef.INFO
        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Maps the id back to an ITEM; with the BBT rows present, MENSES is position 3 and
                // SEX is position 4.
                ITEM eItem = ITEM.values()[buttonView.getId()];
                switch(eItem){
                    case MENSES:
                        // Checking ORs the bit in, while unchecking ANDs with a mask of the other
                        // low-byte bits: unchecking MENSES with INFO 0x18 gives 0x10. After a
                        // clear, only the low byte of INFO remains.
                        ProductRef.INFO=isChecked? ProductRef.INFO | 8 : ProductRef.INFO & (0xF7);
                        break;
                    case SEX:
                        ProductRef.INFO=isChecked? ProductRef.INFO | 16 : ProductRef.INFO & (0xEF);
                        break;
                }
            }
        };
    }
}
