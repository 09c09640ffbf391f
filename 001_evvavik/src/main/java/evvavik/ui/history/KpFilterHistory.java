/*
 * Reads blood-pressure history records for the logged-in user from a local database and shows them
 * in a list, and drives a state machine that downloads stored records from a connected device.
 * initData queries the records between the start and end calendars, fills the list adapter and
 * builds a text summary used as the e-mail message. On the device side, busIdelFunction sends the
 * command that matches the current ProductRef.cmd_status whenever the bus is idle.
 * dataEncoderFunction collects reply fields into static variables, checks them against a checksum
 * and moves cmd_status to the next step. The two methods take turns through one shared cmd_status,
 * so each reply must arrive before the next command is chosen.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.text.format.DateUtils;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Vector;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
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
 * History page for one device family; its device fields are static, so every instance shares the
 * same download progress.
 */
public class KpFilterHistory extends HistoryPage{

	private final static String TAG = "KP_History";
	public KpFilterHistory(ListActivity context) {
		super(context);
	}
	
	public String Massage = "SYS   \tDIA   \tPulse   \tIPD(Y/N)     \tDate         \tTime \n";
	/**
	 * Appended after the records when the e-mail text is built in initData.
	 */
	public String endMassage = "\nEvvaVik wish you good health!!";

	/**
	 * Set from outside this class; when true, the next memory-read step cancels and re-shows the
	 * read dialog, then clears the flag.
	 */
	public static boolean isResume= false;
	/**
	 * Current user id reported by the device; it is the first entry of the read list and the
	 * target of the final GET_ID command.
	 */
	private static int cur_id = 0;
	/**
	 * Last user id seen in READ_CUR_USER_ID; it starts at 10 and goes back to 10 each time the
	 * device-info request is sent.
	 */
	private static int check_id = 10;
	/**
	 * Counts consecutive records whose checksum passes but whose date fields are out of range.
	 */
	private static int mem_reRead_times = 0;
	
	private String smsString = null;

	/**
	 * Reply fields kept between messages; a CHECKSUM message validates whatever these hold at that
	 * moment, so the field messages must arrive first.
	 */
	private static int uid,pid,point,time_update;
	private static int month,day,hour,min;
	private static int checkSum;
	/**
	 * Keeps the multi-user read list from being rebuilt on later sum replies within one download.
	 */
	private static boolean setReadArray = false;
	
	/**
	 * Rebuilds the whole list from the database on each call, and resets the shared data count and
	 * summary text before filling them again.
	 */
	@Override
	public void initData() {
		// Each user id has its own database file, so a different logged-in user sees different
		// history.
		String DB_NAME = "result_data_db_" + SharedPrefsUtil.getValue(context, "userid", 0);
		DBConnection dbConn = new DBConnection(context, DB_NAME);
		db = dbConn.getReadableDatabase();

		Date dtStart = ProductRef.startCalendar.getTime();
		Date dtEnd = ProductRef.endCalendar.getTime();
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		System.out.println("Start "+formatter.format(dtStart) + " dtEnd " + formatter.format(dtEnd));
		// The dates are compared as text in "yyyy-MM-dd HH:mm" form, and BETWEEN includes both
		// ends of the range.
		String query1 = "mydatetime" + " BETWEEN '" + formatter.format(dtStart) + "' AND '" + formatter.format(dtEnd)+"'";
		// Newest first, with id breaking ties between records that share the same minute.
		Cursor cur = db.query("resultdata", null, query1, null, null, null, "mydatetime DESC , id DESC");
		
		DataBank dataBank;
		resultData = new Vector<DataBank>();  
        
		// Index order is id, systolic, diastolic, heart rate, ipd flags, temperature and the
		// haveTemperature column, and it is passed in that order to DataBank.
		int[] dataInt= new int[7];
		String[] dataStr= new String[2];
		
		// Reset before the loop so that an empty result leaves a count of zero and an empty
		// summary.
		DialogSwitch.dataCount = 0;
		setDataStr("");
		
        while (cur.moveToNext()) {        	
            dataStr[0] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
            dataStr[1] = DBConnection.getDateTimeFormat(cur.getString(cur.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
            dataInt[0] = cur.getInt(cur.getColumnIndex("id"));
            dataInt[1] = cur.getInt(cur.getColumnIndex("systonic"));
            dataInt[2] = cur.getInt(cur.getColumnIndex("diastonic"));
            dataInt[3] = cur.getInt(cur.getColumnIndex("heartrate"));
            dataInt[4] = cur.getInt(cur.getColumnIndex("ipd"));
            dataInt[5] = cur.getInt(cur.getColumnIndex("temperature"));
            dataInt[6] = cur.getInt(cur.getColumnIndex("haveTemperature"));

            // These shared fields are overwritten for each row, so after the loop they hold the
            // last row read, which is the oldest in the range.
            ProductRef.Systolic = dataInt[1];
            ProductRef.Diastolic = dataInt[2];
            ProductRef.Pulse = dataInt[3];
            ProductRef.IPD =  (dataInt[4] & 0x01) == 1;
            ProductRef.temperatureF = dataInt[5];
            // The temperature line is chosen only when the stored value is above 38; the
            // haveTemperature column is kept in DataBank but is not used here.
            ProductRef.haveTemp = ProductRef.temperatureF > 38; 

            String resultString = ProductRef.IPD ? "Y" : "N";
            dataBank = new DataBank(dataStr, dataInt, DataBank.TYPE.DEFAULT);
            resultData.add(dataBank);
            
            // With Scale set, the temperature is printed after TempF2C converts it, otherwise the
            // stored value is printed; rows with no temperature leave that line out.
            if(ProductRef.haveTemp){
            	if(ProductRef.Scale){
                    Formatter temmp = new Formatter();
                    temmp.format("[SYS %3d mmHg] \n"
                            	+ " [DIA %3d mmHg] \n"
                            	+ " [Pulse %3d /min] \n"
                            	+ " [Ambient temperature %3d \n"
                            	+ " [IPD %s] \n"
                            	+ " [date %s] \n"
                            	+ " [time %s] \n"
                            	+ " ------------------ \n"
                            	, ProductRef.Systolic
                            	, ProductRef.Diastolic
                            	, ProductRef.Pulse
                            	, KpFunc.TempF2C(ProductRef.temperatureF)
                            	, resultString
                            	, dataStr[0]
                            	, dataStr[1]);
                    setDataStr(getDataStr() + temmp.toString());
                    temmp.close();
            	}
            	else{
                    Formatter temmp = new Formatter();
                    temmp.format("[SYS %3d mmHg] \n"
                            + " [DIA %3d mmHg] \n"
                            + " [Pulse %3d /min] \n"
                            + " [Ambient temperature %3d  \n"
                            + " [IPD %s] \n"
                            + " [date %s] \n"
                            + " [time %s] \n"
                            + " ------------------ \n"
                            , ProductRef.Systolic
                            , ProductRef.Diastolic
                            , ProductRef.Pulse
                            , ProductRef.temperatureF
                            , resultString
                            , dataStr[0]
                            , dataStr[1]);
                    setDataStr(getDataStr() + temmp.toString());
                    temmp.close();
            	}      		
            }
            else{
                Formatter temmp = new Formatter();
                temmp.format("[SYS %3d mmHg] \n"
                        + " [DIA %3d mmHg] \n"
                        + " [Pulse %3d /min] \n"
                        + " [IPD %s] \n"
                        + " [date %s] \n"
                        + " [time %s] \n"
                        + " ------------------ \n"
                        , ProductRef.Systolic
                        , ProductRef.Diastolic
                        , ProductRef.Pulse
                        , resultString
                        , dataStr[0]
                        , dataStr[1]);
                setDataStr(getDataStr() + temmp.toString());
                temmp.close();
            }
        }

        cur.close();
        db.close();
        // The e-mail body is the user name, then the summary of every row, then the closing line.
        ProductRef.email_message = ProductRef.userName + "\n" + getDataStr() + endMassage;
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
		// The count comes from the adapter, so it matches the number of rows queried.
		DialogSwitch.dataCount = ProductRef.resultDataAdpter.getCount();
		System.out.println("12 ProductRef.showFilterResult "+ ProductRef.showFilterResult);
		// Shows the NO_DATA popup when the showFilterResult flag is set, whatever the row count.
		if(ProductRef.showFilterResult){
			DialogSwitch.info((EvvaVikActivity)context, POP.NO_DATA.ordinal());
        }
	}

	/**
	 * Copies the tapped record into the shared result fields, switches to the result screen and
	 * asks the activity to speak the past result.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DataBank dataBank = (DataBank) ProductRef.resultDataAdpter.getItem(position);

		ProductRef.RESULT_ID = dataBank.getId();
		ProductRef.Systolic = dataBank.getSystonic();
		ProductRef.Diastolic = dataBank.getDiastonic();
		ProductRef.Pulse = dataBank.getHeartrate();
		ProductRef.INFO = dataBank.getIpd();
		// Only bit 0 of the stored flags marks IPD; INFO keeps the full value, so the SMS and
		// e-mail bits stay available.
		ProductRef.IPD =  (dataBank.getIpd() & 0x01) == 1;
		ProductRef.resultDate = dataBank.getDate();
		ProductRef.resultTime = dataBank.getTime();
		
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		
		try {
			((EvvaVikActivity)context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Boolean in obj tells whether the device is plugged in: plugged in starts a link check,
	 * unplugged resets the state, clears the device id and closes any dialog.
	 */
	@Override
	public void handsetDetectFunction(Messenger mainService,Message newObject) {
		boolean handsetInOut = ((Boolean)newObject.obj).booleanValue();
		if(handsetInOut){
			ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
		}
		else{
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			ProductRef.curPID = PID.NULL;
			try{
				// A failure while closing the dialog is ignored so that the reset still completes.
				MyDialog.cancel();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * arg1 selects the reply type by DTYPE ordinal and arg2 carries its value; most types just
	 * store the value, while DATA, DATA_0 and CHECKSUM advance cmd_status.
	 */
	@Override
	public void dataEncoderFunction(Messenger mainService,Message newObject) throws RemoteException {
		// DATA_0 with value 0 during a link check marks the device as present and leaves the state
		// idle.
		switch(DTYPE.values()[newObject.arg1]){
		case DATA_0:
			switch (ProductRef.cmd_status) {
			case CHECK_LINK:
				if(newObject.arg2 == 0){
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					ProductRef.curPID = PID.KP;
				}
				break;
			}
			break;
		case DATA:
			switch (ProductRef.cmd_status) {
			case SET_READ_USER_DATA_ID:
				ProductRef.cmd_status = CMD_STATUS.GET_READ_USER_DATA_SUM;
				break;
			case READ_CUR_USER_ID:
				// Either branch ends in READ_DEVICE_INFO; check_id only records the id so that a
				// repeat can be compared.
				cur_id = newObject.arg2;
				ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
					if(check_id == cur_id){
						ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
					}
					else{
						check_id = cur_id;
					}
				break;
			case READ_MEM_SKIP:
				ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
				break;
			}
			break;
		case DATA_1:
			uid = newObject.arg2;
			break;
		case DATA_2:
			point = newObject.arg2;
			break;
		case DATA_3:
			pid = newObject.arg2;
			break;
		case MIN:
			min = newObject.arg2;
			break;
		case HOUR:
			hour = newObject.arg2;
			break;
		case DAY:
			day = newObject.arg2;
			break;
		case MONTH:
			month = newObject.arg2;
			break;
		case ERROR:
			time_update = newObject.arg2;
			break;
		case CHECKSUM:
			switch (ProductRef.cmd_status) {
			case READ_MEM_STEP:
				// Record reads add the four date fields to the sum; other replies sum only the
				// four value fields.
				checkSum = uid + pid + point + time_update + hour + month + day + min;
				break;
			default:
				checkSum = uid + pid + point + time_update;
				break;
			}
			// Two's-complement byte checksum: if uid=120, pid=70, point=80 and time_update=0, the
			// sum is 270, the low byte is 14 and 0x100-14 gives 242; a low byte of 0 gives 256,
			// which masks back to 0.
			checkSum &= 0xFF;
			checkSum = 0x100 - checkSum;
			checkSum &= 0xFF;
			if(checkSum == newObject.arg2){
				switch (ProductRef.cmd_status) {
				case READ_MEM_STEP:

					// A record with an impossible month, day, hour or minute is read again, and
					// after three such results in a row it is skipped: the counter goes 1, 2, 3,
					// and at 3 the remaining count drops and the counter resets.
					if(month == 0 || month > 12 || day == 0 || day > 31 || hour > 23 || min >59){
						mem_reRead_times++;
						if(mem_reRead_times > 2){
							KpRef.bmpDataTatalData--;
							mem_reRead_times = 0;
						}
					}
					else{

						// The seconds come from the current time, and the year is the current one,
						// or the previous one when the date would lie more than a day ahead. Only the
						// month, day, hour and minute come from the device, and the device month
						// is 1-based while Date months are 0-based.
						Date mydate = new Date();
						
						// In a record reply uid holds systolic, point holds diastolic and pid
						// holds pulse.
						ProductRef.Systolic = uid;
						ProductRef.Diastolic = point;
						ProductRef.Pulse = pid;
						// Any flag value other than 0x24 marks IPD.
						ProductRef.IPD = (time_update == 0x24) ? false : true;
						// Setting day 1 before the month stops a day that is too large for the new
						// month from rolling the date over; with today being the 31st, setting
						// February first would move into March.
						mydate.setDate(1);
						mydate.setMonth(month-1);
						mydate.setDate(day);
						mydate.setHours(hour);
						mydate.setMinutes(min);
						if (mydate.getTime() > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
							mydate.setYear(mydate.getYear() - 1);
						
						// The record is passed to SaveResult together with the date built above,
						// and the remaining count drops by one to step to the next record.
						SaveResult sr = new SaveResult(context);
						sr.withDate(mydate); 
						KpRef.bmpDataTatalData--;
						mem_reRead_times = 0;
					}
					
					break;
				case READ_DEVICE_INFO:
					// Starts a single-user read of the current user and clears the list flags so
					// the sum reply can rebuild the list.
					KpRef.beReadID = new int[1];
					KpRef.beReadID[0] = cur_id;
					KpRef.max_user = 0;
					setReadArray = false;
					KpRef.be_read_user = 0;
					ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
					break;
				case GET_READ_USER_DATA_SUM:
					// In the sum reply uid carries the number of users and point carries the
					// number of stored records.
					KpRef.max_user = uid;
					if(KpRef.SelectMode == 1){
						if(!setReadArray){
							if(KpRef.max_user > 0){
								KpRef.beReadID = new int[KpRef.max_user];
								KpRef.beReadID[0] = cur_id;
								int j = 0;
								// The current user goes first and the other ids follow in order;
								// with 3 users and cur_id 1 the list becomes [1, 0, 2].
								for(int i = 0; i < KpRef.beReadID.length;i++){
			        				if(cur_id != i){
			        					KpRef.beReadID[++j] = i;
			        				}
								}
							}
							else{
								KpRef.beReadID = new int[1];
								KpRef.beReadID[0] = cur_id;
							}
							setReadArray = true;
						}						
					}
					// The remaining count and the total start equal; their difference is the index
					// of the next record to request.
					KpRef.bmpDataTatalData = point;
					KpRef.maxDataSize = point;
					MyDialog.cancel();
					
					DialogSwitch.info((EvvaVikActivity)context, POP.MEM_READ.ordinal());

					// Before record reading starts, the service is told the audio idle time with a
					// value of 0, and the read dialog is shown.
					mainService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0, 0));
					ProductRef.cmd_status = CMD_STATUS.READ_MEM_STEP;
					break;
				}
			}
			break;
		}
	}

	/**
	 * The Boolean in obj tells whether the bus is idle; busy resets the state to idle. With no
	 * device id the work goes to KpFunc, otherwise a nonzero arg1 sends the command for the
	 * current state and a zero arg1 runs the memory-read loop.
	 */
	@Override
	public void busIdelFunction(Messenger mainService,Message newObject) throws RemoteException {
		if(((Boolean)newObject.obj).booleanValue()){
			if(ProductRef.curPID == PID.NULL){
				KpFunc.busIdelFunction(context, mainService, newObject);
			}
			else{
				if(newObject.arg1 != 0){
					switch (ProductRef.cmd_status) {
					case CHECK_LINK:
						break;
					case READ_CUR_USER_ID:
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.CUR_USER.ordinal(), 2));
						break;
					case SET_READ_USER_DATA_ID:
						// be_read_user picks which entry of the read list is asked for next.
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 2, KpRef.beReadID[KpRef.be_read_user]));		
						break;
					case GET_READ_USER_DATA_SUM:
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 2, KpRef.beReadID[KpRef.be_read_user]));
						break;
					case READ_MEM_SKIP:
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 2, cur_id));
						break;
					case START_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.READ_CUR_USER_ID;
						break;
					case STOP_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
					case READ_DEVICE_INFO:
						// Asks for the current user's data with mode 3, and check_id goes back to
						// 10.
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 3, cur_id));
						check_id = 10;
						break;
					case SET_DEVICE_STOP:
						mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.STOP.ordinal(), 4));
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
					case START_BPM:
						// One specific user id and name pair gets the VALIDATION command instead
						// of START; either way the state moves to receiving data on the measure
						// screen.
						if(ProductRef.userId == 8 && ProductRef.userName.equals("wecareallyoucare")){
							mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.VALIDATION.ordinal(), 4));
						}
						else{
							mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.START.ordinal(), 4));
						}
						ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
						WaveMoveTask.waveLoop = true;
						ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
						ProductRef.noDataTime = 0;
						break;
					default:
						break;
					}
				}
				else{
					switch (ProductRef.cmd_status) {
					case READ_MEM_STEP:
						// Requests the next record by index; with a total of 10 and 10 remaining,
						// index 0 is requested first, and the progress is updated after each
						// request.
						if(newObject.arg1 == 0 && (KpRef.bmpDataTatalData > 0)){
							mainService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 1, 0));
							mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.MEM_READ.ordinal(), 1, KpRef.maxDataSize-KpRef.bmpDataTatalData));
							if(isResume){
								MyDialog.cancel();
								DialogSwitch.info((EvvaVikActivity)context, POP.MEM_READ.ordinal());		
								isResume = false;
							}
							DialogSwitch.updateProgress();
						}
						else if(KpRef.bmpDataTatalData == 0){				
	        				// When a user's records are done, the state moves on to the next id in
	        				// the read list.
	        				KpRef.be_read_user++;
			        		if(KpRef.beReadID.length == KpRef.be_read_user){		        				
			        			ProductRef.refashScreen = true;
			        			MyDialog.cancel();
			        			ProductRef.cmd_status = CMD_STATUS.IDEL;
			        			// After the last user, the screen is marked for refresh, the
			        			// dialog closes and the device is switched back to the first id in
			        			// the list, which is the current user.
			        			mainService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 4, KpRef.beReadID[0]));	
							}
			        		else{
			  					ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
			        		}
						}
						break;
					default:
						break;
					}
				}
			}
		}
		else{
			// A busy bus cancels any step in progress.
			ProductRef.cmd_status = CMD_STATUS.IDEL;
		}
	}

	/**
	 * Shows the number of the record being read out of the total; with a total of 10 and 3
	 * remaining it shows 8/10.
	 */
	public void updateProgress(){		
		// The guard holds only while at least one record remains, so the display never goes past
		// the total.
		if(KpRef.maxDataSize >= (KpRef.maxDataSize-KpRef.bmpDataTatalData+1)){
			MyDialog.percentText.setText((KpRef.maxDataSize-KpRef.bmpDataTatalData+1) + "/" + KpRef.maxDataSize);
			MyDialog.percentBar.setProgress(KpRef.maxDataSize-KpRef.bmpDataTatalData+1);
		}
	}

	/**
	 * Adapts the DataBank list to rows of list_item_kp, reusing row views through a ViewHolder
	 * stored as the view's tag.
	 */
	static class ListAdapter extends BaseAdapter {
		/**
		 * Indexed by getWHODisplay, so that value must be between 0 and 6.
		 */
		private static final int[] who_leavel = { 	R.drawable.view_list_leavel_1,
													R.drawable.view_list_leavel_2,
													R.drawable.view_list_leavel_1,
													R.drawable.view_list_leavel_3,
													R.drawable.view_list_leavel_4,
													R.drawable.view_list_leavel_5,
													R.drawable.view_list_leavel_6,};
		private LayoutInflater mInflater;
		private Vector<DataBank> data;
		private Context context;
	
		public ListAdapter(Context context, Vector<DataBank> resultData) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			data = resultData;
			this.context = context;

		}
	
		/**
		 * The number of items in the list is determined by the number of records
		 * in our vector.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return data.size();
		}
	
		/**
		 * Returns the record shown at the given row.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
	
			DataBank dataBank = data.get(position);
			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it. We only inflate a new View when the
			// convertViewis null.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_kp, null);
				holder.dataWho = (ImageView) convertView.findViewById(R.id.imageViewWho);
				holder.dataIPD = (ImageView) convertView.findViewById(R.id.imageViewIPD);
				holder.dataTemp = (TextView) convertView.findViewById(R.id.textViewScale);
				holder.dataTemp.setTextSize(ProductRef.listTeatSize);
				holder.dataSMS = (ImageView) convertView.findViewById(R.id.imageViewSMS);
				holder.dataEMAIL = (ImageView) convertView.findViewById(R.id.imageViewEMAIL);
	
				holder.dataSysotonic =  (TextView) convertView.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView.findViewById(R.id.textViewDia);
				holder.dataHeartrate =  (TextView) convertView.findViewById(R.id.textViewPulse);
				
				holder.dataDate =  (TextView) convertView.findViewById(R.id.textViewDate);
				holder.dataTime =  (TextView) convertView.findViewById(R.id.textViewTime);
				
				holder.background = (LinearLayout) convertView.findViewById(R.id.itemList);
		         
		        // load background image from resources
		        holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
		        holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
		        
		        holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
		        holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
		        holder.dataHeartrate.setTextSize(ProductRef.listTeatSize);
		        
		        holder.dataDate.setTextSize((float) (ProductRef.litTitleSize*0.8));
		        holder.dataTime.setTextSize((float) (ProductRef.litTitleSize*0.8));
				
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Both strings are built on every call, and only one is shown, chosen by Scale, when
			// the record has a temperature.
			String fT = String.format("%d", dataBank.getTemp());
			String fC = String.format("%d", KpFunc.TempF2C(dataBank.getTemp()));
			if(dataBank.getHaveTempBoolean()){
				if(ProductRef.Scale){
					holder.dataTemp.setText(fC);
				}
				else{
					holder.dataTemp.setText(fT);
				}	
			}
			else{
				holder.dataTemp.setText("");
			}
			
			// When is_mmHg is off, both pressures are divided by 7.5 and shown with one decimal
			// place.
			if(ProductRef.is_mmHg){
				holder.dataSysotonic.setText("" + dataBank.getSystonic());
				holder.dataDiasotonic.setText("" + dataBank.getDiastonic());
			}
			else{
				holder.dataSysotonic.setText(String.format("%3.1f", dataBank.getSystonic()/7.5f)); 	
				holder.dataDiasotonic.setText(String.format("%3.1f", dataBank.getDiastonic()/7.5f)); 
			}
			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			
			holder.dataHeartrate.setText("" + dataBank.getHeartrate()); 
			holder.dataHeartrate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			
			holder.dataDate.setText(dataBank.getDate());
			holder.dataTemp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
			
			// Bit 2 of the flags shows the SMS icon and bit 1 the e-mail icon; INVISIBLE keeps
			// their space in the row.
			if((dataBank.getIpd()&0x04)==0x04){
				holder.dataSMS.setVisibility(View.VISIBLE);
			}
			else{
				holder.dataSMS.setVisibility(View.INVISIBLE);
			}
			
			if((dataBank.getIpd()&0x02)==0x02){
				holder.dataEMAIL.setVisibility(View.VISIBLE);;
			}
			else{
				holder.dataEMAIL.setVisibility(View.INVISIBLE);
			}
			
			holder.dataTime.setText(dataBank.getTime());
	
			// Even and odd rows alternate between the two cached backgrounds.
			if (position % 2 == 0){
				holder.background.setBackgroundDrawable(holder.dr1);
			}
	         else{
	            holder.background.setBackgroundDrawable(holder.dr2);
		    }
			holder.dataWho.setImageResource(who_leavel[dataBank.getWHODisplay()]);
			if(((dataBank.getIpd()) & 0x01) == 0x01){				
				holder.dataIPD.setImageResource(R.drawable.view_list_ipd);
			}				
			else{				
				holder.dataIPD.setImageResource(R.drawable.view_list_ipd_empty);
			}
			
			return convertView;
		}
	
		private class ViewHolder {
			TextView dataSysotonic, dataDiasotonic, dataHeartrate, dataDate, dataTime, dataTemp;
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
			ImageView dataWho, dataIPD, dataSMS, dataEMAIL;
		}
	}
}
