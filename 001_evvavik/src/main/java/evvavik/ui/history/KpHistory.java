/*
 * Shows the stored measurement results for the current user as a list, newest first, and drives a
 * step-by-step memory download from a connected KP device. initData loads the user's result
 * database into both the list adapter and the static arrays in SharedPrefsUtil. Tapping a row
 * copies it into ProductRef and switches to the result screen. The download is a state machine on
 * ProductRef.cmd_status: busIdelFunction sends the command for the current status when the bus
 * reports idle, and dataEncoderFunction collects reply fields, verifies them at the CHECKSUM
 * message and advances the status. Records are fetched one MEM_READ at a time, counted down in
 * KpRef.bmpDataTatalData, for each user ID in KpRef.beReadID.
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

import java.util.Date;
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

public class KpHistory extends HistoryPage{
	private static final String TAG = "KP_History";
	/**
	 * Fields of the reply being assembled. Each DTYPE message fills one of them, and the CHECKSUM
	 * message checks and uses them together, so they must persist between calls. check_id starts
	 * at 10 and is set back to 10 each time the device info request is sent.
	 */
	private static int day, month, hour, min, pid, uid, point, time_update,
			checkSum, cur_id, check_id = 10, mem_reRead_times;
	/**
	 * Set once the list of user IDs to read has been built, so later record-count replies in the
	 * same download don't rebuild it. The READ_DEVICE_INFO step clears it.
	 */
	private static boolean setReadArray;
	/**
	 * When true, the next memory read step reopens the progress dialog before updating it, then
	 * clears the flag.
	 */
	public static boolean isResume;
	public KpHistory(ListActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		
		// Each user has a separate database, named with the userid preference, which defaults to
		// 0.
		db = new DBConnection(context, "result_data_db_"+SharedPrefsUtil.getValue(context, "userid", 0)).getReadableDatabase();
		// Newest first; rows sharing a mydatetime are ordered by descending id.
		Cursor cursor = db.query("resultdata", null, null, null, null, null,
				"mydatetime DESC , id DESC");

		// The arrays are sized to the row count, so dbCount always indexes them in range. Index i
		// of every array and of resultData refers to the same result.
		SharedPrefsUtil.TIME = new String[cursor.getCount()];
		SharedPrefsUtil.SYS = new int[cursor.getCount()];
		SharedPrefsUtil.DIA = new int[cursor.getCount()];
		SharedPrefsUtil.Pulse = new int[cursor.getCount()];
		SharedPrefsUtil.IPD = new int[cursor.getCount()];

		resultData = new Vector<DataBank>();
		// Reused for every row. intbuf holds id, systolic, diastolic, heart rate, ipd flags,
		// temperature and haveTemperature, in that order.
		int[] intbuf = new int[7];
		String[] strbuf = new String[2];
		int dbCount = 0;
		SharedPrefsUtil.HISTORYCOUNT = 0;
		while (cursor.moveToNext()) {
			
			strbuf[0] = DBConnection.getDateTimeFormat(
					cursor.getString(cursor.getColumnIndex("mydatetime")),
					ProductRef.DATE_FORMAT);
			strbuf[1] = DBConnection.getDateTimeFormat(
					cursor.getString(cursor.getColumnIndex("mydatetime")),
					ProductRef.TIME_FORMAT);
			intbuf[0] = cursor.getInt(cursor.getColumnIndex("id"));
			intbuf[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
			intbuf[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
			intbuf[3] = cursor.getInt(cursor.getColumnIndex("heartrate"));
			intbuf[4] = cursor.getInt(cursor.getColumnIndex("ipd"));
			intbuf[5] = cursor.getInt(cursor.getColumnIndex("temperature"));
			intbuf[6] = cursor.getInt(cursor.getColumnIndex("haveTemperature"));
			SharedPrefsUtil.TIME[dbCount] = new String(strbuf[0] + " "+ strbuf[1]);
			
			SharedPrefsUtil.SYS[dbCount] = intbuf[1];
			SharedPrefsUtil.DIA[dbCount] = intbuf[2];
			SharedPrefsUtil.Pulse[dbCount] = intbuf[3];
			SharedPrefsUtil.IPD[dbCount] = intbuf[4];
			dbCount++;
			// HISTORYCOUNT is set to 0 before the loop, so with no rows it stays 0.
			SharedPrefsUtil.HISTORYCOUNT = dbCount;
			resultData.add(new DataBank(strbuf, intbuf, DataBank.TYPE.DEFAULT));
		}
		cursor.close();
		db.close();
		// The adapter is kept in ProductRef so that onListItemClick reads rows through the same
		// object.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Copies the chosen row into ProductRef, where the result screen chosen below finds it.
		DataBank t = (DataBank) ProductRef.resultDataAdpter.getItem(position);
		ProductRef.RESULT_ID = t.getId();
		ProductRef.Systolic = t.getSystonic();
		ProductRef.Diastolic = t.getDiastonic();
		ProductRef.Pulse = t.getHeartrate();
		// INFO keeps the whole flag word. Bit 0 is the IPD flag, and getView reads bits 1 and 2
		// for the email and SMS icons.
		ProductRef.INFO = t.getIpd();
		ProductRef.IPD = ((t.getIpd() & 0x01) == 0x01); /* 1:IPD */
		ProductRef.resultDate = t.getDate();
		ProductRef.resultTime = t.getTime();
		
		ProductRef.temperatureF = t.getTemp();
		ProductRef.haveTemp = t.getHaveTempBoolean();
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);
		
		// Announces the result by voice. A RemoteException is only printed, so the screen change
		// still stands.
		try {
			((EvvaVikActivity) context).resultSpeaker(STATUS.VOICE_RESULT_AGO);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handsetDetectFunction(Messenger operate, Message msg_in) {
		// msg_in.obj carries a Boolean. True starts a link check; false clears the device state
		// and closes any dialog, ignoring any exception from closing it.
		if ((Boolean) msg_in.obj) {
			ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
		} else {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			ProductRef.curPID = PID.NULL;
			try {
				MyDialog.cancel();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void dataEncoderFunction(Messenger operate, Message msg_in)
			throws RemoteException {
		
		// arg1 is a DTYPE ordinal that names the field arg2 carries.
		switch (DTYPE.values()[msg_in.arg1]) {
		case DATA_0:
			switch (ProductRef.cmd_status) {
			// A zero value during the link check marks the device as a KP and returns to idle.
			case CHECK_LINK:
				if (msg_in.arg2 == 0) {
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					ProductRef.curPID = PID.KP;
				}
			}
			break;
		case DATA:
			switch (ProductRef.cmd_status) {
			
			// The current user ID arrives here. The status moves to READ_DEVICE_INFO in both
			// branches, and check_id records the ID when it differs.
			case READ_CUR_USER_ID:
				cur_id = msg_in.arg2;
				ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
				if (check_id == cur_id) {// filter bad command
					ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
				} else
					check_id = cur_id;
				break;
			case READ_DEVICE_INFO:

				break;
			// This is the acknowledgement of the user selection; the next idle step asks for that
			// user's record count.
			case SET_READ_USER_DATA_ID:
				ProductRef.cmd_status = CMD_STATUS.GET_READ_USER_DATA_SUM;
				break;
			// The stop command itself is sent on the next idle step.
			case READ_MEM_SKIP:
				ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
			}
			break;

		// These field messages only store values; nothing is checked until CHECKSUM arrives.
		case DATA_1:
			uid = msg_in.arg2;
			break;
		case DATA_3:
			pid = msg_in.arg2;
			break;
		case DATA_2:
			point = msg_in.arg2;
			break;
		case ERROR:
			time_update = msg_in.arg2;
			break;
		case MONTH:
			month = msg_in.arg2;
			break;
		case DAY:
			day = msg_in.arg2;
			break;
		case HOUR:
			hour = msg_in.arg2;
			break;
		case MIN:
			min = msg_in.arg2;
			break;
		case CHECKSUM:
			switch (ProductRef.cmd_status) {
			// Memory records also carry month, day, hour and minute, so those enter the sum. Other
			// replies sum only the four value fields.
			case READ_MEM_STEP:
				checkSum = uid + pid + point + time_update + hour + month
						+ day + min;
				break;
			default:
				checkSum = uid + pid + point + time_update;
				break;
			}
			// check sum;
			checkSum = (checkSum & 0x00FF);
			// The expected byte is the two's complement of the sum's low byte. A sum of 0x1A3 has
			// low byte 0xA3, and 0x100 - 0xA3 = 0x5D, which masks to 0x5D. A low byte of 0 gives
			// 0x100, which masks to 0.
			checkSum = 0x0100 - checkSum;
			checkSum = (checkSum & 0x00FF);

			// A mismatch leaves the status and the record counter unchanged.
			if (checkSum == msg_in.arg2) {
				switch (ProductRef.cmd_status) {
				case READ_MEM_STEP:
					// A record with an impossible date is not saved. On the third such reply since
					// the counter was last reset (counts 1, 2, 3), the record is skipped by
					// lowering the remaining count, and the counter restarts.
					if (month == 0 || month >= 13 || day == 0 || day >= 32
							|| hour >= 24 || min >= 60) {
						
						mem_reRead_times++;
						if (mem_reRead_times > 2) {
							KpRef.bmpDataTatalData--;
							
							mem_reRead_times = 0;
						}
						break;
					}
					// Only month, day, hour and minute come from the device. The year is the current
					// one, or the one before when the date would lie more than a day ahead; seconds
					// are zero.
					Date now = new Date();
					// Date months are zero-based, hence month - 1.
					Date targetDate = new Date(now.getYear(), month - 1, day, hour, min);

					// Device fields map onto ProductRef as follows: uid is systolic, point is
					// diastolic and pid is pulse. A time_update of 0x24 clears the IPD flag; any
					// other value sets it.
					ProductRef.Systolic = uid;
					ProductRef.Diastolic = point;
					ProductRef.Pulse = pid;
					ProductRef.IPD = time_update == 0x24 ? false : true;

					targetDate.setMonth(month - 1);
					targetDate.setDate(day);
					targetDate.setHours(hour);
					targetDate.setMinutes(min);
					// Example: a December reading fetched in January would land almost a year
					// ahead in the current year, so it moves back one year. A reading at most a
					// day ahead keeps the current year.
					if (targetDate.getTime() > now.getTime() + DateUtils.DAY_IN_MILLIS)
						targetDate.setYear(targetDate.getYear() - 1);
					
					// Only the context and the date are passed here; the values are in the
					// ProductRef fields set just above.
					SaveResult saveResult = new SaveResult(context);
					saveResult.withDate(targetDate);

					// One record fewer remains to fetch, so the next idle step asks for the next
					// index.
					KpRef.bmpDataTatalData--;
					mem_reRead_times = 0;
					break;
				case READ_DEVICE_INFO:
					// Starts with only the current user. The GET_READ_USER_DATA_SUM step may widen
					// the list when SelectMode is 1.
					KpRef.beReadID = new int[1];
					KpRef.beReadID[0] = cur_id;
					KpRef.max_user = 0;
					setReadArray = false;
					KpRef.be_read_user = 0;
					ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
					break;
				case GET_READ_USER_DATA_SUM:
					// In this reply, uid holds the number of users and point holds the number of
					// stored records.
					KpRef.max_user = uid;
					if (KpRef.SelectMode == 1 && !setReadArray) {// read all users
						
						if (KpRef.max_user > 0) {
							// The current user goes first, then every other ID below max_user in
							// ascending order. Example: max_user 3 and cur_id 1 give {1, 0, 2}.
							KpRef.beReadID = new int[KpRef.max_user];
							KpRef.beReadID[0] = cur_id;
							int buf = 0;
							for (int i = 0; i < KpRef.beReadID.length; i++) {
								if (cur_id != i)								
									KpRef.beReadID[++buf] = i;									
							}
						} else {
							KpRef.beReadID = new int[1];
							KpRef.beReadID[0] = cur_id;
						}
						setReadArray =true;						
					}
					// Both counters start at the record count. maxDataSize stays fixed while
					// bmpDataTatalData counts down, and their difference is the next record index.
					KpRef.maxDataSize = KpRef.bmpDataTatalData = point;
					// Replaces any open dialog with the memory read progress dialog, sends the
					// audio idle time message, and switches to reading records.
					MyDialog.cancel();
					DialogSwitch.info((EvvaVikActivity) context,
							POP.MEM_READ.ordinal());
					operate.send(Message.obtain(null,
							STATUS.AUDIO_IDEL_TIME.ordinal(), 0, 0));
					ProductRef.cmd_status = CMD_STATUS.READ_MEM_STEP;
					break;
				}

			}
			break;

		}
	}

	@Override
	public void busIdelFunction(Messenger operate, Message msg_in)
			throws RemoteException {
		// A false bus state resets the status to idle.
		if ((Boolean) msg_in.obj == true) {
			// Until a device has been identified, the shared KpFunc handler takes the step.
			if (ProductRef.curPID == PID.NULL) {
				KpFunc.busIdelFunction(context, operate, msg_in);
				
			} else {
				// A non-zero arg1 sends the single command tied to the current status; an arg1 of
				// 0 drives the record-by-record memory read.
				if (msg_in.arg1 != 0) {
					switch (ProductRef.cmd_status) {
					case READ_CUR_USER_ID:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.CUR_USER.ordinal(), 2));
						break;
					case SET_READ_USER_DATA_ID:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.GET_ID.ordinal(), 2,
								KpRef.beReadID[KpRef.be_read_user]));
						break;
					case READ_MEM_SKIP:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.GET_ID.ordinal(), 2, cur_id));
						break;
					case READ_DEVICE_INFO:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.USER_DATA.ordinal(), 3, cur_id));
						check_id = 10;
						break;
					case GET_READ_USER_DATA_SUM:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.USER_DATA.ordinal(), 2,
								KpRef.beReadID[KpRef.be_read_user]));
						break;
					// This step only changes the status; the user ID request goes out on the
					// following idle step.
					case START_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.READ_CUR_USER_ID;
						break;
					case SET_DEVICE_STOP:
						operate.send(Message.obtain(null,
								STATUS.SEND_COMMAND.ordinal(),
								COMMAND.STOP.ordinal(), 4));
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
					case STOP_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
					// One specific user ID and name pair gets VALIDATION instead of START. Either
					// way, the status moves to receiving data and the measure screen starts with
					// its wave loop.
					case START_BPM:
						if (ProductRef.userId == 8
								&& ProductRef.userName.equals("wecareallyoucare")) {
							operate.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.VALIDATION.ordinal(), 4));
						} else {
							operate.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.START.ordinal(), 4));
						}
						ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
						WaveMoveTask.waveLoop = true;
						ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
						ProductRef.noDataTime = 0;
						break;
					}
				} else {
					switch (ProductRef.cmd_status) {
					
					case READ_MEM_STEP:
						// The index sent is maxDataSize minus the remaining count. With 5 records,
						// 5 remaining asks for index 0 and 1 remaining asks for index 4.
						if (msg_in.arg1 == 0 && KpRef.bmpDataTatalData > 0) {
							operate.send(Message.obtain(null,
									STATUS.AUDIO_IDEL_TIME.ordinal(), 1, 0));							
							operate.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.MEM_READ.ordinal(), 1,
									KpRef.maxDataSize - KpRef.bmpDataTatalData));							
							if(isResume){
								MyDialog.cancel();
								DialogSwitch
										.info((EvvaVikActivity) context,
												POP.MEM_READ.ordinal());
								isResume = false;
							}
							DialogSwitch.updateProgress();
						} else {
						
							// Once this user's records are done, the next ID in beReadID is
							// selected. After the last ID, a screen refresh is requested and
							// GET_ID is sent with beReadID[0], which is the current user.
							if (KpRef.bmpDataTatalData == 0) {
								KpRef.be_read_user++;
								
								if (!(KpRef.beReadID.length == KpRef.be_read_user)) {
								
									ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;

								} else {
									ProductRef.refashScreen = true;
									MyDialog.cancel();
									ProductRef.cmd_status = CMD_STATUS.IDEL;
									operate.send(Message.obtain(null,
											STATUS.SEND_COMMAND.ordinal(),
											COMMAND.GET_ID.ordinal(), 4,
											KpRef.beReadID[0]));
								}
							}
						}
						break;
					}
				}
			}
		} else {
			ProductRef.cmd_status = CMD_STATUS.IDEL;
		}
	}
	
	/**
	 * Shows the number of the record being fetched, one more than those already done: maxDataSize
	 * 5 with 5 remaining shows 1/5. The check holds while at least one record remains, so nothing
	 * is drawn once the count reaches 0.
	 */
	public void updateProgress() {
		if (KpRef.maxDataSize >= KpRef.maxDataSize - KpRef.bmpDataTatalData + 1) {
			MyDialog.percentText.setText((KpRef.maxDataSize
					- KpRef.bmpDataTatalData + 1)
					+ "/" + KpRef.maxDataSize);
			MyDialog.percentBar.setProgress(KpRef.maxDataSize
					- KpRef.bmpDataTatalData + 1);
		}
	}
	
	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Vector<DataBank> data;
		private Context context;

		public ListAdapter(Context context, Vector<DataBank> inData) {
			mInflater = LayoutInflater.from(context);
			data = inData;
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

		/**
		 * Indexed by DataBank.getWHODisplay(), so that value must lie between 0 and 6. Indices 0
		 * and 2 share the same drawable.
		 */
		static private int[] who_leavel = { R.drawable.view_list_leavel_1,
				R.drawable.view_list_leavel_2, R.drawable.view_list_leavel_1,
				R.drawable.view_list_leavel_3, R.drawable.view_list_leavel_4,
				R.drawable.view_list_leavel_5, R.drawable.view_list_leavel_6 };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataBank info = data.get(position);
			// Views are looked up and text sizes set only for a new row view. Recycled views reuse
			// the holder stored in their tag, and their content is set below on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_kp, null);
				holder.dataWho = (ImageView) convertView
						.findViewById(R.id.imageViewWho);
				holder.dataIPD = (ImageView) convertView
						.findViewById(R.id.imageViewIPD);
				holder.dataTemp = (TextView) convertView
						.findViewById(R.id.textViewScale);
				holder.dataTemp.setTextSize(ProductRef.listTeatSize);
				holder.dataSMS = (ImageView) convertView
						.findViewById(R.id.imageViewSMS);
				holder.dataEMAIL = (ImageView) convertView
						.findViewById(R.id.imageViewEMAIL);

				holder.dataSysotonic = (TextView) convertView
						.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) convertView
						.findViewById(R.id.textViewDia);
				holder.dataHeartrate = (TextView) convertView
						.findViewById(R.id.textViewPulse);
				holder.dataDate = (TextView) convertView
						.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) convertView
						.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(
						R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(
						R.drawable.history_bg2);
				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataHeartrate.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float) (ProductRef.litTitleSize * 0.8));
				holder.dataTime.setTextSize((float) (ProductRef.litTitleSize * 0.8));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Temperature text is shown only when the row has a temperature. When ProductRef.Scale
			// is true, the value converted by KpFunc.TempF2C is shown; otherwise the stored value
			// is shown.
			String tempStr = String.format("%d", info.getTemp());
			String tempStrC = String.format("%d", KpFunc.TempF2C(info.getTemp()));
			
			if(info.getHaveTempBoolean())
			{
				if(ProductRef.Scale)
					holder.dataTemp.setText(tempStrC);
				else
					holder.dataTemp.setText(tempStr);
			}
			else
			{
				holder.dataTemp.setText("");
			}

			String tmpS, tmpD, tmpP;
			tmpS = "" + info.getSystonic();
			tmpD = "" + info.getDiastonic();
			tmpP = "" + info.getHeartrate();

			// In kPa mode, the pressures are divided by 7.5 and shown with one decimal; for
			// example, 120 becomes 16.0.
			if (ProductRef.is_mmHg) {
				holder.dataSysotonic.setText(tmpS);

				holder.dataDiasotonic.setText(tmpD);

				holder.dataHeartrate.setText(tmpP);
			} else {
				// mmHg to kPa
				tmpS = String.format("%3.1f", (float )(info.getSystonic() / 7.5));
				
				holder.dataSysotonic.setText(tmpS);

				tmpD = String.format("%3.1f", (float )(info.getDiastonic() / 7.5));
				
				holder.dataDiasotonic.setText(tmpD);
			}
			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataHeartrate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			holder.dataDate.setText(info.getDate());
			holder.dataTemp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			// sms
			if ((info.getIpd() & (0x01 << 2)) == (0x01 << 2))
				holder.dataSMS.setVisibility(LinearLayout.VISIBLE);
			else
				holder.dataSMS.setVisibility(LinearLayout.INVISIBLE);
			// email
			if ((info.getIpd() & (0x01 << 1)) == (0x01 << 1))
				holder.dataEMAIL.setVisibility(LinearLayout.VISIBLE);
			else
				holder.dataEMAIL.setVisibility(LinearLayout.INVISIBLE);

			holder.dataTime.setText(info.getTime());

			// Even and odd positions alternate between the two backgrounds.
			if (position % 2 == 0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);

			holder.dataWho.setImageResource(who_leavel[info.getWHODisplay()]);
			// Bit 0 of the ipd flags picks the filled or empty IPD icon; it is the same bit
			// onListItemClick reads.
			if ((info.getIpd() & 0x01) == 1)
				holder.dataIPD.setImageResource(R.drawable.view_list_ipd);
			else
				holder.dataIPD.setImageResource(R.drawable.view_list_ipd_empty);

			return convertView;
		}

		/**
		 * Caches one row's child views and its two background drawables, so recycled rows skip
		 * findViewById and resource loading.
		 */
		private class ViewHolder {
			TextView dataSysotonic;
			TextView dataDiasotonic;
			TextView dataHeartrate;
			TextView dataTemp;
			TextView dataDate;
			TextView dataTime;

			LinearLayout background;
			Drawable dr1, dr2;
			ImageView dataWho;
			ImageView dataIPD;
			ImageView dataSMS;
			ImageView dataEMAIL;

		}
	}
}
