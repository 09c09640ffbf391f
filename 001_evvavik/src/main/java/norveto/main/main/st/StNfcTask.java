package norveto.main.main.st;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.UnexpectedNfcException;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.EPromInfo;
import norveto.main.dcc.misc.DccBroadcastConstants;
import norveto.main.main.MainActivity;

/**
 * Reads the newest reading of an ST NFC-V unit whose system info MainActivity has just decoded,
 * and broadcasts it to DccMeasureFragment: blood pressure (KP), KD temperature, KI temperature
 * (TMM) or breath rate (KN). A DCC multi-type unit (HOSPITAL) keeps one 500-block region per
 * kind (KP, KD, KI, KG, KN, in this order from its memory start) with the pointers of
 * LastMemFormat; the newest record of each kind that holds one is sent. A single-type unit keeps
 * its records per user, and the newest is at the user's pointer. Each record is two blocks.
 */
public class StNfcTask extends AsyncTask<Void, Object, Void> implements DccBroadcastConstants {
    private static final String TAG = StNfcTask.class.getSimpleName();
    /** Blocks of one kind's region in a multi-type unit (250 records of two blocks). */
    private static final int REGION_BLOCKS = 500;

    private Context mContext;
    private DataDevice mDataDevice;

    private enum Progress {
        READING,
        RETRY
    }

    public StNfcTask(Context context, DataDevice dataDevice) {
        mContext = context;
        mDataDevice = dataDevice;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            EPromInfo device = new EPromInfo(ST.ReadBlock(32, 3, mDataDevice));
            if (!device.isValided()) {
                publishProgress(Progress.RETRY);
                return null;
            }
            // LastMemFormat reads the model name that the NDEF area names (as NFCVReadTask sets it).
            ProductRef.ndefName = "";
            byte[] ndefArea = ST.ReadBlock(0, 6, mDataDevice);
            if (ndefArea != null && (ndefArea[1] & 0xff) == 225)
                ProductRef.ndefName = new String(ST.ReadBlock(11, 3, mDataDevice), 4, 7, "US-ASCII");
            LastMemFormat memory = new LastMemFormat(ST.ReadBlock(27, 5, mDataDevice), device);
            Log.d(TAG, "curPID = " + device.getCurPID());

            if (device.getCurPID() == PID.HOSPITAL) {
                int offset = device.getMem_start_adr() / 4;
                readNewest(PID.KP, memory.getPointer4KP(), offset, REGION_BLOCKS / 2);
                readNewest(PID.KD, memory.getPointer4KD(), offset + REGION_BLOCKS, REGION_BLOCKS / 2);
                readNewest(PID.KI, memory.getPointer4KI(), offset + 2 * REGION_BLOCKS, REGION_BLOCKS / 2);
                readNewest(PID.KN, memory.getPointer4KN(), offset + 4 * REGION_BLOCKS, REGION_BLOCKS / 2);
            } else {
                int offset = device.getMem_start_adr() / 4
                        + device.getMax_memory() * (device.getCurUser() - 1) * 2;
                if (memory.getPointer() > device.getMax_memory()) {
                    publishProgress(Progress.RETRY);
                    return null;
                }
                readNewest(device.getCurPID(), memory.getPointer(), offset, device.getMax_memory());
            }
        } catch (UnexpectedNfcException | NullPointerException | ArrayIndexOutOfBoundsException
                | UnsupportedEncodingException e) {
            e.printStackTrace();
            publishProgress(Progress.RETRY);
        }
        return null;
    }

    /**
     * Reads the record before pointer (0: none stored; above max records: a bad pointer) and
     * sends it when it is valid.
     */
    private void readNewest(PID pid, int pointer, int offsetBlock, int max) {
        if (pointer <= 0 || pointer > max)
            return;
        int block = (pointer - 1) * 2 + offsetBlock;
        switch (pid) {
            case KP: {
                KpFormat kp = new KpFormat(ST.ReadBlock(block, 2, mDataDevice));
                if (kp.isValided())
                    publishProgress(Progress.READING, ACTION_GET_BPM, EXTRA_BPM, kp);
                break;
            }
            case KD: {
                KdFormatdcc kd = new KdFormatdcc(ST.ReadBlock(block, 2, mDataDevice));
                if (kd.isValided())
                    publishProgress(Progress.READING, ACTION_GET_KD, EXTRA_KD, kd);
                break;
            }
            case KI: {
                KiFormat ki = new KiFormat(ST.ReadBlock(block, 2, mDataDevice));
                if (ki.isValided())
                    publishProgress(Progress.READING, ACTION_GET_TMM, EXTRA_TMM, ki);
                break;
            }
            case KN: {
                KnFormat kn = new KnFormat(ST.ReadBlock(block, 2, mDataDevice));
                if (kn.isValided())
                    publishProgress(Progress.READING, ACTION_GET_BN, EXTRA_BN, kn);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        switch ((Progress) values[0]) {
            case READING:
                Bundle extras = new Bundle();
                extras.putSerializable((String) values[2], (Serializable) values[3]);
                Intent intent = new Intent((String) values[1]);
                intent.putExtras(extras);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                if (values[3] instanceof KpFormat)
                    speak((KpFormat) values[3]);
                break;
            case RETRY:
                Toast.makeText(mContext, R.string.retry, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        ProductRef.isActRunning = false;
    }

    /** Speaks the blood pressure result as the main screen does, from the ProductRef values. */
    private void speak(KpFormat kp) {
        ProductRef.select_type = PID.KP.ordinal();
        ProductRef.Systolic = kp.getSystolic();
        ProductRef.Diastolic = kp.getDiastolic();
        ProductRef.Pulse = kp.getPulse();
        ProductRef.IPD = kp.isIPD();
        if (mContext instanceof MainActivity) {
            try {
                ((MainActivity) mContext).resultSpeakerDCC(STATUS.VOICE_RESULT);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
