package evvavik.ui.history;

import android.app.ListActivity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;

/**
 * History of the KI thermometer in the selected mode. The device messages of the history screen
 * go to KiFunc, which answers a memory read there.
 */
public class KiHistory extends TemperHistory {

	public KiHistory(ListActivity activity) {
		super(activity);
	}

	@Override
	protected String dbName() {
		return KiRef.DATA_DB + KiRef.MODE.values()[KiRef.SelectMode].toString();
	}

	@Override
	public void handsetDetectFunction(Messenger messenger, Message msg) throws RemoteException {
		KiFunc.HandsetFunction(context, messenger, msg);
	}

	@Override
	public void dataEncoderFunction(Messenger messenger, Message msg) throws RemoteException {
		KiFunc.DCodeFunc(context, messenger, msg);
	}

	@Override
	public void busIdelFunction(Messenger messenger, Message msg) throws RemoteException {
		KiFunc.busIdelFunction(context, messenger, msg);
	}
}
