/*
 * Reads and writes a byte-addressed memory over a Bluetooth link by posting request frames to a
 * Messenger and then polling the static ProductRef fields bleCmdFinished, bleRecData and
 * stillReading, which are filled in elsewhere when a reply arrives. Each request starts with a
 * four-byte header of opcode, length, address high byte and address low byte: opcode 2 reads and
 * opcode 3 writes, with the payload appended after the header. Longer transfers are split into
 * frames of at most 8 bytes. writeRetry first widens a write to an even address and an even length
 * by reading the neighbouring bytes, then retries Write. All calls share one reply slot and block
 * the caller with sleeps or busy loops, so only one request can be outstanding at a time.
 */
package evvavik.com.bluetooth;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import evvavik.STATUS;
import evvavik.com.nfc.Helper;

import static evvavik.com.mainpage.ProductRef.bleCmdFinished;
import static evvavik.com.mainpage.ProductRef.bleRecData;
import static evvavik.com.mainpage.ProductRef.stillReading;
import static evvavik.com.nfc.Helper.ConvertHexByteArrayToString;

public class I2CCmd {

    private static final String TAG = "I2CCmd";
    /**
     * Number of attempts writeRetry makes at the whole write, with RETRY_TIME milliseconds of
     * sleep after each failed attempt.
     */
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_TIME = 100;
    /**
     * Largest payload per write frame; Write puts the chunk length into header byte 1, so this
     * must fit in a byte.
     */
    private static final int MAX_WRITE_LENGTH = 8;
    private static final int MAX_READ_LENGTH = 8;

    public static boolean writeRetry(Messenger outMessenger, int startAddress, byte value) {
        byte[] data = new byte[1];
        data[0] = value;
        return writeRetry(outMessenger, startAddress, data);
    }

    /**
     * Read-modify-write. Example with startAddress 5 and 3 bytes: headCount is 1 and lengthOdd is
     * 0, so the two bytes at 4 are read and 4 bytes are written from 4. With startAddress 4 and 3
     * bytes, the bytes at 6 and 7 are read, and the byte at 7 is kept. Returns false if a padding
     * read fails or all three writes fail.
     */
    public static boolean writeRetry(Messenger outMessenger, int startAddress, byte[] data) {
        int headCount = startAddress % 2;
        int lengthOdd = (data.length + headCount) % 2;
        byte[] totalData = new byte[data.length + headCount + lengthOdd];

        if(headCount == 1) {
            byte[] head = readNew(outMessenger, startAddress - headCount, 2);
            if(head != null && head.length == 2) {
                System.arraycopy(head, 0, totalData,0, head.length);
            } else {
                return false;
            }
        }

        if(lengthOdd == 1) {
            byte[] tail = readNew(outMessenger, startAddress + data.length -1, 2);
            if(tail != null && tail.length == 2) {
                System.arraycopy(tail, 0, totalData, totalData.length - 2, tail.length);
            } else {
                return false;
            }
        }
        // The data is copied last so that it overwrites the neighbour bytes read above wherever
        // they overlap; only the padding bytes keep their read values.
        System.arraycopy(data, 0, totalData, headCount, data.length);

        for(int i = 0; i < RETRY_COUNT; i++) {
            if(Write(outMessenger, startAddress - headCount, totalData)) {
                return true;
            } else {
                SystemClock.sleep(RETRY_TIME);
            }
        }
        return false;
    }

    @Deprecated
    public static boolean Write ( Messenger outMessenger, int Address , byte[] Data){
        Log.i(TAG, "WriteSTEPPROM ====");

        byte[] sendData = new byte[]{3, 0, 0, 0};
        // Example: 19 bytes give sectionCount 2 and remaining 3, so frames of 8, 8 and 3 bytes go
        // to Address, Address+8 and Address+16.
        int sectionCount = Data.length/MAX_WRITE_LENGTH;
        int remaining = Data.length%MAX_WRITE_LENGTH;

        Log.i(TAG, "Address " + Address);
        Log.i(TAG, "sectionCount " + sectionCount + " remainder " + remaining);
        Log.i(TAG, "Data " + ConvertHexByteArrayToString(Data));

        byte[] dummy;
        for(int i = 0 ; i < sectionCount + (remaining > 0 ? 1 : 0) ;i++){
            // Clearing the shared reply state before each send keeps a reply left over from an
            // earlier command from being taken as this frame's answer.
            bleCmdFinished = false;
            bleRecData = null;
            int offset = i * MAX_WRITE_LENGTH;
            int temp = Address + offset;
            sendData [2] = (byte) ((temp >> 8) & 0xff);
            sendData [3] = (byte) (temp & 0xff);

            dummy = new byte[sendData.length + (i < sectionCount ?
                    MAX_WRITE_LENGTH : remaining)];

            if (i < sectionCount) {
                sendData[1] = MAX_WRITE_LENGTH;
            } else {
                sendData[1] = (byte) remaining;
            }
            System.arraycopy(sendData, 0, dummy, 0, sendData.length);
            System.arraycopy(Data, offset, dummy,
                sendData.length, dummy.length - sendData.length);
            try {
                Log.i(TAG,  "transfer " + Helper.getHexStr(dummy));
                // A RemoteException is only printed; no reply then arrives, and the wait below
                // ends in the 2000 ms timeout.
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), dummy));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            long timeOut = System.currentTimeMillis() + 2000;
            // The wait also ends when stillReading turns false; the reply check below then decides
            // the result.
            while(!bleCmdFinished && stillReading){
                if( System.currentTimeMillis() > timeOut ){
                    bleRecData = null;
                    Log.w(TAG, "Write timeout ");
                    return false;
                }
                SystemClock.sleep(1);
            }
            // A frame counts as written only if the reply's first byte echoes opcode 3.
            if( bleRecData == null || bleRecData[0] != sendData[0]){
                Log.w(TAG, "Write data fail, time " + (System.currentTimeMillis() - timeOut + 2000));
                if(bleRecData != null) {
                    Log.w(TAG, "transfer " + ConvertHexByteArrayToString(dummy));
                    Log.w(TAG, "ProductRef.bleRecData " + ConvertHexByteArrayToString(bleRecData));
                }
                return false;
            }

            // Pause between frames before the next chunk is sent.
            SystemClock.sleep(200);
        }
        return true;
    }

    public static boolean Write ( Messenger outMessenger, int Address , byte[] Data, boolean cut){
        Log.i(TAG, "WriteSTEPPROM ====");
        byte[] sendData = new byte[]{3, 0, 0, 0};
        int sectionCount = Data.length/MAX_WRITE_LENGTH;
        int remaining = Data.length%MAX_WRITE_LENGTH;

        Log.i(TAG, "Address " + Address);
        Log.i(TAG, "sectionCount " + sectionCount + " remainder " + remaining);
        Log.i(TAG, "Data " + ConvertHexByteArrayToString(Data));

        byte[] dummy;
        for(int i = 0 ; i < sectionCount + (remaining > 0 ? 1 : 0) ;i++){
            // the second section is skipped when cutting
            if (cut && i == 1) continue;
            bleCmdFinished = false;
            bleRecData = null;
            int offset = i * MAX_WRITE_LENGTH;
            int temp = Address + offset;
            sendData [2] = (byte) ((temp >> 8) & 0xff);
            sendData [3] = (byte) (temp & 0xff);

            dummy = new byte[sendData.length + (i < sectionCount ?
                    MAX_WRITE_LENGTH : remaining)];

            if (i < sectionCount) {
                sendData[1] = MAX_WRITE_LENGTH;
            } else {
                sendData[1] = (byte) remaining;
            }
            System.arraycopy(sendData, 0, dummy, 0, sendData.length);
            System.arraycopy(Data, offset, dummy,
                    sendData.length, dummy.length - sendData.length);
            try {
                Log.i(TAG,  "transfer " + Helper.getHexStr(dummy));
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), dummy));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            long timeOut = System.currentTimeMillis() + 2000;
            while(!bleCmdFinished && stillReading){
                if( System.currentTimeMillis() > timeOut ){
                    bleRecData = null;
                    Log.w(TAG, "Write timeout ");
                    return false;
                }
                SystemClock.sleep(1);
            }
            if( bleRecData == null || bleRecData[0] != sendData[0]){
                Log.w(TAG, "Write data fail, time " + (System.currentTimeMillis() - timeOut + 2000));
                if(bleRecData != null) {
                    Log.w(TAG, "transfer " + ConvertHexByteArrayToString(dummy));
                    Log.w(TAG, "ProductRef.bleRecData " + ConvertHexByteArrayToString(bleRecData));
                }
                return false;
            }

            SystemClock.sleep(200);
        }
        return true;
    }

    /**
     * Splits the range into reads of at most MAX_READ_LENGTH. Example: startAddress 100 and length
     * 19 read 8 bytes at 100, 8 at 108 and 3 at 116. Any failed chunk makes the whole result null;
     * a length of 0 returns an empty array without sending anything.
     */
    public static byte[] readLong(Messenger outMessenger, int startAddress, int length) {
        byte[] total = new byte[length];
        int offset = startAddress;

        while(offset < startAddress + length) {
            int currentLength = Math.min(startAddress + length - offset, MAX_READ_LENGTH);
            byte[] currentData = readNew(outMessenger, offset, currentLength);
            if (currentData == null) {
                return null;
            }
            System.arraycopy(currentData, 0, total,
                    offset - startAddress, currentLength);
            offset += MAX_READ_LENGTH;
        }
        return total;
    }

    /**
     * The length is sent as one byte, so it must stay within 0 to 255. Up to five attempts are
     * made, each waiting 800 ms. On success the result holds only the data bytes after the leading
     * opcode byte.
     */
    public static byte[] readNew(Messenger messenger, int startAddress, int length) {
        Log.i(TAG, "readNew");
        byte[] data = { 2,
                (byte)length,
                (byte)((startAddress >> 8) & 0xff),
                (byte)(startAddress & 0xff)
        };
        int i = 0;
        long timeout = 800;

        do {
            byte[] response = null;
            try {
                bleCmdFinished = false;
                bleRecData = null;
                messenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), data));
                long timeOut = System.currentTimeMillis() + timeout;
                while (!bleCmdFinished && stillReading) {
                    SystemClock.sleep(1);
                    if (System.currentTimeMillis() > timeOut && stillReading) {
                        bleRecData = null;
                        break;
                    }
                }
                if (bleRecData != null) {
                    // A clone is taken so that a later write to the shared bleRecData cannot
                    // change the bytes being checked and copied.
                    response = bleRecData.clone();
                }
                // The reply must start with opcode 2 and hold at least length data bytes after it;
                // anything else is logged and retried.
                if (response != null && response[0] == 2 && response.length > length) {
                    byte[] result = new byte[length];
                    System.arraycopy(response, 1, result, 0, result.length);
                    return result;
                }
                Log.w(TAG, "Read retry " + i + " time " + (System.currentTimeMillis() - timeOut + timeout));
                Log.w(TAG, "ProductRef.bleRecData " + Helper.getHexStr(response));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            i++;
        } while(i < 5);
        return null;
    }

    @Deprecated
    public static byte[] Read (Messenger outMessenger, int Address , int iDataLen){
        Log.i(TAG, "ReadSTEPPROM ====");
        System.out.println("=====================  addresss: "+Address+"  length: "+ iDataLen);

        byte[] data = new byte[4];
        byte[] dataArray = null;

        data[0] = 2 ;
        data[1] = (byte) iDataLen;
        data[2] = (byte)(Address / 256);
        data[3] = (byte)(Address % 256);

        int i = 0;
        do {
            try {
                bleCmdFinished = false;
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), data));

                long startTime = System.currentTimeMillis();
                long timeout = 800;
                long timeOut = startTime + timeout;
                // Busy-waits without sleeping until the reply flag is set, the 800 ms limit
                // passes, or stillReading turns false.
                while (!bleCmdFinished && stillReading) {
                    if (System.currentTimeMillis() > timeOut && stillReading) {
                        bleRecData = null;
                        break;
                    }
                }
                if (bleRecData != null && bleRecData.length != 3) {
                    dataArray = bleRecData;
                    break;
                } else {
                    startTime = System.currentTimeMillis();
                    Log.w(TAG, "Read retry " + i + " time " + (startTime - timeOut + timeout));
                    if(bleRecData != null) {
                        Log.w(TAG, "ProductRef.bleRecData " + ConvertHexByteArrayToString(bleRecData));
                        // After a rejected reply, waits 150 ms and clears the slot before the next
                        // attempt.
                        SystemClock.sleep(150);
                        bleRecData = null;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                i++;
            }
        } while (i <= 6);

        return dataArray;
    }

    @Deprecated
    public static byte[] LongRead (Messenger outMessenger, int Address , int iDataLen) {
        Log.v(TAG, "LongReadSTEPPROM ====");
        byte[] sendData = new byte[]{2, 0, 0, 0};

        int data;
        int i = 0;
        // Index 0 holds opcode 2 so the result has the same layout as a raw read reply; the
        // data part is rounded up to whole blocks, so a last partial block is read too.
        byte[] retData = new byte[(iDataLen+3)/4*4+1];
        retData[0] = 2;

        // Counts 4-byte blocks. Example: iDataLen 10 gives retData length 13 and block 3.
        int block = retData.length/4;

        Log.i(TAG, "Address "+Address);
        Log.i(TAG, "Data size "+block+" block");

        while( i < block ){

            bleCmdFinished = false;
            int offset = i*4;
            data = Address + offset;
            sendData [2] = (byte)(data / 256);
            sendData [3] = (byte)(data % 256);
            // Each request covers two blocks (8 bytes), except the last one when a single block
            // remains. For block 3, offset 0 reads 8 bytes into retData[1..8] and offset 8 reads 4
            // bytes into retData[9..12].
            if (block - i > 1) {
                sendData[1] = (byte) (4 * 2);
            } else {
                sendData[1] = 4;
            }

            try {
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), sendData));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            long timeOut = System.currentTimeMillis() + 800;
            while(!bleCmdFinished && stillReading){
                // Unlike the write paths, a timeout here aborts the whole read with null instead
                // of retrying.
                if( System.currentTimeMillis() > timeOut && stillReading){
                    Log.w(TAG, "LongRead timeout");
                    bleRecData = null;
                    return null;
                }
            }
            if( bleRecData != null && bleRecData[0] == 0x02){
                // The data lands one position after its offset because retData[0] holds the
                // opcode.
                System.arraycopy(bleRecData, 1, retData, offset + 1, sendData[1]);
                bleRecData = null;
                SystemClock.sleep(50);
            }else{
                Log.w(TAG, "LongRead data fail, time " + (System.currentTimeMillis() - timeOut + 800));
                if(bleRecData != null) {
                    Log.w(TAG, "ProductRef.bleRecData " + ConvertHexByteArrayToString(bleRecData));
                }
                return null;
            }
            // Advances by two blocks, matching the 8 bytes requested per frame.
            i+=2;
        }

        return retData;
    }

    /**
     * Sends a three-byte command whose last byte is 0x01 when pon is true and 0xFF when it is
     * false. Returns true as soon as bleCmdFinished is set or stillReading turns false, without
     * checking the reply bytes. Returns false on a RemoteException or after 2000 ms.
     */
    public static boolean setPowerOn(Messenger outMessenger, boolean pon){
        byte[] bOn = new byte[]{0x34, 0x01, 0x01};
        byte[] bOff = new byte[]{0x34, 0x01, (byte) 0xFF};
        bleCmdFinished = false;
        try {
            if( pon ) {
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), bOn));
            }else {
                outMessenger.send(Message.obtain(null, STATUS.BLE_WRITE.ordinal(), bOff));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        long offset = System.currentTimeMillis() + 2000;
        while(!bleCmdFinished && stillReading){
            if( System.currentTimeMillis() > offset && stillReading){
                bleRecData = null;
                System.out.println("*****************timeOut  "+(System.currentTimeMillis() - offset));
                return false;
            }
        }
        return true;
    }
}
