/*
 * Shows the stored results of the current user grouped by day, and downloads stored readings from
 * a connected device into that history. initData reads one row per day from a per-user SQLite
 * database into the list adapter, and a row click hands that day to the day view. On the device
 * side, ProductRef.cmd_status is a state machine shared by the two handlers: busIdelFunction sends
 * the command for the current state whenever the bus is free, and dataEncoderFunction collects
 * reply bytes in static fields, checks them against a checksum and moves the state on. The
 * sequence is current user id, device info, a record count per user, then records read one index
 * at a time until every id in KpRef.beReadID is done.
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

public class MatHistory extends HistoryPage {
	private final static String TAG = "Mat_History";

	/**
	 * Device user id reported in reply to the CUR_USER command; it is placed first in the read
	 * list and selected again at the end.
	 */
	private static int cur_id = 0;
	/**
	 * Starts at 10 and is reset to 10 whenever READ_DEVICE_INFO is sent, so the next reported user
	 * id differs from it.
	 */
	private static int check_id = 10;
	/**
	 * Keeps the multi-user read list from being rebuilt when the record-count step repeats for
	 * each later user.
	 */
	private static boolean setReadArray = false;
	/**
	 * uid through checkSum hold single reply bytes. They are static and keep their values between
	 * messages until a CHECKSUM message combines them.
	 */
	private static int uid;
	private static int pid;
	private static int point;
	private static int time_update;
	private static int month;
	private static int day;
	private static int hour;
	private static int min;
	private static int checkSum;
	/**
	 * Counts replies for the current record index whose date fails validation.
	 */
	private static int mem_reRead_times = 0;

	/**
	 * Raw day strings in list order, indexed by row position when an item is clicked.
	 */
	String[] Date;

	/**
	 * When true, the next record request reopens the memory-read dialog and clears the flag.
	 */
	public static boolean isResume = false;

	public MatHistory(ListActivity listActivity) {
		super(listActivity);
	}

	@Override
	public void initData() {
		// The database name carries the saved user id (0 when none is stored), so each user reads
		// their own results.
		db = new DBConnection(context, "result_data_db_mat_" + SharedPrefsUtil.getValue(context,
				"userid", 0)).getReadableDatabase();
		// Grouping by "day" yields one row per distinct day, newest first, with id breaking ties.
		Cursor cursor = db.query("resultdata", null, null, null, "day", null,
				"mydatetime DESC , id DESC");
		String[] strs = new String[2];
		// Sized to the row count so Date[i] matches resultData position i and the list row shown
		// at i.
		Date = new String[cursor.getCount()];
		int[] ints = new int[7];
		resultData = new Vector<DataBank>();
		int i = 0;
		while (cursor.moveToNext()) {
			strs[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("day")),
					ProductRef.DATE_FORMAT);
			strs[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("day")),
					ProductRef.TIME_FORMAT);

			ints[0] = cursor.getInt(cursor.getColumnIndex("id"));
			ints[1] = cursor.getInt(cursor.getColumnIndex("systonic"));
			ints[2] = cursor.getInt(cursor.getColumnIndex("diastonic"));
			ints[3] = cursor.getInt(cursor.getColumnIndex("heartrate"));
			ints[4] = cursor.getInt(cursor.getColumnIndex("ipd"));
			ints[5] = cursor.getInt(cursor.getColumnIndex("temperature"));
			ints[6] = cursor.getInt(cursor.getColumnIndex("haveTemperature"));

			Date[i] = cursor.getString(cursor.getColumnIndex("day"));
			i++;
			resultData.add(new DataBank(strs, ints, DataBank.TYPE.DEFAULT));
		}
		cursor.close();
		db.close();
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}

	// 渲染畫面
	static class ListAdapter extends BaseAdapter {

		/**
		 * Each row shows only the date and time of its DataBank.
		 */
		private LayoutInflater mInflater;
		private Vector<DataBank> data;
		private Context context;

		public ListAdapter(Context context, Vector<DataBank> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The item id is just the position, because rows have no other stable key.
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			DataBank dataBank = data.get(position);

			// Views are inflated and looked up only for a new row and then cached in the tag.
			// Recycled rows reuse the holder, including the two background drawables.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_mat_new, null);
				holder.dataSysotonic = (TextView) view.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView) view.findViewById(R.id.textViewDia);
				holder.dataHeartrate = (TextView) view.findViewById(R.id.textViewPulse);
				holder.dataDate = (TextView) view.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView) view.findViewById(R.id.textViewTime);
				holder.background = (LinearLayout) view.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);

				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataHeartrate.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize(ProductRef.listTeatSize);
				holder.dataTime.setTextSize(ProductRef.listTeatSize);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER);
			holder.dataTime.setGravity(Gravity.RIGHT | Gravity.CENTER);
			holder.dataDate.setGravity(Gravity.RIGHT | Gravity.CENTER);

			holder.dataDate.setText(dataBank.getDate());
			holder.dataTime.setText(dataBank.getTime());

			// Rows alternate backgrounds: positions 0, 2, 4 use history_bg1, and 1, 3, 5 use
			// history_bg2.
			if (position % 2 == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			return view;
		}

		private class ViewHolder {
			TextView dataSysotonic;
			TextView dataDiasotonic;
			TextView dataHeartrate;
			TextView dataDate;
			TextView dataTime;
			TextView dataTemp;

			Drawable dr1;
			Drawable dr2;

			LinearLayout background;
		}

	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The raw day string, not the formatted date, is handed on. Setting screen_type to
		// HISTORY_DAY switches to that day's view.
		SharedPrefsUtil.matHistoryDate = Date[position];
		System.out.println("-----------------  " + SharedPrefsUtil.matHistoryDate);
		ProductRef.screen_type = SCREEN_TYPE.HISTORY_DAY.ordinal();
	}

	@Override
	public void handsetDetectFunction(Messenger client, Message msg) {
		// msg.obj must be a Boolean. True starts the link check; false drops the device and closes
		// any dialog, ignoring a failure to close.
		if ((Boolean) msg.obj) {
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
	public void dataEncoderFunction(Messenger client, Message msg) throws RemoteException {
		// arg1 is a DTYPE ordinal and arg2 carries the value byte.
		DTYPE type = DTYPE.values()[msg.arg1];

		switch (type) {
		case DATA:
			switch (ProductRef.cmd_status) {
			case READ_CUR_USER_ID:
				// Either branch leaves the state at READ_DEVICE_INFO, so the next free bus
				// requests this user's device info.
				cur_id = msg.arg2;
				ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;

				if (check_id == cur_id) {
					ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
				} else {
					check_id = cur_id;
				}
				break;

			case SET_READ_USER_DATA_ID:
				ProductRef.cmd_status = CMD_STATUS.GET_READ_USER_DATA_SUM;
				break;

			case READ_MEM_SKIP:
				ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
				break;
			default:
				break;
			}
			break;

		case DATA_0:
			switch (ProductRef.cmd_status) {
			// A zero byte during the link check marks the device as KP and idle, so
			// busIdelFunction stops handing the bus to KpFunc.
			case CHECK_LINK:
				if (msg.arg2 == 0) {
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					ProductRef.curPID = PID.KP;
				}
				break;
			default:
				break;
			}
			break;

		// In a memory read, uid, point and pid become systolic, diastolic and pulse. In the
		// record-count step, uid is the user count and point the record count.
		case DATA_1:
			// Systonic high byte
			uid = msg.arg2;
			break;

		case DATA_2:
			// Diastonic byte
			point = msg.arg2;
			break;

		case DATA_3:
			pid = msg.arg2;
			break;

		case ERROR:
			// During a memory read, the value 36 turns IPD off.
			time_update = msg.arg2;
			break;

		case MONTH:
			month = msg.arg2;
			break;

		case DAY:
			day = msg.arg2;
			break;

		case HOUR:
			hour = msg.arg2;
			break;

		case MIN:
			min = msg.arg2;
			break;

		case CHECKSUM:
			switch (ProductRef.cmd_status) {
			case READ_MEM_STEP:
				// The date and time bytes count toward the checksum only for memory records.
				checkSum = uid + pid + point + time_update + hour + month + day + min;
				break;
			default:
				checkSum = uid + pid + point + time_update;
				break;
			}

			// Two's complement of the low byte: a sum of 0x1A3 gives 0xA3 = 163, then 256 - 163 =
			// 93. A low byte of 0 gives 256, masked back to 0.
			checkSum = checkSum & 0xff;
			checkSum = (256 - checkSum);
			checkSum = checkSum & 0xff;

			if (checkSum == msg.arg2) {
				switch (ProductRef.cmd_status) {
				case READ_MEM_STEP:
					// A reply that fails this range check is not saved. The remaining count stays
					// the same, so the same index is requested again.
					if ((month != 0 && month < 13) && (day != 0 && day < 32) && hour < 24 && min < 60) {
						Date date = new Date();
						ProductRef.Systolic = uid;
						ProductRef.Diastolic = point;
						ProductRef.Pulse = pid;
						ProductRef.IPD = (time_update == 36) ? false : true;
						// Date months are 0-based, so device month 1..12 maps to 0..11. The year is
						// the current one, or the one before when the date would lie more than a day ahead. The
						// seconds stay those of the current time.
						date.setDate(1);
						// Setting the day to 1 first stops setMonth from rolling over. On the
						// 31st, for example, moving to February would otherwise land in March.
						date.setMonth(month - 1);
						date.setDate(day);
						date.setHours(hour);
						date.setMinutes(min);
						if (date.getTime() > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
							date.setYear(date.getYear() - 1);
						new SaveResult(context).withDate(date);
						// Lowering the remaining count moves the next request to the next index.
						KpRef.bmpDataTatalData--;
						mem_reRead_times = 0;
					} else {
						mem_reRead_times++;
						// The third out-of-range reply for one index drops that record. A checksum
						// mismatch changes neither counter, so that index is simply asked for
						// again.
						if (mem_reRead_times > 2) {
							KpRef.bmpDataTatalData--;
							mem_reRead_times = 0;
						}
					}
					break;

				case READ_DEVICE_INFO:
					// Device info starts a read list holding only the current user, with every
					// counter reset.
					KpRef.beReadID = new int[1];
					KpRef.beReadID[0] = cur_id;
					KpRef.max_user = 0;
					setReadArray = false;
					KpRef.be_read_user = 0;
					ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
					break;

				case GET_READ_USER_DATA_SUM:
					// Here uid holds the number of users on the device.
					KpRef.max_user = uid;
					if (KpRef.SelectMode == 1 && !setReadArray) {
						if (KpRef.max_user > 0) {
							KpRef.beReadID = new int[KpRef.max_user];
							KpRef.beReadID[0] = cur_id;
							int ii = 0;
							// The current user comes first, then every other id in order: max_user
							// 3 with cur_id 1 gives [1, 0, 2].
							for (int i = 0; i < KpRef.beReadID.length; i++) {
								if (cur_id != i) {
									ii++;
									KpRef.beReadID[ii] = i;
								}
							}
						} else {
							KpRef.beReadID = new int[1];
							KpRef.beReadID[0] = cur_id;
						}
						setReadArray = true;
					}
					// Setting both to the record count makes the first requested index maxDataSize
					// - bmpDataTatalData = 0.
					KpRef.maxDataSize = KpRef.bmpDataTatalData = point;
					MyDialog.cancel();
					DialogSwitch.info((EvvaVikActivity) context, POP.MEM_READ.ordinal());

					// Sent with arg1 0 here, and with arg1 1 before each record request in
					// READ_MEM_STEP.
					client.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0, 0));

					ProductRef.cmd_status = CMD_STATUS.READ_MEM_STEP;
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void busIdelFunction(Messenger client, Message msg) throws RemoteException {
		// msg.obj must be a Boolean. True means the bus is free for a command; false returns to
		// IDEL.
		if ((Boolean) msg.obj) {
			if (ProductRef.curPID == PID.NULL) {
				// KpFunc handles the bus until the link check sets curPID.
				KpFunc.busIdelFunction(context, client, msg);
			} else {
				// A nonzero arg1 runs the command states. Memory records are requested only when
				// arg1 is zero.
				if (msg.arg1 != 0) {
					/*
					 * when arg1 not equal to zero
					 */
					switch (ProductRef.cmd_status) {
					/*
					 * read user id
					 */
					case READ_CUR_USER_ID:
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.CUR_USER.ordinal(), 2));
						break;
					/*
					 * read device user data step1 set read user id
					 */
					case SET_READ_USER_DATA_ID:
						// be_read_user selects which id in the read list is made active next.
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 2,
								KpRef.beReadID[KpRef.be_read_user]));
						break;
					/*
					 * skip memory reading, set the current user id again
					 */
					case READ_MEM_SKIP:
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 2,
								cur_id));
						break;
					/*
					 * read device info of the current user
					 */
					case READ_DEVICE_INFO:
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 3,
								cur_id));
						check_id = 10;
						break;
					/*
					 * read user data step2 get user data sum
					 */
					case GET_READ_USER_DATA_SUM:
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 2,
								KpRef.beReadID[KpRef.be_read_user]));
						break;
					/*
					 * real data step 1 get real user id
					 */
					case START_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.READ_CUR_USER_ID;
						break;
					/*
					 * real data step 2 start receive data
					 */
					case START_BPM:
						// Only user 8 with name "validationuser" gets the VALIDATION start
						// command.
						if (ProductRef.userId == 8 && ProductRef.userName.equals("validationuser")) {
							client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(),
									COMMAND.VALIDATION.ordinal(), 4));
						} else {
							client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.START.ordinal(), 4));
						}
						// Live measurement begins: data reception, wave animation and the measure
						// screen, with the no-data timer cleared.
						ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
						WaveMoveTask.waveLoop = true;
						ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
						ProductRef.noDataTime = 0;
						break;
					/*
					 * real data step 3 stop receive data
					 */
					case STOP_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
					/*
					 * read user data: send stop command
					 */
					case SET_DEVICE_STOP:
						client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.STOP.ordinal(), 4));
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;

					default:
						break;
					}
				} else {
					/*
					 * when arg1 parameter equal to zero
					 */
					switch (ProductRef.cmd_status) {
					/*
					 * read user data step3 read data
					 */
					case READ_MEM_STEP:
						if (msg.arg1 == 0) {
							if (KpRef.bmpDataTatalData > 0) {
								client.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 1, 0));
								// Indices count up from 0: with maxDataSize 4, the requests are 0,
								// 1, 2 and 3 as the remaining count falls.
								client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(),
										COMMAND.MEM_READ.ordinal(), 1, KpRef.maxDataSize - KpRef.bmpDataTatalData));
								if (isResume) {
									MyDialog.cancel();
									DialogSwitch.info((EvvaVikActivity) context, POP.MEM_READ.ordinal());
									isResume = false;
								}
								DialogSwitch.updateProgress();
							} else if (KpRef.bmpDataTatalData == 0) {
								// read next user data
								KpRef.be_read_user++;
								// if user data finish
								if (KpRef.beReadID.length == KpRef.be_read_user) {
									// After the last user, the history is marked for refresh and
									// GET_ID selects beReadID[0] again, which is always cur_id.
									ProductRef.refashScreen = true;
									MyDialog.cancel();
									ProductRef.cmd_status = CMD_STATUS.IDEL;
									client.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(),
											COMMAND.GET_ID.ordinal(), 4, KpRef.beReadID[0]));
								} else {
									// read next user data
									ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
								}
							}
						}
						break;

					default:
						break;
					}
				}
			}
		} else {
			// A busy or lost bus abandons any sequence in progress.
			ProductRef.cmd_status = CMD_STATUS.IDEL;
		}

	}
}
