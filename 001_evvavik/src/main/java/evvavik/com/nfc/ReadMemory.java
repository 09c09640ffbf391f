package evvavik.com.nfc;

import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import evvavik.NFCV;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection4Lock;
import evvavik.ou21010518.DataDevice;

/**
 * Runs one key-setting exchange with the tag: it reads the key info once on construction, then
 * result() writes a command and waits for the tag's answer.
 */
public class ReadMemory {

    EvvaVikActivity context;
    DataDevice dataDevice;
    KeyInfo key_info;
    public ReadMemory(EvvaVikActivity mContext , DataDevice ddevice)
    {
        context = mContext;
        dataDevice = ddevice;
        // Reads 2 blocks starting at block 18. Both the KeyInfo and the key serial shared through
        // ProductRef come from this read.
        key_info = new KeyInfo(ST.ReadBlock(18, 2, dataDevice));
        ProductRef.key_serial = key_info.getSeria1String();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEINumber= tm.getDeviceId();
        System.out.println("IMEINumber : " + IMEINumber);
        key_info.setIMEINumber(IMEINumber);
    }

    public NFCV result(){

        NFCV nfcv = NFCV.KEY_SET_FAIL;
        ContentValues result = new ContentValues();
        result.put("ksySN", key_info.getSeria1String());

        // A serial with no stored record goes to password setup, and nothing is written to the
        // tag.
        if(!DBConnection4Lock.queryDb(context, result, "result_data_db_key")){
            nfcv = NFCV.KEY_SET_PASSWORD;
        }else{
            KeyCmdFormat cmdData = new KeyCmdFormat(key_info.getSeria1Number(),
                    ProductRef.password,
                    "0000",
                    key_info.getIMEINumber(),
                    2);
            byte[] flag = new byte[]{0x10, 0x10, 0x10, 0x10};
            // The command goes to block 21 before the flag is set in block 26. The loop below
            // watches that flag.
            ST.WriteBlock(21, cmdData.getScrambleData(), dataDevice);
            ST.WriteBlock(26, flag, dataDevice);
            // poll the flag block until the tag has processed the command, for up to 100 reads
            int counter = 0;
            do {
                byte[] flagCheck = ST.ReadBlock(26, 1, dataDevice);
                SystemClock.sleep(100);
                System.out.println(String.format("0x%02x", flagCheck[0] ));
                // While byte 3 still reads 0x10 the tag has not answered, so polling repeats every
                // 100 ms, up to 100 reads, after which the result is KEY_SET_FAIL. After that, a
                // nonzero byte 0 means success and zero means failure.
                if(flagCheck[3] == 0x10) continue;
                nfcv = flagCheck[0] != 0x00 ? NFCV.KEY_SET_OK : NFCV.KEY_SET_FAIL;
                break;
            }while (++counter < 100);
        }
        return nfcv;
    }

}
