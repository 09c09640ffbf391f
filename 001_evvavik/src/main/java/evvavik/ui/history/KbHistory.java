/*
 * Shows the current user's stored results as a list and runs the exchange that reads records out
 * of a connected device's memory. initData loads rows from a per-user SQLite database into
 * ListAdapter, and a click copies the chosen row into ProductRef before switching screens. The
 * device side is a state machine held in ProductRef.cmd_status and KpRef. busIdelFunction sends
 * the command that matches the current state. dataEncoderFunction collects the reply fields,
 * checks the checksum, and only then moves to the next state or saves a record. The static fields
 * carry reply values between the two methods, so the CHECKSUM frame must come after the fields it
 * covers.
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

public class KbHistory extends HistoryPage{
	private final static String TAG = "KP_History";
	/**
	 * These statics hold the last values received for each frame type, and they are shared across
	 * every KbHistory instance. The CHECKSUM branch of dataEncoderFunction reads them, so each new
	 * frame overwrites the previous record's value.
	 */
	private static int curId;
	private static int uid;
	private static int point;
	private static int pid;
	private static int timeUpdate;
	private static int hour;
	private static int min;
	private static int month;
	private static int day;
	/**
	 * Starts at 0x0a and is put back to 0x0a each time the READ_DEVICE_INFO command is sent.
	 */
	private static int checkId = 0x0a;
	private static int checkSum;
	private static boolean setReadArray;
	/**
	 * When set, the next memory-read step cancels and reopens the MEM_READ dialog, then clears the
	 * flag.
	 */
	public static boolean isResume;
	/**
	 * Counts consecutive records rejected for an invalid date; the record is abandoned on the
	 * third failure.
	 */
	private static int memReReadTimes;
	
	public KbHistory(ListActivity context){
		super(context);
	}
	
	@Override
	public void initData(){
		// The database name includes the saved "userid" preference (default 0), so each user reads
		// a separate file.
		db = new DBConnection(context, "kb_result_data_db_" + SharedPrefsUtil.getValue(context, "userid", 0)).getReadableDatabase();
		// Ordered by mydatetime and then id, both descending, so the newest result comes first and
		// same-time rows keep a stable order.
		Cursor cursor = db.query("resultdata",
				null, null, null, null, null, "mydatetime DESC , id DESC");

		
		resultData = new Vector<DataBank>();
		
		double[] datas = new double[10];
		String[] datetime = new String[2];
		
		while(cursor.moveToNext()) {
			// Both the date and the time strings are formatted from the same mydatetime column,
			// using ProductRef's two formats.
			datetime[0] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
			datetime[1] = DBConnection.getDateTimeFormat(cursor.getString(cursor.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
			
			datas[0] = cursor.getDouble(cursor.getColumnIndex("id"));
			datas[1] = cursor.getDouble(cursor.getColumnIndex("year"));
			datas[2] = cursor.getDouble(cursor.getColumnIndex("month"));
			datas[3] = cursor.getDouble(cursor.getColumnIndex("day"));
			datas[4] = cursor.getDouble(cursor.getColumnIndex("hour"));
			datas[5] = cursor.getDouble(cursor.getColumnIndex("minute"));
			datas[6] = cursor.getDouble(cursor.getColumnIndex("second"));
			datas[7] = cursor.getDouble(cursor.getColumnIndex("systonic"));
			datas[8] = cursor.getDouble(cursor.getColumnIndex("diastonic"));
			datas[9] = cursor.getDouble(cursor.getColumnIndex("ipd"));
			resultData.add(new DataBank(datetime, datas, true));
		}
		cursor.close();
		db.close();
		
		// The adapter is stored in ProductRef so that onListItemClick can look rows up by position
		// from the same data the list shows.
		ProductRef.resultDataAdpter = new ListAdapter(context, resultData);
		context.setListAdapter(ProductRef.resultDataAdpter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		// Every measured value, plus the date, time and ipd flags, is copied into ProductRef,
		// which the result screen reads after the screen type changes.
		DataBank data = (DataBank)ProductRef.resultDataAdpter.getItem(position);
		
		ProductRef.RESULT_ID = data.getId();
		
		ProductRef.Weight = data.getWeight();
		ProductRef.Bmi = data.getBmi();
		ProductRef.Fat = data.getFat();
		ProductRef.Visfat = data.getVisfat();
		ProductRef.Bone = data.getBone();
		ProductRef.Water = data.getWater();
		ProductRef.Muscle = data.getMuscle();
		ProductRef.Bmr = data.getBmr();
		
		ProductRef.resultDate = data.getDate();
		ProductRef.resultTime = data.getTime();

		ProductRef.INFO = data.getIpd();
		
		ProductRef.setScreenType(SCREEN_TYPE.HISTORY_TO_RESULT);				
	}
	
	static class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Vector<DataBank> data;	
		private Context context;
		
		public ListAdapter(Context context, Vector<DataBank> data) {
			mInflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			DataBank data = (DataBank)this.data.get(pos);
			
			// Inflation and view lookups happen only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_kb, null);
				
				holder.dataSMS = (ImageView)convertView.findViewById(R.id.imageViewSMS);
				holder.dataEMAIL = (ImageView)convertView.findViewById(R.id.imageViewEMAIL);
				
				holder.dataSysotonic = (TextView)convertView.findViewById(R.id.textViewSys);
				holder.dataDiasotonic = (TextView)convertView.findViewById(R.id.textViewDia);
				
				holder.dataDate = (TextView)convertView.findViewById(R.id.textViewDate);
				holder.dataTime = (TextView)convertView.findViewById(R.id.textViewTime);
				
				holder.background = (LinearLayout)convertView.findViewById(R.id.itemList);
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				
				holder.dataSysotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDiasotonic.setTextSize(ProductRef.listTeatSize);
				holder.dataDate.setTextSize((float)(ProductRef.litTitleSize*0.8));
				holder.dataTime.setTextSize((float)(ProductRef.litTitleSize*0.8));
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			// bmi_history_switch picks which pair of values fills the two text columns. Stored
			// values are tenths, so 725 shows as " 72.5". A zero value shows "***" in place of a
			// number; in case 0 this applies only to the second column.
			switch(ProductRef.bmi_history_switch){
				case 0:
					holder.dataSysotonic.setText(String.format("%4.1f", (float)((double)ProductRef.getWeight(data.getWeight())/10.0)
							));
					if(data.getBmi() == 0){
						holder.dataDiasotonic.setText("***");
					}else{
						holder.dataDiasotonic.setText(String.format("%4.1f", (float)((double)data.getBmi()/10.0)));
					}
					break;
				case 1:
					
					if(data.getFat() == 0){
						holder.dataSysotonic.setText("***");
					}else{
						holder.dataSysotonic.setText(String.format("%4.1f", (float)((double)data.getFat()/10.0)));
					}
					if(data.getVisfat() == 0){
						holder.dataDiasotonic.setText("***");
					}else{
						holder.dataDiasotonic.setText(String.format("%4.1f", (float)((double)data.getVisfat()/10.0)));
					}
					break;
				case 2:
					
					if(data.getBone() == 0.0){
						holder.dataSysotonic.setText("***");
					}else{
						holder.dataSysotonic.setText(String.format("%4.1f", (float)((double)ProductRef.getWeight(data.getBone())/10.0)));
					}
					if(data.getWater() == 0){
						holder.dataDiasotonic.setText("***");
					}else{
						holder.dataDiasotonic.setText(String.format("%4.1f", (float)((double)data.getWater()/10.0)));
					}
					break;
				case 3:
					
					if(data.getMuscle() == 0){
						holder.dataSysotonic.setText("***");
					}else{
						holder.dataSysotonic.setText(String.format("%4.1f", (float)((double)data.getMuscle()/10.0)));
					}
					if(data.getBmr() == 0){
						holder.dataDiasotonic.setText("***");
					}else{
						// In this case the value is printed as a whole number after division, so a
						// stored 14567 shows as "1456".
						holder.dataDiasotonic.setText(String.format("%4d", (int)((double)data.getBmr()/10.0)));
					}
					break;
			}
			holder.dataSysotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDiasotonic.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.dataDate.setText(data.getDate());
			
			// Bit 0x04 of ipd controls the dataSMS icon, and bit 0x02 controls the dataEMAIL icon.
			// INVISIBLE keeps the layout width fixed.
			if((data.getIpd()&0x04)==0x04){
				holder.dataSMS.setVisibility(View.VISIBLE);
			}else{
				holder.dataSMS.setVisibility(View.INVISIBLE);
			}
			if((data.getIpd()&0x02)==0x02){
				holder.dataEMAIL.setVisibility(View.VISIBLE);
			}else{
				holder.dataEMAIL.setVisibility(View.INVISIBLE);
			}
			holder.dataTime.setText(data.getTime());
			
			// Even and odd positions alternate the two backgrounds, so row stripes stay stable
			// when views are recycled.
			if(pos%2==0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView dataSMS;
			ImageView dataEMAIL;
			
			TextView dataSysotonic;
			TextView dataDiasotonic;
			
			TextView dataDate;
			TextView dataTime;
			
			LinearLayout background;
			Drawable dr1;
			Drawable dr2;
		}
	}
	 
	@Override
	public void handsetDetectFunction(Messenger inService, Message msg){
		// msg.obj must be a Boolean. True starts the link check; false drops back to idle with no
		// product, and any failure while closing the dialog is ignored.
		if((Boolean)msg.obj == true){
			ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
		}else{
			ProductRef.cmd_status = CMD_STATUS.IDEL;
			ProductRef.curPID = PID.NULL;
			try{
				MyDialog.cancel();
			}catch(Exception ex){}
		}
	}
	
	@Override
	public void dataEncoderFunction(Messenger inService, Message msg)
			throws RemoteException {
		// arg1 is the ordinal of a DTYPE, and arg2 carries that frame's value.
		DTYPE dt = DTYPE.values()[msg.arg1];
		switch(dt){
		case DATA_0:
			switch(ProductRef.cmd_status){
			case CHECK_LINK:
				// A zero arg2 during CHECK_LINK marks the link as made and the product as KP.
				if(msg.arg2 == 0){
					ProductRef.cmd_status = CMD_STATUS.IDEL;
					ProductRef.curPID = PID.KP;
				}
				break;
			default:
				break;
			}
			
			break;
			
		case DATA:			
			switch(ProductRef.cmd_status){
				case READ_CUR_USER_ID:
					
					// Replies in these states carry no data to keep. They only move the state
					// forward so that the next busIdelFunction call sends the following command.
					curId = msg.arg2;
					ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
					if(checkId == curId){
						ProductRef.cmd_status = CMD_STATUS.READ_DEVICE_INFO;
					}else{
						checkId = curId;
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
			
		case DATA_1:
			uid = msg.arg2;
			break;
			
		case DATA_3:
			pid = msg.arg2;
			break;
			
		case DATA_2:
			point = msg.arg2;
			break;
			
		case ERROR:
			timeUpdate = msg.arg2;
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
			switch(ProductRef.cmd_status){
			case READ_MEM_STEP:
				// Memory records also cover the date fields. Every other reply covers only the
				// four value fields.
				checkSum = (uid+pid+point+timeUpdate+hour+month+day+min);
				break;
			default:
				checkSum = (uid+pid+point+timeUpdate);
				break;
			}	
			// two's complement of the low byte of the sum
			checkSum &=0xFF;
			checkSum = 0x100 - checkSum;
			// Worked example: a sum of 306 has a low byte of 50, and 256 - 50 = 206, so the frame
			// must carry 206. A low byte of 0 gives 256, which this mask turns back into 0.
			checkSum &=0xFF;
			
			if(checkSum == msg.arg2){
				switch(ProductRef.cmd_status){
					case READ_MEM_STEP:
						
						// Only a plausible date is saved. Hour and minute need no lower check
						// because they are compared against their upper limits only.
						if(month != 0 && month < 13 
								&& day != 0 && day < 32
								&& hour < 24
								&& min < 60){
							
							// The Date starts from the current time, so its year, seconds and
							// milliseconds come from the phone.
							Date date = new Date();
							ProductRef.Systolic = uid;
							ProductRef.Diastolic = point;
							ProductRef.Pulse = pid;
							ProductRef.IPD = timeUpdate==0x24 ? false : true;
							// Date months are zero-based, so device month 1..12 becomes 0..11. The
							// year is the current one, or the one before when the date would lie more
							// than a day ahead.
							date.setDate(1);
							// The day was set to 1 first, so changing the month cannot roll over.
							// For example, on the 31st, setting April directly would land in May.
							date.setMonth(month-1);		
							date.setDate(day);
							date.setHours(hour);
							date.setMinutes(min);
							if (date.getTime() > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
								date.setYear(date.getYear() - 1);
							
							(new SaveResult(context)).withDate(date);
							
							// Decrementing the remaining count advances the index that
							// busIdelFunction requests next, and it resets the retry counter.
							KpRef.bmpDataTatalData--;
							memReReadTimes = 0;
						}
						else{
							// The index is not advanced here, so the same record is requested
							// again. After three bad dates in a row it is skipped.
							memReReadTimes ++;
							if (memReReadTimes > 2){
								KpRef.bmpDataTatalData--;
								memReReadTimes = 0;
							}
						}
						
						break;
						
					case READ_DEVICE_INFO:
						// Starts with a single-entry read list that holds only the current user,
						// and restarts the user cursor at 0.
						KpRef.beReadID = new int[1];
						KpRef.beReadID[0] = curId;
						
						KpRef.max_user = 0;
						setReadArray = false;
						KpRef.be_read_user = 0;
						
						ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
						break;
						
					case GET_READ_USER_DATA_SUM:
						KpRef.max_user = uid;
						
						if(KpRef.SelectMode == 1){
							if(!setReadArray){
								if(KpRef.max_user > 0){
									// The read list starts with curId and then holds the other ids
									// in ascending order. For example, max_user 3 with curId 1
									// gives [1, 0, 2]. setReadArray keeps the list from being
									// rebuilt for the later users in the same pass.
									KpRef.beReadID = new int[KpRef.max_user];
									KpRef.beReadID[0] = curId;
									
									int count = 0;
									for(int i=0;i<KpRef.beReadID.length;i++){
										if(curId == i)
											continue;
										
										KpRef.beReadID[++count] = i;
									}
								}else{
									KpRef.beReadID = new int[1];
									KpRef.beReadID[0] = curId;
								}
								
								setReadArray = true;
							}
						}
						// point is the number of stored records for this user. Both the total and
						// the remaining count start there, and their difference is the next record
						// index.
						KpRef.maxDataSize = KpRef.bmpDataTatalData = point;
						MyDialog.cancel();
						
						DialogSwitch.info((EvvaVikActivity)context, POP.MEM_READ.ordinal());

						inService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0x00, 0x00));						
						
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
	public void busIdelFunction(Messenger inService, Message msg)
			throws RemoteException {

		if((Boolean)msg.obj == true){

			// With no product chosen yet, idle events go to KpFunc. Otherwise, a non-zero arg1
			// sends the command for the current state, and a zero arg1 steps the memory read.
			if(ProductRef.curPID == PID.NULL){
				KpFunc.busIdelFunction(context, inService, msg);
			}else{
				if(msg.arg1 != 0x00){
					switch(ProductRef.cmd_status){
					case READ_CUR_USER_ID: 
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.CUR_USER.ordinal(), 0x02));
						break;
						
					case SET_READ_USER_DATA_ID:
						// Requests the user at be_read_user in beReadID. The reply then moves the
						// state to GET_READ_USER_DATA_SUM.
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x02, KpRef.beReadID[KpRef.be_read_user]));
							break;
							
					case READ_MEM_SKIP:
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x02, curId));
						break;
						
					case READ_DEVICE_INFO:
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 0x03, curId));
						checkId = 0x0a;
						break;
						
					case GET_READ_USER_DATA_SUM:
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.USER_DATA.ordinal(), 0x02,
								KpRef.beReadID[KpRef.be_read_user]));
						break;
						
					case START_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.READ_CUR_USER_ID;
						break;
						
					case SET_DEVICE_STOP:
						inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.STOP.ordinal(), 4));
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
						
					case STOP_REC_STARUS:
						ProductRef.cmd_status = CMD_STATUS.IDEL;
						break;
						
					case START_BPM:
						// For userId 8 combined with that exact user name, VALIDATION is sent in
						// place of START. Either way the state moves to receiving data and the
						// measure screen starts.
						if (ProductRef.userId == 8 && 
								ProductRef.userName.equals("wecareallyoucare"))
							inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.VALIDATION.ordinal(), 4));
						else
							inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.START.ordinal(), 4));
						ProductRef.cmd_status = CMD_STATUS.RECEVICE_DATA;
						
						WaveMoveTask.waveLoop = true;
						ProductRef.screen_type = SCREEN_TYPE.MEASURE.ordinal();
						ProductRef.noDataTime = 0;
						break;
						
					default:
						
						break;						
					}
				}else{					
					switch(ProductRef.cmd_status){
					case READ_MEM_STEP:
						// Requests record index maxDataSize - bmpDataTatalData. For example, with
						// 5 stored records it asks for 0 first and 4 last, and the index advances
						// only after a record is accepted.
						if(msg.arg1 == 0 && KpRef.bmpDataTatalData > 0){
							inService.send(Message.obtain(null, STATUS.AUDIO_IDEL_TIME.ordinal(), 0x01, 0x00));	
							inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.MEM_READ.ordinal(), 0x01, 
									KpRef.maxDataSize-KpRef.bmpDataTatalData));							
							
							if(isResume){
								MyDialog.cancel();
								DialogSwitch.info((EvvaVikActivity)context, POP.MEM_READ.ordinal());
								isResume = false;
							}
							DialogSwitch.updateProgress();
							
						}else{
							// Once a user's records are used up, the next id in beReadID is read.
							// After the last one, the screen is refreshed, the state goes idle,
							// and GET_ID is sent for the first id.
							if(KpRef.bmpDataTatalData == 0){
								KpRef.be_read_user++;
								if(KpRef.beReadID.length != KpRef.be_read_user){									
									ProductRef.cmd_status = CMD_STATUS.SET_READ_USER_DATA_ID;
								}else{

									ProductRef.refashScreen = true;
					            	MyDialog.cancel();
									ProductRef.cmd_status = CMD_STATUS.IDEL;
									inService.send(Message.obtain(null, STATUS.SEND_COMMAND.ordinal(), COMMAND.GET_ID.ordinal(), 0x04
											, KpRef.beReadID[0]));
								}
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
			ProductRef.cmd_status = CMD_STATUS.IDEL;
		}
	}
	
	/**
	 * Shows the 1-based number of the record being read. With 5 records and 5 remaining it shows
	 * "1/5". When none remain the value would be 6, so the guard leaves the display unchanged.
	 */
	public void updateProgress(){
		if(KpRef.maxDataSize >= (KpRef.maxDataSize-KpRef.bmpDataTatalData+1)){
			MyDialog.percentText.setText((KpRef.maxDataSize-KpRef.bmpDataTatalData+1)+"/"+KpRef.maxDataSize);
			MyDialog.percentBar.setProgress((KpRef.maxDataSize-KpRef.bmpDataTatalData+1));
		}
	}
		
}
