/*
 * Downloads the stored records from a measuring device over the Bluetooth UART link and saves each
 * valid one locally. The constructor opens the scanning dialog and sends a stop command.
 * doInBackground asks how many records exist, reads each by index with ReadDataByUart, stores the
 * valid ones through SaveResult and may send a delete command. onPostExecute closes the dialog and
 * copies the newest record into ProductRef for display and speech. ProductRef.testUARTBus stays
 * false from construction until onPostExecute, and ProductRef.isTransfer, cleared by the dialog's
 * Cancel button, stops the read loop. ProductRef.isGen2BTModule switches framing, timing and retry
 * counts between two module kinds.
 */
package evvavik.com.bluetooth;

import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.data.fromat.KpFormat_uart;
import evvavik.data.fromat.KpUartInfoFormat;
import evvavik.misc.RayCRC;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;

public class BLE4UartTask extends AsyncTask<Void, Byte, Void> {

    /**
     * Holds the records that passed validation, in read order. It is created at the start of
     * doInBackground before any early return, so onPostExecute can always read its size.
     */
    ArrayList<KpFormat_uart> kpSaveData;
    UiListFrame context;
    String readMSg;
    Messenger mServiceMessenger;

    public BLE4UartTask(UiListFrame context, Messenger messengers) {
        this.context = context;
        mServiceMessenger = messengers;
        ProductRef.testUARTBus = false;

        // Published from the constructor, so onProgressUpdate opens the progress dialog whose
        // Cancel button can clear ProductRef.isTransfer.
        publishProgress((byte) NFCV.BLE_SCAN.ordinal());
        int[] cmd = context.getResources().getIntArray(R.array.UartStopCmd);
        // The stop command is the resource array wrapped by RayCRC with 0x03, the same framing
        // this class uses for its other commands.
        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 0x03, cmd).getCmd());
    }

    @Override
    protected Void doInBackground(Void... params) {
        SystemClock.sleep(300);
        kpSaveData = new ArrayList<>();

        int cnt = 0;
        KpUartInfoFormat info;
        // Record-count query with a 500 ms pause before each try. Gen1 modules retry up to five
        // times until the reply is valid; gen2 modules get a single try.
        do {
            SystemClock.sleep(500);
            info = new KpUartInfoFormat(ReadDataByUart(context.getResources().getIntArray(R.array.UartUserNumberCmd), 300));
            cnt++;
        } while (!ProductRef.isGen2BTModule && cnt < 5 && !info.isVailed());

        // An invalid reply ends the task with kpSaveData empty, so onPostExecute shows no result.
        if (!info.isVailed())        //get overall user amount and data amount
            return null;

        Log.i("BLE UART", info.getMax() + " " + info.getPoint() + " " + info.getMax_user());
        SystemClock.sleep(200);

        KpFormat_uart kpUartData;
        int[] cmd = context.getResources().getIntArray(R.array.UartReadMemCmd);
        // readMSg is the "n/total" text that BLE_DATA_READ shows; it is updated before each
        // publish.
        readMSg = "1/" + info.getPoint();
        if (info.getPoint() != 0) {
            publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
            for (int i = 0; i < info.getPoint(); i++) {
                boolean isFoundWirelessDevice = false;
                int i1 = 0;
                do {
                    int timeOut = 100;
                    // cmd[1] selects the record index; the same array is reused for every record.
                    cmd[1] = i;
                    // Gen2 waits 1000 ms before each read and gen1 waits 150 ms. Gen1 tries a
                    // record up to five times until a valid frame comes back; gen2 tries once.
                    if (ProductRef.isGen2BTModule) {
                        SystemClock.sleep(1000);
                    } else
                        SystemClock.sleep(150);

                    kpUartData = new KpFormat_uart(ReadDataByUart(cmd, timeOut), ProductRef.tempSecond);
                    Log.v("BLE", "DADADA: read byte:i: " + i + " " + info.getMax() + " " + info.getPoint() + " " + kpUartData.isValided());
                    if (kpUartData.isValided()) {
                        isFoundWirelessDevice = true;
                        kpSaveData.add(kpUartData);
                    }
                    readMSg = (i + 1) + "/" + info.getPoint();
                    publishProgress((byte) NFCV.BLE_DATA_READ.ordinal());
                    i1++;
                    // Checked after each attempt. Once Cancel clears isTransfer, the records read
                    // so far are dropped and nothing is saved or deleted.
                    if (!ProductRef.isTransfer) {
                        Log.v("BLE", "clear");
                        kpSaveData.clear();
                        return null;
                    }

                } while (!ProductRef.isGen2BTModule && isFoundWirelessDevice == false && i1 < 5);
            }

            Log.v("BLE", "DADADA: size: " + kpSaveData.size());
            int suc = 0;
            int fail = 0;

            // Success is counted from ProductRef.RESULT_ID after each save, for the log only; a
            // failed save changes neither the toast nor the delete decision.
            for (int i = 0; i < kpSaveData.size(); i++) {
                new SaveResult(context).Data(kpSaveData.get(i));
                if (ProductRef.RESULT_ID > 0) {
                    suc++;
                } else {
                    fail++;
                }

            }
            Log.v("BLE", "DADADA: success write in db num: " + suc + ", err: " + fail);

            if (kpSaveData.size() > 0)
                publishProgress((byte) NFCV.BLE_SUCCESS.ordinal());
            else
                publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
            // Device memory is erased only when the preference is on and every record was read.
            // With getPoint() == 3 and one record still invalid after its retries, size is 2 and
            // the delete is skipped.
            boolean clearMem = SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), false);
            if (clearMem && kpSaveData.size() == info.getPoint()) {
                cmd = context.getResources().getIntArray(R.array.UartDeleteCmd);
                UartCmd.Write(mServiceMessenger, new RayCRC((byte) 0x03, cmd).getCmd()); //issue delete command
            }
        } else {
            publishProgress((byte) NFCV.NO_DATA_TO_MAIN.ordinal());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        ProductRef.testUARTBus = true;
        MyDialog.cancel();

        // Only KP products act here: the newest record, the last in kpSaveData, is copied into
        // ProductRef, the result screen is selected and a voice result is requested. With no
        // records, nothing changes.
        switch (ProductRef.curPID) {
            case KP:
                if (kpSaveData.size() > 0) {

                    ProductRef.Systolic = kpSaveData.get(kpSaveData.size() - 1).getSystolic();
                    ProductRef.Diastolic = kpSaveData.get(kpSaveData.size() - 1).getDiastolic();
                    ProductRef.Pulse = kpSaveData.get(kpSaveData.size() - 1).getPulse();
                    ProductRef.IPD = kpSaveData.get(kpSaveData.size() - 1).isIPD();
                    ProductRef.temperatureF = kpSaveData.get(kpSaveData.size() - 1).getTemperature();
                    ProductRef.haveTemp = kpSaveData.get(kpSaveData.size() - 1).isHaveTemp();
                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();


                    try {
                        new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Byte... pros) {
        super.onProgressUpdate(pros);
        // pros[0] is an NFCV ordinal. BLE_SCAN and BLE_SCAN1 open different progress dialogs, the
        // other BLE_* steps update the dialog text, and the last two cases show a toast.
        switch (NFCV.values()[pros[0]]) {
            case BLE_SCAN:
                context.errDialog(POP.PROGRESS_BAR.ordinal());
                MyDialog.setProgressPercent("Scanning ...");
                // Cancel clears ProductRef.isTransfer, which doInBackground checks after each
                // record attempt, and then closes the dialog.
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;

            case BLE_SCAN1:
                context.errDialog(POP.PROGRESS_BAR1.ordinal());
                MyDialog.setProgressPercent("Scan...");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;

            case BLE_CONNECT:
                MyDialog.setProgressPercent("Connect...");
                break;

            case BLE_WRITE:
                MyDialog.setProgressPercent("Write...\n");
                break;

            case BLE_DATA_READ:
                MyDialog.setProgressPercent("Read...\n" + readMSg);
                break;

            case BLE_SUCCESS:
                Toast.makeText(context, context.getResources().getString(R.string.SUCCESS), Toast.LENGTH_SHORT).show();
                break;

            case NO_DATA_TO_MAIN:
                Toast.makeText(context, context.getResources().getString(R.string.NO_MEMORRY), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Sends one command block and returns the first 11-byte frame that passes the header and
     * checksum tests, or null. trigMS is used only for gen2 modules, as the pause after building
     * the command.
     */
    public byte[] ReadDataByUart(int[] block, int trigMS) {

        // Gen1 first sends this reset command, retrying up to three times 150 ms apart; three
        // failed writes return null before the block is sent.
        byte[] t1 = {0x09, 0x00, 0x00, 0x00};
        Log.i("BLE UART", "--- 1 uart cmdsend");
        byte[] gen2cmd = new byte[14];
        byte[] cmd;
        int temp = 0;

        if (!ProductRef.isGen2BTModule) {
            temp = 0;
            boolean err1;
            do {
                SystemClock.sleep(150);
                err1 = UartCmd.Write(mServiceMessenger, t1);
                if (!err1)
                    temp++;
            } while (!err1 && temp < 3);
            if (temp >= 3) //if error write 3 times, return null
                return null;
            // reset UART data stream
            Log.i("BLE UART", "--- 1 uart reset OK");


            /////////////// write data/////////////////////////

            temp = 0;
            boolean err2;
            do {
                // The block is sent framed by RayCRC, again with up to three tries.
                err2 = UartCmd.Write(mServiceMessenger, new RayCRC((byte) 0x03, block).getCmd());
                if (!err2)
                    temp++;
            } while (!ProductRef.isGen2BTModule && !err2 && temp < 3);
            if (temp >= 3) //if write error 3 times, return null
                return null;

            Log.i("BLE UART", "--- 2 uart setMEM OK");
        } else {
            // gen2 module: command without the leading header bytes
            cmd = new RayCRC((byte) 0x03, block).getCmd();
            // The gen2 frame keeps 0x03 as byte 0 and then copies cmd[4] through cmd[16], so the
            // framed command must be at least 17 bytes long.
            gen2cmd[0] = 0x03;
            for (int i = 1; i < gen2cmd.length; i++) {
                gen2cmd[i] = cmd[i + 3];
            }


            SystemClock.sleep(trigMS);
        }
        /////////////// read data ///////////////////


        int sum;
        byte[] buffer1 = new byte[11];
        byte[] respond = null;
        boolean sufficient = false;
        temp = 0;
        // retry only while nothing was received
        while (respond == null && temp < 2 && sufficient == false) {
            if(!ProductRef.isGen2BTModule) {

                // Gen1 reads 20 bytes and may loop a second time. Gen2 sends the command with a
                // 1300 ms wait and uses its reply, and temp = 5 makes this the only pass.
                respond = UartCmd.Read(mServiceMessenger, 20, 0); // 20 bytes /////
            }else{
                temp=5;
                respond = UartCmd.Write(mServiceMessenger, gen2cmd, 1300L);
            }
            Log.d("DADADO", ProductRef.isGen2BTModule + "ReadDataByUart: read --" + Helper.getHexStr(respond)+"  /  "+Helper.getHexStr(gen2cmd));
            if (respond != null) {
                sum = 0;
                int yy = 0;
                for (int i = 0; i < respond.length; i++) {
                    // Every byte equal to 45 is tried as a frame start until one passes.
                    if (respond[i] == 45) {
                        // copy 11 bytes starting at the header, wrapping to bytes before it
                        yy = respond.length - 1 - i;
                        // Example with a 20-byte reply and the header at i = 15: yy is 4, so
                        // buffer1[0..4] take respond[15..19] and buffer1[5..10] take
                        // respond[9..14].
                        for (int j = 0; j < buffer1.length; j++) {
                            if (j <= yy)
                                buffer1[j] = respond[i + j];
                            else
                                buffer1[j] = respond[i - (buffer1.length - j)];
                        }
                        // A candidate is rejected unless byte 6 is 65 and its 11 unsigned bytes
                        // sum to a multiple of 256; a total of 512 passes and 513 fails.
                        if (buffer1[0] == 0 || buffer1[6] != 65)
                            continue;
                        sum = 0;
                        for (int j = 0; j < buffer1.length; j++)
                            sum += buffer1[j] & 0x00ff;
                        sufficient = (sum & 0x00ff) == 0;
                        if (sufficient)
                            return buffer1;
                    }
                }
            } else {
                sum = 0;
            }
            temp++;
            Log.i("BLE UART", temp + " --- 3 uart setMEM OK " + sum);
            Log.v("ROB", "resPonds-----------------------------------------------------------------------------");
            Log.v("ROB", "resPonds final: " + Helper.getHexStr(buffer1) + " isV: " + sufficient + " retry: " + temp);
            Log.v("ROB", "resPonds: " + Helper.getHexStr(respond) + " isV: " + sufficient + " retry: " + temp);
        }
        // Reached when every pass brought no reply or no candidate frame passed.
        return null;
    }
}
