/*
 * Runs the handset's code exchange as a state machine over the shared ProductRef.cmd_status.
 * HandsetFunction starts at GET_DEVICE_CODE when the handset is plugged in and resets everything
 * when it is removed. DCodeFunc receives data messages, collects bytes, checks a checksum and
 * moves the state forward. busIdelFunction runs when the bus reports idle and sends the one
 * command that matches the current state through the messenger. Codes travel as an offset from
 * 800, so a stored code is the received byte plus 800.
 */
package evvavik.kg;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import evvavik.BLOOD_STATUS;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.DTYPE;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class KgFunc {

	/**
	 * Holds the payload bytes: index 0 comes from DATA_1, 1 from DATA_3 (later read as a PID
	 * ordinal), 2 from DATA_2 and 3 from ERROR. CHECKSUM sums all four.
	 */
	private static int[] data = new int[4];
	public static int code;
	public static int devId;
	/**
	 * Set from the GET_CURENT_USER reply and sent with USER_DATA when no product is identified.
	 */
	private static int cur_id=0;
	/**
	 * Sent as 0 when true and as 1 when false with SET_ACPC.
	 */
	public static boolean acpc=true;
	private static int checkSum=0;
	/**
	 * The value shown on the KG_Code wheels and sent by SET_CODE. It starts at 928, the top of the
	 * allowed range.
	 */
	public static int preWheelValue=928;



	public static void HandsetFunction(Activity context, Messenger mMessenger,
			Message msg) {
		// msg.obj must be a Boolean. False clears the state, the product and the stored code.
		ProductRef.isHandsetIn=(Boolean) msg.obj;
		if ((Boolean) msg.obj) {
			ProductRef.cmd_status=CMD_STATUS.GET_DEVICE_CODE;
		} else {
			ProductRef.cmd_status=CMD_STATUS.IDEL;
			ProductRef.curPID=PID.NULL;
			code=0;
			SharedPrefsUtil.putValue(context, "kg_code", 0);
		}
	}

	public void RegFunction(Activity context, Messenger mMessenger) {
	}	

	public static void DCodeFunc(Activity context, Messenger mMessenger,
			Message msg) {
		try{
		// arg1 is a DTYPE ordinal. Any exception, such as an out-of-range ordinal, is caught below
		// and the message is dropped.
		DTYPE type = DTYPE.values()[msg.arg1];
		switch (type) {
		
		case DATA:
			switch (ProductRef.cmd_status) {
			case GET_CURENT_USER:
				    cur_id=msg.arg2;
				    ProductRef.cmd_status=CMD_STATUS.GET_DEVICE_CODE;
				break;
			
			default:
				break;
			}
			break;
		case DATA_0:
			if (ProductRef.cmd_status==CMD_STATUS.STOP_DEVICE) {
				ProductRef.cmd_status=CMD_STATUS.IDEL;
			}
			BLOOD_STATUS bType=BLOOD_STATUS.values()[msg.arg2];
			switch (bType) {
			// WAIT opens the measurement screen and finishes this activity.
			case WAIT:
				Intent intent = new Intent();
				intent.setClassName(context.getResources().getString(R.string.Package), 
						"evvavik.com.kg.MeasureActivity");
				context.startActivity(intent);
				context.finish();
				context.overridePendingTransition(R.anim.a2, R.anim.a1);
				break;

			default:
				break;
			}
			break;
		case DATA_1:
			data[0]=msg.arg2;
			if (ProductRef.cmd_status==CMD_STATUS.CKECK_CODE) {
				// While a code that was just written is being checked, a match wakes the device,
				// saves the code and closes the dialog. A mismatch returns to SET_CODE so the next
				// idle resends it. For example, byte 128 matches 928.
				if ((data[0]+800)==preWheelValue) {
					ProductRef.cmd_status=CMD_STATUS.WAKE_UP;
					SharedPrefsUtil.putValue(context, "kg_code", preWheelValue);
					code=preWheelValue;
					MyDialog.cancel();
				}else{
					ProductRef.cmd_status=CMD_STATUS.SET_CODE;
				}
			}
			break;
		case DATA_2:
			data[2]=msg.arg2;
			break;
		case DATA_3:
			data[1]=msg.arg2;
			break;
		case ERROR:
			data[3]=msg.arg2;
			break;
		case CHECKSUM:
			// Two's-complement checksum of the low byte. For example, bytes 128, 1, 0 and 0 sum to
			// 129, so arg2 must be 256-129 = 127. A sum with low byte 0 gives 256, which the mask
			// turns back into 0.
			checkSum=data[0]+data[1]+data[2]+data[3];
			checkSum=checkSum&0xFF;
			checkSum=256-checkSum;
			checkSum=checkSum&0xFF;
			
			if (checkSum==msg.arg2) {
				// Only a reply that arrives while the device code is being requested is acted on.
				if (ProductRef.cmd_status==CMD_STATUS.GET_DEVICE_CODE) {
					ProductRef.cmd_status=CMD_STATUS.STOP_DEVICE;
					// Any product moves on to STOP_DEVICE, but the code is stored only for a KG
					// device.
					ProductRef.curPID=PID.values()[data[1]];
					if (ProductRef.curPID==PID.KG) {
						SharedPrefsUtil.putValue(context, "kg_code", data[0]+800);
						code=(data[0]+800);
					}
				}
			}
			break;

		default:
			break;
		}
		}catch(Exception e)
		{
			
		}
	}

	public static void busIdelFunction(Activity context, Messenger mMessenger,
			Message msg) {
		// msg.obj must be a Boolean. True sends at most one command for the current state, and
		// false resets the state, the code and the product.
		if ((Boolean) msg.obj) {
			switch (ProductRef.curPID) {
			case KG:
				// Without a known code, the next replies are read as a device code.
				if (code==0) {
					ProductRef.cmd_status=CMD_STATUS.GET_DEVICE_CODE;
				}else{
					switch (ProductRef.cmd_status) {
					case STOP_DEVICE:{
						try {
							mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND
									.ordinal(), COMMAND.STOP.ordinal(),2));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
						break;
					case WAKE_UP:{
						try {
							mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND
									.ordinal(), COMMAND.CUR_USER.ordinal(),1));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
						break;
					case SET_ACPC:
						try {
							mMessenger.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.SET_ACPC.ordinal(), 4,
									acpc ? 0 : 1));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// The state moves on right after sending, without waiting for a reply.
						ProductRef.cmd_status = CMD_STATUS.WAKE_UP;
						break;
					case SET_CODE:{
						try {
							mMessenger.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.SET_CODE.ordinal(), 1,
									preWheelValue));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// The next idle then asks for user data, and DATA_1 compares the reply
						// with preWheelValue.
						ProductRef.cmd_status=CMD_STATUS.CKECK_CODE;
						SharedPrefsUtil.getValue(context, "kg_code", preWheelValue);
					}
						break;
					case CKECK_CODE:{
						
						try {
							mMessenger.send(Message.obtain(null,
									STATUS.SEND_COMMAND.ordinal(),
									COMMAND.USER_DATA.ordinal(), 1,
									0));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						}
						break;
					

					default:
						break;
					}
				}
				
				break;
			// With no product identified yet, the user id queried earlier goes out with USER_DATA.
			case NULL:
				switch (ProductRef.cmd_status) {
				case STOP_DEVICE:{
					try {
						mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND
								.ordinal(), COMMAND.STOP.ordinal(),2));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
					break;
				case GET_CURENT_USER:{
					try {
						mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND
								.ordinal(), COMMAND.CUR_USER.ordinal(),1));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
					break;
				case CKECK_CODE:{
					try {
						mMessenger.send(Message.obtain(null, STATUS.SEND_COMMAND
								.ordinal(), COMMAND.USER_DATA.ordinal(),1,
								cur_id));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
					break;

				default:
					break;
				}
				
				break;

			default:
				break;
			}
		} else {

			// An unset code makes the next KG idle ask for the device code again.
			ProductRef.cmd_status=CMD_STATUS.IDEL;
			code=0;
			ProductRef.curPID=PID.NULL;
		}
	}

}
