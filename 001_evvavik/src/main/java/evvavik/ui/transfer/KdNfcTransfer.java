/*
 * Shows a ListActivity page of settings with one row per INIT_ITEM constant, where a row's
 * position always equals that constant's ordinal. initData builds the row data in enum order and
 * installs the nested ListAdapter. The adapter seeds ProductRef.isSelected from KdRef and shared
 * preferences, then draws each row according to its constant. Checkbox changes pass through a
 * single listener that writes to isSelected and then to KdRef or preferences. Row clicks either
 * toggle the scale or open TemperaturePickerDialogFragment, whose result is stored in KdRef before
 * the list is refreshed. curActivity must be set before the adapter is built, because the
 * adapter's constructor and listener read it.
 */
package evvavik.ui.transfer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.AlarmDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.dialog.TemperaturePickerDialogFragment;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * A TransferPage that draws nothing on its canvas and presents everything through the list. Its
 * shared state lives in the static fields of ProductRef and KdRef.
 */
public class KdNfcTransfer extends TransferPage {

    /**
     * Declaration order is the list order: initData, onListItemClick, isEnabled, getView and the
     * checkbox listener all turn a position into a constant with values()[position]. Reordering or
     * inserting a constant moves its row everywhere at once. A new constant needs its own case in
     * the adapter constructor, or its checkbox starts unchecked.
     */
    public enum INIT_ITEM {
        DATE,
        TIME,
        SCALE,
        LOW_TEMPERATURE_ALARM,
        HIGH_TEMPERATURE_ALARM,
        BLUE_BACKLIGHT_ON,
        GREEN_BACKLIGHT_ON,
        RED_BACKLIGHT_ON,
        BEEPING_ON,
        AUTO_OFF_TEMP,
        NFC_READ_MEM,
        NFC_CLEAR_MEN
    }

    private static final int[] STANBY_TIME_MAP = new int[]{1, 5, 10, 15, 20};

    @Override
    public void initData(ListActivity curActivity, float density) {

        super.initData(curActivity, density);
        Vector<AlarmDataBase> alarmList = new Vector<AlarmDataBase>();
        // This must run before the adapter is constructed below, because the ListAdapter
        // constructor reads curActivity to look up the stored read/clear preferences.
        this.curActivity = curActivity;
        // Iterating values() adds exactly one row per constant in ordinal order, which keeps
        // data.get(position) and INIT_ITEM.values()[position] describing the same row.
        for (INIT_ITEM tmp : INIT_ITEM.values()) {
            switch (tmp) {
                case DATE:
                    // The DATE and TIME rows carry the first two entries of the inherited time
                    // array; getView later formats them through dateString and alarmString.
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_date,
                            time[0]));
                    break;
                case TIME:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_clock,
                            time[1]));
                    break;
                case SCALE:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_cf));
                    break;
                case LOW_TEMPERATURE_ALARM:
                    alarmList.add(new AlarmDataBase(
                            R.drawable.ic_low_temerature_alarm, true));
                    break;
                case HIGH_TEMPERATURE_ALARM:
                    alarmList.add(new AlarmDataBase(
                            R.drawable.ic_high_temerature_alarm, true));
                    break;
                case BLUE_BACKLIGHT_ON:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_blue));
                    break;
                case GREEN_BACKLIGHT_ON:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_green));
                    break;
                case RED_BACKLIGHT_ON:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_red));
                    break;
                case BEEPING_ON:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_alarm));
                    break;
                case AUTO_OFF_TEMP:
                    alarmList.add(new AlarmDataBase(R.drawable.view_list_therm));
                    break;
                case NFC_READ_MEM:
                    alarmList.add(new AlarmDataBase(R.drawable.transfer_in, true));
                    break;
                case NFC_CLEAR_MEN:
                    alarmList.add(new AlarmDataBase(R.drawable.clear_mem, true));
                    break;
            }
        }

        // Loads the stored "alarm_status_kd" value, defaulting to 0 when nothing has been saved,
        // and passes it to the adapter.
        ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(curActivity,
                "alarm_status_kd", 0);
        lanAdpter = new ListAdapter(curActivity, alarmList, ProductRef.ALARM_ON_OFF_KD);
        curActivity.setListAdapter(lanAdpter);
    }

    /**
     * Empty on purpose for this page, since all visible content comes from the list rows.
     */
    @Override
    public void doDraw(Canvas canvas) {

    }

    /**
     * Handles taps on enabled rows. Setting rows are disabled by isEnabled unless the type is
     * BATH, so ListView does not deliver clicks for them.
     */
    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        // Safe to index this way because initData created exactly one row per constant, in the
        // same order.
        INIT_ITEM info = INIT_ITEM.values()[position];
        float minTemperature;
        float maxTemperature;
        switch (info) {
            case SCALE:
                // Scale true means Celsius, which matches how getView shows ℃ when it is set. The
                // new value is saved under "kdunit" so it survives a restart, and
                // ProductRef.refashScreen is raised.
                ProductRef.Scale = !(ProductRef.Scale);
                SharedPrefsUtil.putValue(curActivity, "kdunit", ProductRef.Scale);
                ProductRef.refashScreen = true;
                break;
            case LOW_TEMPERATURE_ALARM:
                // In NFC_BATH_MODE 3 the temperature rows do nothing on click, and the constructor
                // also forces the beeping checkbox off in that mode.
                if (ProductRef.NFC_BATH_MODE != 3) {
                    // Opens the picker with the current low alarm value in the active unit. The
                    // two limits passed are 36 and 38 in Celsius or 96 and 100 in Fahrenheit, so
                    // they meet the high alarm's lower value of 38 or 100.
                    TemperaturePickerDialogFragment.newInstance(ProductRef.Scale, KdRef.getLowTemperatureAlarm(ProductRef.Scale),
                            ProductRef.Scale ? 36.0f : 96.0f, ProductRef.Scale ? 38.0f : 100.0f
                            , new TemperaturePickerDialogFragment.OnPickTemperatureListener() {
                                @Override
                                public void onPickTemperature(boolean fahrenheit, float temperature) {
                                    // Stores the picked value together with the dialog's unit
                                    // flag, then notifyDataSetChanged redraws the row so the new
                                    // value appears.
                                    KdRef.setLowTemperatureAlarm(temperature, fahrenheit);
                                    lanAdpter.notifyDataSetChanged();
                                }
                            }).show(curActivity.getFragmentManager(), "dialog");
                }
                break;
            case HIGH_TEMPERATURE_ALARM:
                if (ProductRef.NFC_BATH_MODE != 3) {
                    // The high alarm limits passed are 38 and 40 in Celsius or 100 and 104 in
                    // Fahrenheit.
                    TemperaturePickerDialogFragment.newInstance(ProductRef.Scale, KdRef.getHighTemperatureAlarm(ProductRef.Scale),
                            ProductRef.Scale ? 38.0f : 100.0f, ProductRef.Scale ? 40.0f : 104.0f
                            , new TemperaturePickerDialogFragment.OnPickTemperatureListener() {
                                @Override
                                public void onPickTemperature(boolean fahrenheit, float temperature) {

                                    KdRef.setHighTemperatureAlarm(temperature, fahrenheit);
                                    lanAdpter.notifyDataSetChanged();
                                }
                            }).show(curActivity.getFragmentManager(), "dialog");
                }
                break;
            // Clicking the backlight and beeping rows does nothing; their state changes only
            // through the row checkbox and the shared listener.
            case BLUE_BACKLIGHT_ON:
                break;
            case GREEN_BACKLIGHT_ON:
                break;
            case RED_BACKLIGHT_ON:
                break;
            case BEEPING_ON:
                break;
            case AUTO_OFF_TEMP:
                if (ProductRef.NFC_BATH_MODE != 3) {
                    // Mode 1 uses the pair 35 and 95; every other mode except 3 uses 49 and 120.
                    // These look like the same limits written in Celsius and Fahrenheit (35 ℃ ≈ 95
                    // ℉, 49 ℃ ≈ 120 ℉).
                    if (ProductRef.NFC_BATH_MODE == 1) {
                        minTemperature = 35.0f;
                        maxTemperature = 95.0f;
                    } else {
                        minTemperature = 49.0f;
                        maxTemperature = 120.0f;
                    }
                    // The starting value is fixed at 30 (Celsius) or 86 (Fahrenheit), not the
                    // stored auto-off value. The lower limit is 10 or 50. For the upper limit,
                    // Fahrenheit takes maxTemperature and Celsius takes minTemperature. Example:
                    // mode 1 in Celsius gives 10 to 35 with 30 shown; mode 2 in Fahrenheit gives
                    // 50 to 120 with 86 shown.
                    TemperaturePickerDialogFragment.newInstance(ProductRef.Scale, ProductRef.Scale ? 30.0f : 86.0f,
                            ProductRef.Scale ? 10.0f : 50.0f, (!ProductRef.Scale ? maxTemperature : minTemperature)
                            , new TemperaturePickerDialogFragment.OnPickTemperatureListener() {
                                @Override
                                public void onPickTemperature(boolean fahrenheit, float temperature) {

                                    KdRef.setTurnOffTemp(temperature, fahrenheit);
                                    lanAdpter.notifyDataSetChanged();
                                }
                            }).show(curActivity.getFragmentManager(), "dialog");
                }
                break;
        }
    }

    /**
     * Static nested adapter. It reaches the outer curActivity, which initData must have assigned
     * before construction, and it uses the Activity passed to the constructor for display metrics.
     */
    static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Vector<AlarmDataBase> data;
        /**
         * One listener is shared by every row's checkboxes. It identifies the row by the checkbox
         * id, which getView sets to the row position.
         */
        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // isSelected is updated first so that a redraw shows the new state. The setting is
                // then pushed to KdRef, or to preferences for the two NFC rows; DATE, TIME and
                // SCALE only update isSelected.
                ProductRef.isSelected.put(compoundButton.getId(), isCheck);
                switch (INIT_ITEM.values()[compoundButton.getId()]) {
                    case LOW_TEMPERATURE_ALARM:
                        KdRef.setLowTemperatureAlarmEnable(isCheck);
                        break;
                    case HIGH_TEMPERATURE_ALARM:
                        KdRef.setHighTemperatureAlarmEnable(isCheck);
                        break;
                    case BLUE_BACKLIGHT_ON:
                        KdRef.setBlueBacklightEnable(isCheck);
                        break;
                    case GREEN_BACKLIGHT_ON:
                        KdRef.setGreenBacklightEnable(isCheck);
                        break;
                    case RED_BACKLIGHT_ON:
                        KdRef.setRedBacklightEnable(isCheck);
                        break;
                    case BEEPING_ON:
                        KdRef.setAlarmEnable(isCheck);
                        break;
                    case AUTO_OFF_TEMP:
                        KdRef.setTurnOffEnable(isCheck);
                        break;
                    case NFC_READ_MEM:
                        // Preference keys are suffixed with ProductRef.select_type, so each
                        // selected type keeps its own read and clear choice.
                        SharedPrefsUtil.putValue(curActivity, "read_mem" + ProductRef.select_type, isCheck);
                        break;
                    case NFC_CLEAR_MEN:
                        SharedPrefsUtil.putValue(curActivity, "clear_mem" + ProductRef.select_type, isCheck);
                }
            }
        };

        Activity activity;

        /**
         * Fills ProductRef.isSelected with one entry for every ordinal, which getView later needs
         * for every row's setChecked call.
         */
        public ListAdapter(Context context, Vector<AlarmDataBase> data,
                           int alarmOnOff) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
            this.activity = (Activity) context;

            for (INIT_ITEM tmp : INIT_ITEM.values()) {
                boolean flag = false;
                switch (tmp) {
                    case NFC_CLEAR_MEN:
                        // With nothing saved, CLEAR DATA starts unchecked and READ DATA starts
                        // checked.
                        flag = SharedPrefsUtil.getValue(curActivity, "clear_mem" + ProductRef.select_type, false);
                        break;
                    case NFC_READ_MEM:
                        flag = SharedPrefsUtil.getValue(curActivity, "read_mem" + ProductRef.select_type, true);
                        break;
                    // DATE, TIME and SCALE have no checkbox state and keep the initial false.
                    case DATE:
                        break;
                    case TIME:
                        break;
                    case SCALE:
                        break;
                    case LOW_TEMPERATURE_ALARM:
                        flag = KdRef.getLowTemperatureAlarmEnable();
                        break;
                    case HIGH_TEMPERATURE_ALARM:
                        flag = KdRef.getHighTemperatureAlarmEnable();
                        break;
                    case BLUE_BACKLIGHT_ON:
                        flag = KdRef.getBlueBacklightEnable();
                        break;
                    case GREEN_BACKLIGHT_ON:
                        flag = KdRef.getGreenBacklightEnable();
                        break;
                    case RED_BACKLIGHT_ON:
                        flag = KdRef.getRedBacklightEnable();
                        break;
                    case BEEPING_ON:
                        // In NFC_BATH_MODE 3 the beeping checkbox starts unchecked whatever KdRef
                        // holds.
                        if (ProductRef.NFC_BATH_MODE == 3) {
                            flag = false;
                        } else {
                            flag = KdRef.getAlarmEnable();
                        }
                        break;
                    case AUTO_OFF_TEMP:
                        flag = KdRef.getTurnOffEnable();
                        break;
                }
                ProductRef.isSelected.put(tmp.ordinal(), flag);

            }
        }

        /**
         * Equals the number of INIT_ITEM constants when the data comes from initData.
         */
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * All setting rows, from the two temperature alarms to AUTO_OFF_TEMP, are usable only when
         * KdRef reports the BATH type. Every other row falls through to the default.
         */
        @Override
        public boolean isEnabled(int position) {
            INIT_ITEM info = INIT_ITEM.values()[position];
            switch (info) {
                case NFC_CLEAR_MEN:
                case NFC_READ_MEM:
                case DATE:
                    break;
                case TIME:
                    break;
                case SCALE:
                    break;
                case LOW_TEMPERATURE_ALARM:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case HIGH_TEMPERATURE_ALARM:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case BLUE_BACKLIGHT_ON:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case GREEN_BACKLIGHT_ON:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case RED_BACKLIGHT_ON:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case BEEPING_ON:
                    return KdRef.TYPE.BATH == KdRef.getType();
                case AUTO_OFF_TEMP:
                    return KdRef.TYPE.BATH == KdRef.getType();
            }
            // BaseAdapter's default returns true, so DATE, TIME, SCALE and both NFC rows are
            // always enabled.
            return super.isEnabled(position);
        }

        /**
         * Reuses the row view through a ViewHolder, then reapplies every per-row property. A
         * recycled view can still carry the visibility, width, alpha and label of a different row,
         * so nothing is left over.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AlarmDataBase nowData = data.get(position);
            if (convertView == null) {
                // Inflated with a null parent, so the root layout's own size attributes are not
                // applied against the ListView.
                convertView = mInflater.inflate(R.layout.kp_view_list_alarm_item,
                        null);
                holder = new ViewHolder();
                holder.textViewAlarmTime = (TextView) convertView
                        .findViewById(R.id.TextViewAlarmTime);
                holder.selectCheck = (CheckBox) convertView
                        .findViewById(R.id.checkBoxSelect);
                holder.unitCheck = (CheckBox) convertView
                        .findViewById(R.id.checkBoxCF);
                holder.titelImageView = (ImageView) convertView
                        .findViewById(R.id.imageViewTitle);
                holder.dataTextView = (TextView) convertView
                        .findViewById(R.id.textViewData);
                holder.kPaTextView = (TextView) convertView
                        .findViewById(R.id.textViewUnit);
                holder.background = (RelativeLayout) convertView
                        .findViewById(R.id.itemList);
                // Text sizes and the title image size come from ProductRef and are set only when a
                // view is first created, since they are the same for every row.
                holder.textViewAlarmTime.setTextSize(ProductRef.litTitleSize);
                holder.dataTextView.setTextSize(ProductRef.litTitleSize);
                holder.kPaTextView.setTextSize(ProductRef.litTitleSize);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ProductRef.titleImg[0], ProductRef.titleImg[1]);
                holder.titelImageView.setLayoutParams(lp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titelImageView.setImageResource(nowData.getResId());
            holder.dataTextView.setTextColor(Color.BLUE);

            // Even positions get history_bg1 and odd positions history_bg2, so for example rows 0,
            // 2 and 4 share one background.
            if (position % 2 == 0) {
                holder.background.setBackgroundResource(R.drawable.history_bg1);
            } else {
                holder.background.setBackgroundResource(R.drawable.history_bg2);
            }

            // Disabled rows are dimmed to 60% opacity. Their checkbox is also made unclickable
            // below, so tapping it cannot change the setting.
            if (!isEnabled(position)) {
                convertView.setAlpha((float) 0.6);
            } else {
                convertView.setAlpha((float) 1.0);
            }

            holder.selectCheck.setClickable(isEnabled(position));

            INIT_ITEM info = INIT_ITEM.values()[position];
            // Width is reset to 100 dp on every call. DATE, TIME and SCALE keep this fixed width,
            // while the other rows widen it again through priceParams; without the reset a
            // recycled view would keep the wrap-content width.
            ViewGroup.LayoutParams nameparam = holder.dataTextView.getLayoutParams();
            nameparam.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100,
                    activity.getResources().getDisplayMetrics());
            holder.dataTextView.setLayoutParams(nameparam);
            switch (info) {
                case DATE:
                    holder.textViewAlarmTime.setText(nowData.dateString());
                    holder.dataTextView.setText("DATE :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case TIME:
                    holder.textViewAlarmTime.setText(nowData.alarmString(ProductRef.is24Hour));
                    holder.dataTextView.setText("TIME :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case SCALE:
                    holder.dataTextView.setText("SCALE :");
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.INVISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    if (ProductRef.Scale) {
                        // Shows the unit symbol for the current Scale. A click on this row flips
                        // it, and the adapter is rebuilt or redrawn elsewhere.
                        holder.textViewAlarmTime.setText("℃");
                    } else {
                        holder.textViewAlarmTime.setText("℉");
                    }
                    break;
                case LOW_TEMPERATURE_ALARM:
                    holder.dataTextView.setText("LOW TEMPERATURE ALARM:");
                    if (ProductRef.Scale) {
                        // The stored value is converted from Fahrenheit to Celsius and rounded.
                        // For example, 100 gives (100 − 32) × 5 / 9 = 37.78, which displays as
                        // 38℃.
                        holder.textViewAlarmTime.setText(
                                Math.round((KdRef.getLowTemperatureAlarm() - 32) * 5 / 9f) + "℃");
                    } else {
                        holder.textViewAlarmTime.setText(Math.round(KdRef.getLowTemperatureAlarm()) + "℉");
                    }
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case HIGH_TEMPERATURE_ALARM:
                    holder.dataTextView.setText("HIGH TEMPERATURE ALARM:");
                    if (ProductRef.Scale) {
                        holder.textViewAlarmTime.setText(
                                Math.round((KdRef.getHighTemperatureAlarm() - 32) * 5 / 9f) + "℃");
                    } else {
                        holder.textViewAlarmTime.setText(Math.round(KdRef.getHighTemperatureAlarm()) + "℉");
                    }
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case AUTO_OFF_TEMP:
                    // In mode 1 the label gains a second line; otherwise trailing spaces pad it.
                    if (ProductRef.NFC_BATH_MODE == 1) {
                        holder.dataTextView.setText("AUTO-OFF TEMPERATURE:    \n(with in 2 minutes)");
                    } else {
                        holder.dataTextView.setText("AUTO-OFF TEMPERATURE:    ");
                    }

                    // Uses the same Fahrenheit-to-Celsius conversion as the alarm rows. For
                    // example, 86 gives 30℃.
                    if (ProductRef.Scale) {
                        holder.textViewAlarmTime.setText(
                                Math.round((KdRef.getTurnOffTemp() - 32) * 5 / 9f) + "℃");
                    } else {
                        holder.textViewAlarmTime.setText(Math.round(KdRef.getTurnOffTemp()) + "℉");
                    }

                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.VISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case BEEPING_ON:
                    holder.dataTextView.setText("BEEPING ON:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case BLUE_BACKLIGHT_ON:
                    holder.dataTextView.setText("BLUE BACKLIGHT ON:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case GREEN_BACKLIGHT_ON:
                    holder.dataTextView.setText("GREEN BACKLIGHT ON:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case RED_BACKLIGHT_ON:
                    holder.dataTextView.setText("RED BACKLIGHT ON:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case NFC_READ_MEM:
                    holder.dataTextView.setText("READ DATA:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
                case NFC_CLEAR_MEN:
                    holder.dataTextView.setText("CLEAR DATA:");
                    priceParams(nameparam, holder.dataTextView);
                    holder.dataTextView.setVisibility(View.VISIBLE);
                    holder.textViewAlarmTime.setVisibility(View.INVISIBLE);
                    holder.selectCheck.setVisibility(View.VISIBLE);
                    holder.unitCheck.setVisibility(View.INVISIBLE);
                    holder.kPaTextView.setVisibility(View.INVISIBLE);
                    break;
            }

            // The listener and the id are set before setChecked. If setChecked triggers the
            // listener on a recycled checkbox, the write then goes to this row's entry rather than
            // to the row the view last showed.
            holder.selectCheck
                    .setOnCheckedChangeListener(myOnCheckedChangeListener);
            holder.selectCheck.setId(position);
            holder.unitCheck
                    .setOnCheckedChangeListener(myOnCheckedChangeListener);
            holder.unitCheck.setId(position + 10);
            // Restores this row's checkbox from the shared state. Rows without a visible checkbox
            // read the false stored for them by the constructor.
            holder.selectCheck.setChecked(ProductRef.isSelected.get(position));

            return convertView;
        }

        /**
         * Writes WRAP_CONTENT into the shared params object and reapplies it. Calling
         * setLayoutParams makes the TextView lay itself out again with the new width.
         */
        private void priceParams(ViewGroup.LayoutParams nameparam, TextView name) {
            nameparam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            name.setLayoutParams(nameparam);
        }

        /**
         * Holds the row's child views, so findViewById runs only when a row is inflated.
         */
        private class ViewHolder {
            TextView dataTextView;
            TextView textViewAlarmTime;
            CheckBox selectCheck;
            CheckBox unitCheck;
            ImageView titelImageView;
            TextView kPaTextView;
            RelativeLayout background;
        }
    }
}
