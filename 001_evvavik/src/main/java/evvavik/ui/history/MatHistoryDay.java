/*
 * Loads one day's stored readings for the current user from a per-user SQLite database and shows
 * them as two pages, each a title row over a list, and also drives the device conversation that
 * copies readings from the device's memory into that store. busIdelFunction runs when the link is
 * idle and sends the command that fits ProductRef.cmd_status. dataEncoderFunction takes each reply
 * field by field, checks it with a checksum and moves cmd_status to the next step. The usual read
 * runs READ_CUR_USER_ID, READ_DEVICE_INFO, SET_READ_USER_DATA_ID, GET_READ_USER_DATA_SUM and then
 * READ_MEM_STEP once per record. The two handlers share static fields and the KpRef counters, so
 * replies must arrive in that order.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.text.format.DateUtils;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kp.KpFunc;
import evvavik.kp.KpRef;
import evvavik.kp.WaveMoveTask;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * The reply fields and counters below are static, so every instance shares them, and they keep
 * their values from one message to the next.
 */
public class MatHistoryDay extends HistoryPage {

    private static final String TAG = "Mat_History";
    /**
     * When set, the next record request in busIdelFunction reopens the memory-read dialog and
     * clears the flag again.
     */
    public static boolean isResume = false;
    /**
     * Marker for a NULL month or year column, chosen so that it cannot be confused with a stored
     * number.
     */
    private static final int VALUE_NULL = -1001;

    //數據讀取
    private static int check_id = 10;
    /**
     * Counts checksum-valid memory records in a row whose date or time is out of range; it is
     * reset after each record is given up or saved.
     */
    private static int mem_reRead_times = 0;
    /**
     * Makes sure beReadID is built only once per read. READ_DEVICE_INFO clears it again.
     */
    private static boolean setReadArray = false;
    /**
     * Each field holds the last arg2 received for its DTYPE and keeps it until overwritten, so the
     * CHECKSUM step sums whatever the earlier messages of the same reply left here.
     */
    private static int cur_id=0, uid, pid, point, time_update, hour, min, month, day;
    private static int checkSum;

    public MatHistoryDay(ListActivity li) {
        super(li);
    }

    @Override
    public void initData() {
        // The database name carries the stored user id, so each user has a separate store. It is
        // opened here and closed at the end of every call.
        db = new DBConnection(context, "result_data_db_mat_" + SharedPrefsUtil.getValue(context, "userid", 0)).getReadableDatabase();
        Cursor cursor = null;
        String selectedDate = SharedPrefsUtil.matHistoryDate;
        // Only rows of SharedPrefsUtil.matHistoryDate are read. They come newest first, and rows
        // with the same timestamp come in descending id order.
        cursor = db.query("resultdata", null, "day = ?", new String[]{String.valueOf(selectedDate)}, null, null, "mydatetime DESC , id DESC" );
        System.out.println("==================== "+" "+SharedPrefsUtil.matHistoryDate);
        resultData = new Vector<>();
        // Index layout: 0 id, 1 systonic, 2 diastonic, 3 heartrate, 4 ipd, 5 temperature, 6 month,
        // 7 year; date[0] holds the formatted date and date[1] the time.
        int[] values = new int[8];
        String[] date = new String[2];
        while (cursor.moveToNext()) {
            date[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
            date[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
            values[0] = cursor.getInt(cursor.getColumnIndex("id"));
            values[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
            values[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
            values[3] = cursor.getInt(cursor.getColumnIndex("heartrate"));
            values[4] = cursor.getInt(cursor.getColumnIndex("ipd"));
            values[5] = cursor.getInt(cursor.getColumnIndex("temperature"));

            // A NULL month or year becomes VALUE_NULL, so a missing value can be told apart from a
            // stored number.
            values[6] = (cursor.isNull(cursor.getColumnIndex("month") ) )   ? VALUE_NULL : cursor.getInt(cursor.getColumnIndex("month"));
            values[7] = (cursor.isNull(cursor.getColumnIndex("year") ) )   ? VALUE_NULL : cursor.getInt(cursor.getColumnIndex("year"));

            resultData.add(new DataBank(date, values, DataBank.TYPE.MOMISURE_HUMIDITY));
        }
        cursor.close();
        db.close();
    }

    /**
     * Reloads resultData on every call and returns two pages in a fixed order: the temperature
     * list first, then the humidity list. Each page is a vertical layout holding a title inflated
     * from XML above a ListView.
     */
    public ArrayList<View> getListView(Context context, AbsoluteLayout.LayoutParams initLayoutParam) {
        initData();
        ArrayList<View> list = new ArrayList<View>();

        LinearLayout layoutTemp = new LinearLayout(context);
        layoutTemp.setOrientation(LinearLayout.VERTICAL);

        // One parameter object serves both titles. It has the caller's width and position and the
        // frame's label height.
        AbsoluteLayout.LayoutParams layoutParam1 = new AbsoluteLayout.LayoutParams(initLayoutParam.width, UiListFrame.lebelH, initLayoutParam.x, initLayoutParam.y);
        LinearLayout layoutTitleTemp = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_temperature_title_mat_day, null);
        layoutTitleTemp.setId(R.id.linearLayout);
        layoutTitleTemp.setLayoutParams(layoutParam1);
        layoutTemp.addView(layoutTitleTemp);

        ListView lvTemp = new ListView(context);
        // The temperature adapter shows every row of the day. The humidity adapter builds its own
        // filtered copy, so the two lists can differ in length.
        lvTemp.setAdapter(new ListAdapterTemperature(context, resultData));
        lvTemp.setId(R.id.itemList);
        layoutTemp.addView(lvTemp);

        LinearLayout layoutIPD = new LinearLayout(context);
        layoutIPD.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layoutTitleIPD = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_humidity_title_mat_day, null);
        layoutTitleIPD.setId(R.id.linearLayout);
        layoutTitleIPD.setLayoutParams(layoutParam1);
        layoutIPD.addView(layoutTitleIPD);

        ListView lvIPD = new ListView(context);
        lvIPD.setAdapter(new ListAdapterHumidity(context, resultData));
        lvIPD.setId(R.id.itemList);
        layoutIPD.addView(lvIPD);

        list.add(layoutTemp);
        list.add(layoutIPD);
        return list;
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Tapping a row only records the day history as the current screen type; nothing else
        // changes.
        ProductRef.screen_type = SCREEN_TYPE.HISTORY_DAY.ordinal();

    }

    @Override
    public void handsetDetectFunction(Messenger remoteService, Message msg) {
        // msg.obj must hold a Boolean. A lost link drops the current product, returns to idle and
        // closes any open dialog.
        boolean linkok = (boolean) msg.obj;
        if (linkok){
            ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
        }else {
            ProductRef.cmd_status = CMD_STATUS.IDEL;
            ProductRef.curPID = PID.NULL;
            try {
                // Any exception from closing the dialog, for example when none is showing, is
                // ignored so that the state reset above still holds.
                MyDialog.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void dataEncoderFunction(Messenger remoteService, Message msg) throws RemoteException {

        // msg.arg1 is the ordinal of the field type and msg.arg2 its value. An arg1 outside
        // DTYPE's range makes the array lookup throw.
        switch (DTYPE.values()[msg.arg1]) {
            case DATA_1:
                uid = msg.arg2;
                break;
            case DATA_2:
                point = msg.arg2;
                break;
            case DATA_3:
                pid = msg.arg2;
                break;
            case ERROR:
                time_update = msg.arg2;
                break;
            case HOUR:
                hour = msg.arg2;
                break;
            case MIN:
                min = msg.arg2;
                break;
            case MONTH:
                month = msg.arg2;
                break;
            case DAY:
                day = msg.arg2;
                break;
            case CHECKSUM:
                switch (ProductRef.cmd_status) {
                    case READ_MEM_STEP:
                        // A memory record also carries hour, minute, month and day, so all eight
                        // fields are summed; the other replies sum only the first four.
                        checkSum=   uid + pid + point + time_update + hour + month+day+min;
                        break;
                    default:
                        checkSum = uid + pid + point + time_update;
                        break;
                }
                // The expected byte is the two's complement of the sum's low byte. For a sum of
                // 0x1A3 the low byte is 163 and 256 - 163 = 93; a low byte of 0 gives 256, which
                // the second mask turns into 0.
                checkSum &= 0xFF;
                checkSum = 256 - checkSum;
                checkSum &= 0xFF;
                // If the checksum does not match, nothing changes. The state stays as it is, and
                // the next idle period sends the same request again.
                if (checkSum == msg.arg2) {
                    switch (ProductRef.cmd_status) {
                        case READ_DEVICE_INFO:
                            // Starts a fresh read that lists only the current user and begins at
                            // index 0 of that list. The next idle period asks the device for that
                            // user's id.
                            KpRef.beReadID = new int[1];
                            KpRef.beReadID[0] = cur_id; //依據user id的序列存取。
                            KpRef.max_user = 0;
                            setReadArray = false;
                            KpRef.be_read_user = 0;
                            ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
                            break;
                        case GET_READ_USER_DATA_SUM:
                            // In this reply the DATA_1 field carries the number of users and
                            // DATA_2 the number of stored records.
                            KpRef.max_user = uid;
                            if (KpRef.SelectMode == 1) {
                                if (!setReadArray) {
                                    if (KpRef.max_user > 0) {
                                        // The current user goes first, then every other index
                                        // below max_user in ascending order. With max_user 3 and
                                        // cur_id 1 this gives [1, 0, 2]. The loop fills slots 1
                                        // onward only when cur_id lies below max_user.
                                        int inc = 0;
                                        KpRef.beReadID = new int[KpRef.max_user];
                                        KpRef.beReadID[0] = cur_id; // 依據user id的序列存取。
                                        for (int ii = 0; ii < KpRef.beReadID.length; ii++) {
                                            if(cur_id != ii){
                                                KpRef.beReadID[inc+1] = ii;
                                                inc++;
                                            }
                                        }
                                    } else {
                                        KpRef.beReadID = new int[1];
                                        KpRef.beReadID[0] = cur_id; // 依據user id的序列存取。
                                    }
                                    setReadArray = true;
                                }
                            }
                            // Both counters start at the record count. bmpDataTatalData counts
                            // down as records are handled, and maxDataSize stays fixed so the next
                            // record index can be worked out.
                            KpRef.bmpDataTatalData = point;
                            KpRef.maxDataSize = point;

                            MyDialog.cancel();
                            DialogSwitch.info((EvvaVikActivity) context, POP.MEM_READ.ordinal());
                            // Switches the memory-read dialog on and sends AUDIO_IDEL_TIME with 0.
                            // During each record request busIdelFunction sends the same status
                            // with 1.
                            remoteService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0, 0));

                            ProductRef.cmd_status = CMD_STATUS.READ_MEM_STEP;
                            break;
                        case READ_MEM_STEP:

                            // Month must be 1..12, day 1..31, hour below 24 and minute below 60.
                            // If not, the count of records left stays the same, so the same index
                            // is requested again.
                            if ((month == 0 || day == 0)||month >  12 ||day > 31 ||hour >=24 ||min>=60){
                                mem_reRead_times++;
                                if (mem_reRead_times > 2){
                                    // The third bad reply in a row skips the record. Counting it
                                    // as done moves the next request on to the following index.
                                    KpRef.bmpDataTatalData--;
                                    mem_reRead_times =0;
                                }
                            }else {
                                Date stmp = new Date();
                                // The memory reply reuses the fields: DATA_1 is systolic, DATA_2
                                // diastolic, DATA_3 pulse. IPD is set whenever the ERROR field is
                                // anything other than 0x24.
                                ProductRef.Systolic = uid;
                                ProductRef.Diastolic = point;
                                ProductRef.Pulse = pid;
                                ProductRef.IPD = (time_update == 0x24 ? false : true);
                                // Date months are zero-based, hence month - 1. The device sends
                                // no year: it is the current one, or the one before when the date
                                // would lie more than a day ahead. The seconds stay those of the
                                // moment the Date was created.
                                stmp.setDate(1);
                                // The day was first set to 1 so that setMonth cannot roll over. On
                                // the 31st, moving to month index 1 would otherwise give 31
                                // February, which Date turns into a day in March.
                                stmp.setMonth(month-1);
                                stmp.setDate(day);
                                stmp.setHours(hour);
                                stmp.setMinutes(min);
                                // Example: on 5 January a record dated 28 December first lands on
                                // December of the current year, which lies more than a day ahead,
                                // so its year drops by one.
                                if (stmp.getTime() > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
                                    stmp.setYear(stmp.getYear() - 1);
                                // The reading is saved with this date, and the record counts as
                                // done only after it has been saved.
                                new SaveResult(context).withDate(stmp);
                                KpRef.bmpDataTatalData--;
                                mem_reRead_times =0;

                            }

                            break;
                    }
                }
                break;
            case DATA_0:
                switch (ProductRef.cmd_status) {
                    case CHECK_LINK:
                        // During the link check, a zero value marks the device as the KP product
                        // and makes the link idle.
                        if (msg.arg2 == 0) {
                            ProductRef.cmd_status = CMD_STATUS.IDEL;
                            ProductRef.curPID = PID.KP;
                        }
                        break;
                }
                break;
            case DATA:
                switch (ProductRef.cmd_status) {
                    case READ_CUR_USER_ID:
                        // The reply holds the device's current user index. cur_id is used later as
                        // the first entry of beReadID and in the device-info request.
                        cur_id = msg.arg2;
                        ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
                        if (check_id==cur_id){
                            ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
                        }else {
                            check_id = cur_id;
                        }
                        break;
                    case SET_READ_USER_DATA_ID:
                        // The device has taken the user id; the next idle period asks for that
                        // user's summary.
                        ProductRef.cmd_status = CMD_STATUS.GET_READ_USER_DATA_SUM;
                        break;
                    case READ_MEM_SKIP:
                        ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
                        break;
                }
                break;

        }
    }

    @Override
    public void busIdelFunction(Messenger remoteService, Message msg) throws RemoteException {
        // msg.obj must hold a Boolean that says whether the link is idle. Commands go out only
        // when it is, because each reply moves cmd_status on, and only from dataEncoderFunction.
        boolean idelStatus = (boolean) msg.obj;
        if (idelStatus) {
            // With no product known yet, the idle period is handed over to the shared device
            // search code.
            if (ProductRef.curPID == PID.NULL) { // Scanning, Discoverying, deteching
                KpFunc.busIdelFunction(context, remoteService, msg);
            } else {
                // arg1 0 is the only case that requests memory records; every other arg1 sends the
                // command for the current step.
                switch (msg.arg1) {
                    case 0:
                        switch (ProductRef.cmd_status) {

                            case READ_MEM_STEP:
                                if (msg.arg1 == 0) {
                                    if ((KpRef.bmpDataTatalData > 0)) {
                                        remoteService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 1, 0));

                                        // The last argument is the index of the next record,
                                        // counted from 0: with maxDataSize 5 it is 0 while 5
                                        // records remain and 4 when 1 remains.
                                        remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(),
                                                COMMAND.MEM_READ.ordinal(), 0x01,(Integer) (KpRef.maxDataSize-KpRef.bmpDataTatalData)));
                                        if (isResume) {
                                            MyDialog.cancel();
                                            DialogSwitch.info((EvvaVikActivity) context, POP.MEM_READ.ordinal());
                                            isResume = false;
                                        }
                                        DialogSwitch.updateProgress();
                                    } else if (KpRef.bmpDataTatalData == 0) {
                                        // After one user's records, the next entry in beReadID is
                                        // selected and SET_READ_USER_DATA_ID is run again for it.
                                        // Once the list is used up, reading stops.
                                        KpRef.be_read_user++;
                                        if (KpRef.beReadID.length != KpRef.be_read_user) {
                                            ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
                                        } else {
                                            ProductRef.refashScreen = true;
                                            MyDialog.cancel();
                                            ProductRef.cmd_status = CMD_STATUS.IDEL;
                                            // Finishing sends GET_ID with 0x04 for the first
                                            // listed user, the one that was current when the read
                                            // began, and asks for the screen to be refreshed.
                                            remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x04, (Integer) KpRef.beReadID[0]));
                                        }

                                    }
                                }
                                break;

                        }
                        break;
                    default:
                        switch (ProductRef.cmd_status) {

                            case GET_READ_USER_DATA_SUM:
                                // Asks for the summary (user count and record count) of the user
                                // at be_read_user. dataEncoderFunction's GET_READ_USER_DATA_SUM
                                // branch reads the reply.
                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 0x02,
                                        (Integer) KpRef.beReadID[KpRef.be_read_user]));
                                break;

                            case SET_READ_USER_DATA_ID:

                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x02, (Integer) KpRef.beReadID[KpRef.be_read_user]));
                                break;

                            case READ_DEVICE_INFO:
                                // After the device-info request, check_id returns to 10 for the
                                // next comparison.
                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 0x03, cur_id));
                                check_id = 10;
                                break;

                            case STOP_REC_STARUS:

                                // The stop and start steps only change state. Start leads to
                                // asking for the current user id.
                                ProductRef.cmd_status = CMD_STATUS.IDEL;
                                break;

                            case START_REC_STARUS:
                                ProductRef.cmd_status = CMD_STATUS.READ_CUR_USER_ID;
                                break;
                            case READ_MEM_SKIP:
                                // READ_MEM_SKIP selects the current user again. Its DATA reply
                                // moves on to SET_DEVICE_STOP, which stops the device.
                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x02, (Integer) cur_id));
                                break;
                            case READ_CUR_USER_ID:
                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.CUR_USER.ordinal(), 0x02));
                                break;
                            case START_BPM:
                                // One account, user 8 with that exact name, gets the VALIDATION
                                // command instead of START. Every other user starts a normal
                                // measurement.
                                if (ProductRef.userId == 8 && ProductRef.userName.equals("demovalidationuser")) {
                                    remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.VALIDATION.ordinal(), 0x04));
                                } else {
                                    remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.START.ordinal(), 0x04));
                                }
                                // Switches to measuring: replies are now taken as live data, the
                                // wave animation runs, the measure screen is chosen and the
                                // no-data timer is reset.
                                ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
                                WaveMoveTask.waveLoop = true;
                                ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
                                ProductRef.noDataTime = 0;
                                break;
                            case SET_DEVICE_STOP:
                                // Sends the stop command and returns to idle at once without
                                // waiting for a reply.
                                remoteService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.STOP.ordinal(), 0x04));
                                ProductRef.cmd_status = CMD_STATUS.IDEL;
                                break;
                        }
                        break;
                }
            }
        } else {
            // A busy link only resets the state to idle. Any read in progress ends, and the next
            // read has to start from the beginning.
            ProductRef.cmd_status = CMD_STATUS.IDEL;
        }
    }

    /**
     * Adapter for the humidity page. It lists only rows where both getMatTH() and getMatHumidity()
     * are present, in the order they had in resultData.
     */
    static class ListAdapterHumidity extends BaseAdapter {

        private LayoutInflater mInflater;
        private Vector<DataBank> data;
        private Context context;

        public ListAdapterHumidity(Context context, Vector<DataBank> data) {

            mInflater = LayoutInflater.from(context);
            this.context = context;
            Vector<DataBank> v = new Vector<>();
            for (DataBank d : data) {
                // Rows with VALUE_NULL in either field are left out, so the rows below can be
                // formatted without checking for the marker.
                if ((d.getMatTH() != VALUE_NULL) && (d.getMatHumidity() != VALUE_NULL)) {
                    v.add(d);
                }
            }
            this.data = v;
        }

        // getCount 與下方用來取得筆數 getView已經改寫，也可以說是視為for迴圈，data.size()為container的數量
        public int getCount() {
            return data.size();
        }

        // getItem用來取得真正的container
        public Object getItem(int position) {
            return data.get(position);
        }

        // getItemId用來取得位置
        public long getItemId(int position) {
            return position;
        }

        // 真正DATA的容器
        private class ViewHolder {
            /**
             * Holds the looked-up views and both background drawables. Recycled rows reuse them
             * instead of searching the layout again.
             */
            Drawable dr1,dr2;
            LinearLayout background;
            ImageView dataImage;
            TextView dataDate, dataSysotonic, dataDiastonic, dataTemperature, dataIpd, dataTime;
        }

        // getView會一直取得值，取得值後變更畫面
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // 取得目前data的container
            DataBank dbc = data.get(position);
            // 若為新的view
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_mat, null);
                holder.dataSysotonic = convertView.findViewById(R.id.textViewSys);
                holder.dataDiastonic = convertView.findViewById(R.id.textViewDia);
                holder.dataTemperature = convertView.findViewById(R.id.textViewTemp);
                holder.dataIpd = convertView.findViewById(R.id.textViewIpd);
                holder.dataImage = convertView.findViewById(R.id.imageViewWho);
                holder.dataDate = convertView.findViewById(R.id.textViewDate);
                holder.dataTime = convertView.findViewById(R.id.textViewTime);
                holder.background = convertView.findViewById(R.id.itemList);
                // Both backgrounds are loaded once for each new row view, and reused rows keep
                // them.
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

                // The one shared parameter object gives the two visible columns equal weight 2 and
                // fills the row. The columns that are hidden take up no space.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 2);
                holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
                holder.dataSysotonic.setLayoutParams(params);
                holder.dataDiastonic.setVisibility(View.GONE);
                holder.dataTemperature.setTextSize(ProductRef.listTeatSize);
                holder.dataTemperature.setLayoutParams(params);
                holder.dataIpd.setVisibility(View.GONE);
                holder.dataImage.setVisibility(View.GONE);
                holder.dataDate.setTextSize((float)((double)ProductRef.litTitleSize * 0.8));
                holder.dataTime.setTextSize((float)((double)ProductRef.litTitleSize * 0.8));

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // With is_mmHg and Scale the value is shown in tenths, for example 253 as "25.3".
            // Without Scale, integer steps come first: 253 * 9 / 5 = 455, plus 320 gives 775,
            // shown as "77.5".
            if (ProductRef.is_mmHg) {
                if (ProductRef.Scale) {
                    holder.dataSysotonic.setText(String.format("%4.1f", ((double) (dbc.getMatTH()) / 10)));
                } else {
                    holder.dataSysotonic.setText(String.format("%4.1f", ((double) ((dbc.getMatTH()) * 9 / 5 + 320) / 10)));
                }
            } else {
                // Otherwise the value is divided by 7.5, for example 150 gives "20.0".
                holder.dataSysotonic.setText(String.format("%3.1f", (float) ((double) dbc.getMatTH() / 7.5)));
            }
            // The humidity value is shown in tenths with a percent sign, for example 455 as
            // "45.5%". The %s format prints the double as it is, not rounded to one digit.
            holder.dataTemperature.setText(String.format("%s%s", ((double) (dbc.getMatHumidity()) / 10), "%"));
            holder.dataDate.setText(dbc.getDate());
            holder.dataTime.setText(dbc.getTime());

            // Even positions use the first background and odd positions the second, so the rows
            // alternate.
            if (position % 2 == 0) {
                holder.background.setBackgroundDrawable(holder.dr1);
            } else {
                holder.background.setBackgroundDrawable(holder.dr2);
            }


            return convertView;
        }
    }


    /**
     * Adapter for the temperature page. It shows all four values of every row of the day, together
     * with a status image.
     */
    static class ListAdapterTemperature extends BaseAdapter {

        private LayoutInflater mInflater;
        private Vector<DataBank> data;
        private Context context;

        public ListAdapterTemperature(Context context, Vector<DataBank> data) {
            mInflater = LayoutInflater.from(context);
            // The caller's vector is kept as it is, not copied, so this list shows exactly the
            // rows initData loaded.
            this.data = data;
            this.context = context;
        }

        // getCount 與下方用來取得筆數 getView已經改寫，也可以說是視為for迴圈，data.size()為container的數量
        public int getCount() {
            return data.size();
        }

        // getItem用來取得真正的container
        public Object getItem(int position) {
            return data.get(position);
        }

        // getItemId用來取得位置
        public long getItemId(int position) {
            return position;
        }

        // 真正DATA的容器
        private class ViewHolder {
            Drawable dr1,dr2;
            LinearLayout background;
            ImageView dataImage;
            TextView dataDate, dataSysotonic, dataDiastonic, dataTemperature, dataIpd, dataTime;
        }

        // getView會一直取得值，取得值後變更畫面
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // 取得目前data的container
            DataBank dbc = data.get(position);
            // 若為新的view
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_mat, null);
                holder.dataSysotonic = convertView.findViewById(R.id.textViewSys);
                holder.dataDiastonic = convertView.findViewById(R.id.textViewDia);
                holder.dataTemperature = convertView.findViewById(R.id.textViewTemp);
                holder.dataIpd = convertView.findViewById(R.id.textViewIpd);
                holder.dataImage = convertView.findViewById(R.id.imageViewWho);
                holder.dataDate = convertView.findViewById(R.id.textViewDate);
                holder.dataTime = convertView.findViewById(R.id.textViewTime);
                holder.background = convertView.findViewById(R.id.itemList);
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

                // Unlike the humidity adapter, all four value columns and the image stay visible
                // at their layout sizes.
                holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
                holder.dataDiastonic.setTextSize(ProductRef.listTeatSize);
                holder.dataTemperature.setTextSize(ProductRef.listTeatSize);
                holder.dataIpd.setTextSize(ProductRef.listTeatSize);

                holder.dataDate.setTextSize((float)((double)ProductRef.litTitleSize * 0.8));
                holder.dataTime.setTextSize((float)((double)ProductRef.litTitleSize * 0.8));

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // The same three formats as the humidity adapter are applied to each of the four
            // values, for example a systonic of 1200 shown as "120.0" with is_mmHg and Scale set.
            if (ProductRef.is_mmHg) {
                if (ProductRef.Scale) {
                    holder.dataSysotonic.setText(String.format("%4.1f", ((double) (dbc.getSystonic()) / 10)));
                    holder.dataDiastonic.setText(String.format("%4.1f", ((double) (dbc.getDiastonic()) / 10)));
                    holder.dataTemperature.setText(String.format("%4.1f", ((double) (dbc.getTemp()) / 10)));
                    holder.dataIpd.setText(String.format("%4.1f", ((double)(dbc.getIpd()) / 10)));
                } else {
                    holder.dataSysotonic.setText(String.format("%4.1f", ((double) ((dbc.getSystonic()) * 9 / 5 + 320) / 10)));
                    holder.dataDiastonic.setText(String.format("%4.1f", ((double) ((dbc.getDiastonic()) * 9 / 5 + 320) / 10)));
                    holder.dataTemperature.setText(String.format("%4.1f", ((double) ((dbc.getTemp()) * 9 / 5 + 320) / 10)));
                    holder.dataIpd.setText(String.format("%4.1f", ((double) ((dbc.getIpd()) * 9 / 5 + 320) / 10)));
                }
            } else {
                holder.dataSysotonic.setText(String.format("%3.1f", (float) ((double) dbc.getSystonic() / 7.5)));
                holder.dataDiastonic.setText(String.format("%3.1f", (float) ((double) dbc.getDiastonic() / 7.5)));
                holder.dataTemperature.setText(String.format("%3.1f", (float) ((double) dbc.getTemp() / 7.5)));
                holder.dataIpd.setText(String.format("%3.1f", (float) ((double) dbc.getIpd() / 7.5)));
            }
            // A heart rate of 0 gives the green image, and any other value gives the red one.
            if (dbc.getHeartrate() == 0) {
                holder.dataImage.setImageResource(R.drawable.view_list_green);
            } else {
                holder.dataImage.setImageResource(R.drawable.view_list_red);
            }
            holder.dataDate.setText(dbc.getDate());
            holder.dataTime.setText(dbc.getTime());

            // The background is set again on every call, so a reused row always matches its
            // current position.
            if (position % 2 == 0) {
                holder.background.setBackgroundDrawable(holder.dr1);
            } else {
                holder.background.setBackgroundDrawable(holder.dr2);
            }
            return convertView;
        }
    }

}
