/*
 * Runs one UART exchange with the Bluetooth service reached through a Messenger. If
 * ProductRef.getUARTData says a reply is waiting, the background step scans the first 20 bytes of
 * ProductRef.bleRecData for marker-led frames and copies their fields into shared ProductRef
 * values; otherwise it requests 20 more bytes and pauses. ProductRef.testUARTBus is cleared in the
 * constructor and set again in onPostExecute, so it stays false while a task is in flight. The
 * helpers WriteUartCmd, ReadUartCmd and ReadUartCmd1 send a command through the messenger and then
 * spin until ProductRef.bleCmdFinished turns true or a timeout passes, reading the reply from
 * ProductRef.bleRecData.
 */
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import evvavik.NFCV;
import evvavik.STATUS;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;

public class BLE4UartMeasureTask extends AsyncTask<Void, Byte, Void> {
    String readMSg;
    EPromInfoBLE device = null;
    UiListFrame context;
    boolean isReadMem = true;
    boolean isTaskErr = false;
    BluetoothDevice bleDevice;
    Messenger mServiceMessenger;
    int type_mode;

    public BLE4UartMeasureTask(UiListFrame context, Messenger messengers) {
        this.context = context;
        ProductRef.testUARTBus = false;
        mServiceMessenger = messengers;

    }

    @Override
    protected Void doInBackground(Void... params) {
        // The flag is cleared at the end of this branch, so each flagged reply is parsed once.
        if (ProductRef.getUARTData) {
            byte[] temp = new byte[20];
            // If bleRecData is null or shorter than 20 bytes, the copy throws before writing
            // anything and the error is dropped. temp then stays all zeros, so no marker matches
            // and nothing is published.
            try {
                System.arraycopy(ProductRef.bleRecData, 0, temp, 0, 20);
            } catch (Exception e) {
            }

            int p = 0;
            int i = 0;
            boolean check_flag = false;
            // p records the index just past the last frame consumed; more than one frame can be
            // parsed from the same 20 bytes.
            while (i < temp.length) {
                // The i + 2 bound keeps the value byte inside the buffer. After i = p, the loop's
                // increment moves the scan to three bytes past the marker.
                if (temp[i] == (byte) 0xFE && i + 2 < temp.length) {  // pressure value
                    ProductRef.value_pressure = (int) (temp[i + 1] & 0x00FF);
                    p = i + 2;
                    i = p;

                } else if (temp[i] == 45 && i + 8 < temp.length && temp[i + 6] == 65) {   // for BP
                    ProductRef.Systolic = (int) (temp[i + 1] & 0x00FF);
                    ProductRef.Diastolic = (int) (temp[i + 2] & 0x00FF);
                    ProductRef.Pulse = (int) (temp[i + 4] & 0x00FF);
                    // In flag byte temp[i + 8], a clear bit 0 sets IPD and bits 1..7 give
                    // temperatureF. For 0xC8 (-56 as a signed byte), the shift gives ...E4 and the
                    // 0x7f mask yields 100, so haveTemp becomes true since 100 exceeds 38. For
                    // 0x51, bit 0 is set, so IPD is false, and 0x51 >> 1 is 40.
                    ProductRef.IPD = (temp[i + 8] & 0x01) == 0 ? true : false;
                    ProductRef.temperatureF = (temp[i + 8] >> 1) & 0x7f;
                    ProductRef.haveTemp = (ProductRef.temperatureF > 38) ? true : false;
                    if (check_flag == false) { // only publish the first reading
                        UiListFrame.isSpeaking = false;
                        // The progress values are the GET_RESULT ordinal, then 0x80 or 0x00 for
                        // IPD, then the systolic, diastolic and pulse bytes.
                        publishProgress((byte) NFCV.GET_RESULT.ordinal(), (ProductRef.IPD) ? (byte) 0x80 : (byte) 0X00, temp[i + 1], temp[i + 2], temp[i + 4]);
                        check_flag = true;
                    }
                    p = i + 8;
                    i = p;

                }
                i++;
            }
            if ((temp.length - p != 0) && (temp.length - p <= 80)) {
                byte[] reserve = new byte[temp.length - p];
                System.arraycopy(temp, p, reserve, 0, reserve.length);
            }
            ProductRef.getUARTData = false;

        } else {
            // No reply is flagged yet, so this requests 20 bytes through the service and waits 160
            // ms before the task ends.
            UartCmd.Read(mServiceMessenger, 20);
            SystemClock.sleep(160);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Reopens the bus for the next exchange once the background step has finished.
        ProductRef.testUARTBus = true;
    }

    @Override
    protected void onProgressUpdate(Byte... pros) {

        // pros[0] is an NFCV ordinal; only two values produce a toast and every other value is
        // ignored.
        switch (NFCV.values()[pros[0]]) {
            case KEY_INIT_OK:
                Toast.makeText(context, "Failure !!", Toast.LENGTH_SHORT).show();
                break;
            case BLE_SUCCESS:
                Toast.makeText(context, "Successful !!", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Sends a command and waits for the reply.
     *
     * @return true if the device acknowledged with '!'
     */
    public boolean WriteUartCmd(byte[] cmd) {
        // Cleared before sending, so a completion flag left over from an earlier command cannot
        // end the wait early.
        ProductRef.bleCmdFinished = false;
        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), cmd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        // Busy-waits on the shared flag with no sleep. On timeout, bleRecData is set to null so an
        // older reply is not read afterwards.
        long timeOutTrigger = System.currentTimeMillis() + 500; // 500ms
        while (true) {
            if (ProductRef.bleCmdFinished)
                break;

            // timeout
            if (System.currentTimeMillis() > timeOutTrigger) {
                ProductRef.bleRecData = null;
                Log.i("BLE UART", "timeOut");
                return false;
            }
        }

        // A first byte of '!' means acknowledged; 0xFF or any other value counts as a refusal.
        if (ProductRef.bleRecData[0] == (byte) 0xFF)
            return false;
        else if (ProductRef.bleRecData[0] == '!')
            return true;
        else
            return false;
    }


    public byte[] ReadUartCmd(int numBytes) {
        ProductRef.bleCmdFinished = false;
        // Read request: opcode 0x02 with the byte count in cmd[1]. The cast keeps only the low 8
        // bits, so 256 would be sent as 0.
        byte[] cmd = {0x02, 0, 0, 0};
        cmd[1] = (byte) numBytes;

        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), cmd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        // Uses a 200 ms timeout, shorter than for writes. Returns the shared reply array itself,
        // or null on timeout.
        long timeOutTrigger = System.currentTimeMillis() + 200; // 200ms
        while (true) {
            if (ProductRef.bleCmdFinished)
                break;

            // timeout
            if (System.currentTimeMillis() > timeOutTrigger) {
                ProductRef.bleRecData = null;
                Log.i("BLE UART", "timeOut");
                return null;
            }
        }

        return ProductRef.bleRecData;
    }

    public byte[] ReadUartCmd1(int numBytes, int offset) {

        ProductRef.bleCmdFinished = false;
        // Offset read: opcode 0x10, with the count in cmd[1] and the start offset in cmd[2], each
        // truncated to one byte.
        byte[] cmd = {0x10, 0x00, 0x00};

        cmd[1] = (byte) numBytes;
        cmd[2] = (byte) offset;

        try {
            mServiceMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), cmd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        long timeOutTrigger = System.currentTimeMillis() + 200; // 200ms
        while (true) {
            if (ProductRef.bleCmdFinished) {
                break;
            }

            // timeout
            if (System.currentTimeMillis() > timeOutTrigger) {
                ProductRef.bleRecData = null;
                Log.i("BLE UART", "timeOut");
                return null;
            }
        }

        return ProductRef.bleRecData;
    }

    public void dumpBuffer() {
        byte[] tmp;
        StringBuilder sb = new StringBuilder();
        // Logs 80 bytes as four 20-byte rows read at offsets 0, 20, 40 and 60; a timed-out read
        // leaves its row empty. %2x prints a byte as unsigned hex padded to two columns, so 5
        // gives " 5" and -1 gives "ff".
        tmp = ReadUartCmd1(20, 0);
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            sb.append(String.format("%2x ", tmp[i]));
        }
        sb.append("\n");

        tmp = ReadUartCmd1(20, 20);
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            sb.append(String.format("%2x ", tmp[i]));
        }
        sb.append("\n");
        tmp = ReadUartCmd1(20, 40);
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            sb.append(String.format("%2x ", tmp[i]));
        }
        sb.append("\n");
        tmp = ReadUartCmd1(20, 60);
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            sb.append(String.format("%2x ", tmp[i]));
        }
        sb.append("\n");
        Log.i("BLE UART", sb.toString());
    }
}
