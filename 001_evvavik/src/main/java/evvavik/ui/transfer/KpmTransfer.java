/*
 * Builds a settings list of nine rows, one per INIT_ITEM constant, and applies a change when a row
 * is tapped. initData reads the saved "kpunit" value into ProductRef.is_mmHg, adds one
 * AlarmDataBase per constant in declaration order, and installs ListAdapter. getView maps each
 * position back to the same constant to pick its label and value. onListItemClick toggles flags
 * held in ProductRef or in saved preferences, opens the offset dialog, or raises SET_RINGTONE. The
 * NOTIFY, SCALE, AFM, AFT and AFH toggles also set ProductRef.refashScreen.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class KpmTransfer extends TransferPage {
    /**
     * Order matters: initData adds one entry per constant in this order, and getView and
     * onListItemClick index values() by position. So positions 0 and 1 are DATE and TIME, which
     * getView greys out.
     */
    public static enum INIT_ITEM {

        DATE, TIME, SCALE, NOTIFY, OFFSET, RINGTONE, AFM, AFT, AFH
    }
    /**
     * This field is shared by every adapter instance; getView reloads it from the "data"
     * preferences file on each call before reading timeUp, timeUpF and MAT_RINGTONE_NAME.
     */
    static SharedPreferences sharedPreferences;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        switch (INIT_ITEM.values()[position]) {
        case NOTIFY:
            // This flips the in-memory flag only; unlike SCALE, it is not written to preferences
            // here.
            ProductRef.NOTIFY = ProductRef.NOTIFY ? false : true;
            ProductRef.refashScreen = true;
            break;
        case OFFSET:
            // curActivity is cast to EvvaVikActivity, so this row works only when the page is
            // hosted by that activity; the dialog is picked by the POP constant's ordinal.
            DialogSwitch.info((EvvaVikActivity) curActivity,
                    POP.MAT_SET_TEMP_OFFSET.ordinal());
            break;
        case SCALE:
            // XOR with true flips the flag, for example true ^ true = false; the new value is then
            // stored under "kdunit".
            ProductRef.Scale ^= true;
            SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
            ProductRef.refashScreen = true;
            break;
        case RINGTONE:
            // This only raises a flag for other code to act on; no refresh is requested here.
            ProductRef.SET_RINGTONE = true;
            break;
        case AFM:
            // Reads the saved flag with a default of true and writes its negation, so the first
            // tap on an unset key stores false; AFT and AFH follow the same pattern. The row icon
            // is chosen in initData, so it changes only when initData runs again, while the ON/OFF
            // text is reread in getView.
            SharedPrefsUtil.putValue(
                    curActivity,
                    "AFM",
                    !SharedPrefsUtil.getValue(curActivity,
                            "AFM", true));
            ProductRef.refashScreen = true;
            break;
        case AFT:
            SharedPrefsUtil.putValue(
                    curActivity,
                    "AFT",
                    !SharedPrefsUtil.getValue(curActivity,
                            "AFT", true));
            ProductRef.refashScreen = true;
            break;
        case AFH:
            SharedPrefsUtil.putValue(
                    curActivity,
                    "AFH",
                    !SharedPrefsUtil.getValue(curActivity,
                            "AFH", true));
            ProductRef.refashScreen = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void initData(ListActivity data, float ratio) {
        super.initData(data, ratio);
        // One entry is added per constant, in enum order, so entry n matches INIT_ITEM.values()[n]
        // in getView.
        Vector<AlarmDataBase> src_data = new Vector<AlarmDataBase>();

        // Set after super.initData and before the rows are built, since the adapter's getView
        // reaches curActivity to load preferences.
        curActivity = data;
        // The current is_mmHg value is the default, so a missing "kpunit" key leaves it unchanged.
        ProductRef.is_mmHg = SharedPrefsUtil.getValue(curActivity,
                "kpunit",
                ProductRef.is_mmHg);
        
        for (INIT_ITEM item : INIT_ITEM.values()) {

            switch (item) {
            case DATE:
                // DATE and TIME carry the page's time values; the other rows hold only an icon,
                // and their text is produced in getView.
                src_data.add(new AlarmDataBase(R.drawable.view_list_date,   
                time[0]));
                break;
            case TIME:
                src_data.add(new AlarmDataBase(R.drawable.view_list_clock,
                        time[1]));
                break;
            case SCALE:
                src_data.add(new AlarmDataBase(R.drawable.view_list_cf));
                break;
            case NOTIFY:
                src_data.add(new AlarmDataBase(R.drawable.view_list_alarm));
                break;
            case OFFSET:
                src_data.add(new AlarmDataBase(R.drawable.sensitivity));
                break;
            case RINGTONE:
                src_data.add(new AlarmDataBase(R.drawable.ringtone));
                break;
            case AFM:
                src_data.add(new AlarmDataBase((SharedPrefsUtil.getValue(data,"AFM", true) ? R.drawable.view_voice_on : R.drawable.view_voice_off)));
                break;
            case AFT:
                src_data.add(new AlarmDataBase((SharedPrefsUtil.getValue(data,"AFT", true) ? R.drawable.view_voice_on : R.drawable.view_voice_off)));
                break;
            case AFH:
                src_data.add(new AlarmDataBase((SharedPrefsUtil.getValue(data,"AFH", true) ? R.drawable.view_voice_on : R.drawable.view_voice_off)));
                break;
            default:
                break;
            }
        }
        // Building the adapter clears ProductRef.isSelected for every row, so each initData call
        // resets any selection.
        lanAdpter = new ListAdapter(data, src_data,
                ProductRef.ALARM_ON_OFF);
        data.setListAdapter(lanAdpter);


    }

    static class ListAdapter extends BaseAdapter {
        private class ViewHolder {
            LinearLayout background;
            ImageView titelImageView;
            TextView textViewAlarmTime;
            Drawable dr1, dr2;
            TextView dataTextView;
        }

        private LayoutInflater mInflater;
        private Vector<AlarmDataBase> data;
        Activity activity;

        public ListAdapter(Context context, Vector<AlarmDataBase> alarm_data,
                int alarm_select) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            data = alarm_data;
            activity = (Activity) context;

            // Writes false for ordinals 0 to 8 into the shared ProductRef.isSelected, overwriting
            // whatever it held for them.
            for (INIT_ITEM i : INIT_ITEM.values()) {
                i.ordinal();
                ProductRef.isSelected.put(i.ordinal(), false);
            }

        }
        public int getAlarmSelect() {
            return 0;
        }
        @Override
        public int getCount() {
            // The row count follows the vector, which initData fills with exactly nine entries;
            // getView assumes no more than nine, since it indexes INIT_ITEM.values() by position.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Reloaded on each bind, so the OFFSET and RINGTONE rows show the latest stored values
            // whenever a row is drawn.
            sharedPreferences = curActivity.getSharedPreferences("data",
                    Context.MODE_PRIVATE);
            AlarmDataBase data_item = data.get(position);
            ViewHolder holder;
            // Check if an existing view is being reused, otherwise inflate the
            // view
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mat_setting_list_item,
                        null);
                holder = new ViewHolder();
                holder.textViewAlarmTime = (TextView) convertView
                        .findViewById(R.id.TextViewAlarmTime);
                holder.titelImageView = (ImageView) convertView
                        .findViewById(R.id.imageViewTitle);
                holder.dataTextView = (TextView) convertView
                        .findViewById(R.id.textViewData);
                holder.background = (LinearLayout) convertView
                        .findViewById(R.id.itemList);
                // The two background drawables are fetched once per inflated row and kept in the
                // holder, so recycled rows switch between them without reloading.
                holder.dr1 = parent.getResources().getDrawable(
                        R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(
                        R.drawable.history_bg2);
                // Replaces the icon's params with a fixed width and height from
                // ProductRef.titleImg; like the text sizes below, this happens only at inflation.
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                        ProductRef.titleImg[0], ProductRef.titleImg[1]);
                holder.titelImageView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
                holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
                holder.dataTextView.setTextSize(ProductRef.litTitleSize);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.titelImageView.setImageResource(data_item.getResId());

            holder.dataTextView.setTextColor(Color.BLUE);
            // Even positions use dr1 and odd ones dr2; for example, position 4 gives dr1. This is
            // set on every bind because a recycled row may come from the other parity.
            if (position % 2 == 0) {
                holder.background.setBackgroundDrawable(holder.dr1);
            } else {
                holder.background.setBackgroundDrawable(holder.dr2);
            }

            // Every case makes both text views visible and writes their text, so no content from a
            // recycled row of another kind survives.
            switch (INIT_ITEM.values()[position]) {
            case DATE:
                holder.textViewAlarmTime.setText(data_item.dateString());
                holder.dataTextView.setText("DATE :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                break;
            case TIME:
                holder.textViewAlarmTime.setText(data_item
                        .alarmString(ProductRef.is24Hour));
                holder.dataTextView.setText("TIME :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                break;
            case SCALE:
                holder.dataTextView.setText("SCALE :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                // true shows the Celsius sign and false the Fahrenheit sign; the same flag picks
                // which offset key the OFFSET row shows.
                if (ProductRef.Scale) {
                    holder.textViewAlarmTime.setText("℃");
                } else {
                    holder.textViewAlarmTime.setText("℉");
                }
                break;

            case NOTIFY:

                holder.dataTextView.setText("Notification :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                if (ProductRef.NOTIFY) {
                    holder.textViewAlarmTime.setText("ON");
                } else {
                    holder.textViewAlarmTime.setText("OFF");
                }

                break;
            case OFFSET:

                holder.dataTextView.setText("Range :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);

                // Offsets are stored in tenths: the defaults 20 and 40 show as ±2.0 and ±4.0, and
                // a stored 15 would show ±1.5.
                int timeUp = sharedPreferences.getInt("timeUp", 20);
                int timeUpF = sharedPreferences.getInt("timeUpF", 40);

                if (ProductRef.Scale) {
                    holder.textViewAlarmTime.setText("±"
                            + (double) ((double) timeUp / 10));
                } else {
                    holder.textViewAlarmTime.setText("±"
                            + (double) ((double) timeUpF / 10));

                }

                break;
            case RINGTONE:
                holder.dataTextView.setText("Ringtone :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                // The net effect is that the row shows the stored MAT_RINGTONE_NAME, or (Default)
                // when none is saved.
                holder.textViewAlarmTime.setText("(Default)");
                if (!holder.textViewAlarmTime.getText().equals(
                        sharedPreferences.getString("MAT_RINGTONE_NAME",
                                "(Default)"))) {
                    holder.textViewAlarmTime.setText(sharedPreferences
                            .getString("MAT_RINGTONE_NAME", "(Default)"));
                }
                break;
            case AFM:
                holder.dataTextView.setText("Movement :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);               
                // This uses the same default of true as onListItemClick, so an unset key shows ON.
                holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity,"AFM", true) ? "ON" : "OFF");
               break;
            case AFT:
                holder.dataTextView.setText("Temperature\nVariation :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);               
                holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity,"AFT", true) ? "ON" : "OFF");
               break;
            case AFH:
                holder.dataTextView.setText("Diaper :");
                holder.dataTextView.setVisibility(View.VISIBLE);
                holder.textViewAlarmTime.setVisibility(View.VISIBLE);               
                holder.textViewAlarmTime.setText(SharedPrefsUtil.getValue(curActivity,"AFH", true) ? "ON" : "OFF");
               break;


            default:
                break;
            }
            // DATE and TIME labels are grey and the rest blue; this overrides the blue set before
            // the switch.
            if (position <= 1) {

                holder.dataTextView.setTextColor(Color.GRAY);
            } else {

                holder.dataTextView.setTextColor(Color.BLUE);
            }

                holder.textViewAlarmTime.setTextColor(Color.BLACK);

            // Full opacity is set on each bind, so the icon shows fully whatever alpha a reused
            // view had.
            holder.titelImageView.setAlpha(255);

            return convertView;
        }

    }

}
