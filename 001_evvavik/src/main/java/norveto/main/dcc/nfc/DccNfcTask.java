/*
 * Reads an NFC card on a background thread through an NfcInterface in three steps: a chip-id
 * check, then a product byte that picks the reader, then a full read decoded into a
 * TyvhCardFormat. Results and failures travel as Progress values through publishProgress to the UI
 * thread. There a decoded card is broadcast locally, and a failure shows a retry toast.
 */
package norveto.main.dcc.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;

import norveto.main.dcc.formats.TyvhCardFormat;
import norveto.main.dcc.misc.DccBroadcastConstants;
import norveto.main.main.misc.Helper;
import norveto.main.main.nfc.NfcInterface;

import java.io.Serializable;
import java.util.Arrays;

public class DccNfcTask extends AsyncTask<Void, Object, Void> implements DccBroadcastConstants {
    private static final String TAG = DccNfcTask.class.getSimpleName();

    private Context mContext;
    private NfcInterface mNfc;
    private Tag mTag;

    enum Progress {
        GET_TYVH_CARD,
        RETRY
    }

    public DccNfcTask(Context context, NfcInterface nfc, Tag tag) {
        mContext = context;
        mNfc = nfc;
        mTag = tag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        byte[] response = mNfc.chipId(mTag);
        // The chip-id reply must start with 0x83; a null reply or any other first byte stops the
        // task after asking the user to retry.
        if (response == null || response[0] != (byte) 0x83) {
            Log.w(TAG, "read chipId fail " + Helper.getHexStr(response));
            publishProgress(Progress.RETRY);
            return null;
        }

        response = mNfc.chunkRead(mTag, 0x80, 4);
        if (response == null) {
            Log.w(TAG, "read pid fail");
            publishProgress(Progress.RETRY);
            return null;
        }
        // Only 0xA0 and 0xA1 lead to a card read; any other first byte ends the task silently,
        // with neither a broadcast nor a retry toast.
        switch (response[0]) {
            case (byte) 0xA0:    // TY-VH
            case (byte) 0xA1:
                readTyvhCard();
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Values carry a Progress first and, for GET_TYVH_CARD, the decoded card second; a call
        // whose first value is not a Progress is ignored.
        if (!(values[0] instanceof Progress)) {
            return;
        }

        Progress progress = (Progress) values[0];
        switch (progress) {
            case GET_TYVH_CARD:
                if (values[1] instanceof TyvhCardFormat) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("com.evvavik.dcc.EXTRA_TYVH_CARD", (Serializable) values[1]);
                    // LocalBroadcastManager delivers only to receivers registered in this process.
                    broadcastUpdate("com.evvavik.dcc.ACTION_GET_TYVH_CARD", extras);
                }
                break;
            case RETRY:
                Toast.makeText(mContext, R.string.retry, Toast.LENGTH_SHORT).show();
                break;
        }

    }

    private void readTyvhCard() {
        byte[] response = mNfc.chunkRead(mTag, 0x00, 0x9C);
        System.out.println("***************** " + Arrays.toString(response));

        if (response == null) {
            publishProgress(Progress.RETRY);
            return;
        }

        TyvhCardFormat card = new TyvhCardFormat();
        try {
            // A decoding exception from setData becomes a retry toast rather than ending the task
            // with an error.
            card.setData(response, mContext);
            publishProgress(Progress.GET_TYVH_CARD, card);

        } catch (Exception e) {
            e.printStackTrace();
            publishProgress(Progress.RETRY);
        }
    }

    private void broadcastUpdate(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
