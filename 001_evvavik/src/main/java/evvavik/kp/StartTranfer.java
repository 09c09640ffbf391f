/*
 * Runs a fixed sequence of device commands through a Messenger on a background thread while a
 * dialog shows progress as a percentage. It first requests a link check and waits until the shared
 * command status returns to IDEL. Then it sends four ALARM/CLOCK command pairs and a final STOP,
 * busy-waiting before each send until ProductRef.cmdTaskisAlive clears. Every wait and send also
 * checks that ProductRef.curPID is still KP and ProductRef.isTransfer is still true, so switching
 * product or clearing the flag ends the sequence early.
 */
package evvavik.kp;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;

public class StartTranfer extends AsyncTask<Messenger, Integer, String> {
    /**
     * Number of ALARM/CLOCK pairs completed, 0..4; it also drives the reported progress.
     */
    private int count = 0;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        count = 0;
        // Raised here and cleared in onPostExecute; the loops in doInBackground keep running only
        // while it stays true.
        ProductRef.isTransfer = true;
    }

    @Override
    protected String doInBackground(Messenger... params) {
        publishProgress(count);
        ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
        // Spins without sleeping until the link check finishes; params[0] is the only Messenger
        // used.
        while (ProductRef.cmd_status != CMD_STATUS.IDEL
                && ProductRef.curPID == PID.KP && ProductRef.isTransfer) {
        }
        if (ProductRef.curPID == PID.KP) {
            while (ProductRef.cmdTaskisAlive && ProductRef.isTransfer) {
            }
            // Progress runs 1, 2, ..., 8, with an odd step after each ALARM and an even step after
            // each CLOCK; the third pair, for example, publishes 5 and then 6. Progress is
            // published even when the send was skipped.
            while (ProductRef.curPID == PID.KP && count < 4
                    && ProductRef.isTransfer) {
                if (ProductRef.curPID == PID.KP && count < 4) {
                    while (ProductRef.cmdTaskisAlive && ProductRef.curPID == PID.KP
                            && ProductRef.isTransfer) {
                    }
                    if (ProductRef.curPID == PID.KP && ProductRef.isTransfer) {
                        try {
                            // what is the SEND_COMMAND ordinal, arg1 the command ordinal, and arg2
                            // a value for the receiving handler (2 here, 5 for STOP).
                            params[0].send(Message.obtain(null,
                                    STATUS.SEND_COMMAND.ordinal(),
                                    COMMAND.ALARM.ordinal(), 2));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    publishProgress(count * 2 + 1);
                }
                if (ProductRef.curPID == PID.KP && count < 4) {
                    while (ProductRef.cmdTaskisAlive && ProductRef.curPID == PID.KP
                            && ProductRef.isTransfer) {
                    }
                    if (ProductRef.curPID == PID.KP && ProductRef.isTransfer) {
                        try {
                            params[0].send(Message.obtain(null,
                                    STATUS.SEND_COMMAND.ordinal(),
                                    COMMAND.CLOCK.ordinal(), 2));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                    publishProgress(count * 2);
                }
            }
            // STOP publishes no progress; the final wait keeps the task running until that command
            // has finished.
            while (ProductRef.cmdTaskisAlive && (ProductRef.curPID == PID.KP)
                    && ProductRef.isTransfer) {
            }
            if (ProductRef.curPID == PID.KP && ProductRef.isTransfer) {
                try {
                    params[0].send(Message.obtain(null,
                            STATUS.SEND_COMMAND.ordinal(),
                            COMMAND.STOP.ordinal(), 5));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            while (ProductRef.cmdTaskisAlive && (ProductRef.curPID == PID.KP)
                    && ProductRef.isTransfer) {
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // 8 steps in total, 12.5% each
        MyDialog.setProgressPercent((int) (values[0] * 12.5));
        // Only the last step, 8 * 12.5, reaches exactly 100, and at that point the cancel button's
        // label changes to "<".
        if ((values[0] * 12.5 == 100)) {
            MyDialog.btnCancel.setText("<");
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ProductRef.isTransfer = false;
    }

}
