package evvavik.com.nfc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The NDEF branch of the main activity: it is handed the digits found on an NDEF tag. Nothing
 * in the app reaches this branch (the activity's ndefIntent has no caller), so the task only
 * logs what it was given.
 */
public class NDEFReadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "NDEFReadTask";

    private final int[] digits;

    public NDEFReadTask(Context context, int[] digits) {
        this.digits = digits;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "NDEF digits " + Helper.getIntArrStr(digits));
        return null;
    }
}
