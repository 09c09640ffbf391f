/*
 * Checks NfcV tags with a password command and sets up the same foreground dispatch as the IsoDep
 * class, behind the same interface. checkDevice builds its command from a fixed three-byte header
 * followed by one of two password arrays, chosen by ProductRef.isIC16, and reports success when
 * the reply's first byte is zero. chipId returns a fixed value, chunkRead always returns an empty
 * array and chunkWrite always returns false, so no tag memory is read or written here.
 */
package norveto.main.main.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.io.IOException;

import evvavik.com.mainpage.BasicAPP;
import evvavik.com.mainpage.ProductRef;

public class StNfc implements NfcInterface {

    private static final String TAG = StNfc.class.getSimpleName();
    private static final int MAX_WRITE_LENGTH = 4;
    private static final int MAX_READ_LENGTH = 4;
    /**
     * A leading 1 followed by four bytes from row 1 of BasicAPP.code, read once when the class
     * loads.
     */
    private static final byte[] PASSWORD = { 1, BasicAPP.code[1][0], BasicAPP.code[1][1], BasicAPP.code[1][2], BasicAPP.code[1][3] };
    /**
     * Eight-byte form taken from row 1 of BasicAPP.codeIC16, used instead of PASSWORD when
     * ProductRef.isIC16 is set.
     */
    private static final byte[] PASSWORD_IC16 = { 1, BasicAPP.codeIC16[1][0], BasicAPP.codeIC16[1][1], BasicAPP.codeIC16[1][2], BasicAPP.codeIC16[1][3],
            BasicAPP.codeIC16[1][4], BasicAPP.codeIC16[1][5], BasicAPP.codeIC16[1][6], BasicAPP.codeIC16[1][7] };

    private static StNfc mInstance;

    /**
     * Creates the single shared instance on the first call; later calls return that same instance.
     */
    public static StNfc getInstance() {
        if (mInstance == null)
            mInstance = new StNfc();
        return mInstance;
    }

    @Override
    public void prepare(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Log.w(TAG, "不支援NFC");
            return;
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // Skips registration when NFC is off; after either early return the activity gets no tag
        // intents.
        if (!adapter.isEnabled()) {
            Log.w(TAG, "NFC尚未開啟");
            return;
        }

        // 設定註冊ＬＩＳＴ
        PendingIntent pi = PendingIntent.getActivity(
                context, 0, new Intent(context, context.getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter iFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // Matches tags offering IsoDep or offering NfcV, although only NfcV is used for commands
        // in this class.
        String[][] tech = { { IsoDep.class.getName() }, { NfcV.class.getName() } };
        adapter.enableForegroundDispatch((Activity) context, pi, new IntentFilter[]{ iFilter }, tech);
    }

    @Override
    public void consume(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Log.w(TAG, "不支援NFC");
            return;
        }

        // 檢查ＮＦＣ是否有開啟
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (!adapter.isEnabled()) {
            Log.w(TAG, "NFC尚未開啟");
            return;
        }

        // Pairs with prepare and returns early on the same conditions.
        adapter.disableForegroundDispatch((Activity) context);
    }

    @Override
    public boolean checkDevice(Tag tag) {
        byte[] cmd = { 0x02, (byte) 0xB3, 0x02 };
        // The command is 3 plus 9, or 12 bytes for IC16, and otherwise 3 plus 5, or 8 bytes.
        byte[] temp = new byte[cmd.length + (ProductRef.isIC16 ? PASSWORD_IC16.length : PASSWORD.length)];
        System.arraycopy(cmd, 0, temp, 0, cmd.length);
        if (ProductRef.isIC16) {
            System.arraycopy(PASSWORD_IC16, 0, temp, cmd.length, PASSWORD_IC16.length);
        } else {
            System.arraycopy(PASSWORD, 0, temp, cmd.length, PASSWORD.length);
        }
        cmd = temp;
        byte[] resp = null;
        try {
            NfcV nfcV = NfcV.get(tag);
            nfcV.close();
            if (!nfcV.isConnected()) nfcV.connect();
            resp = nfcV.transceive(cmd);
            if (nfcV.isConnected()) nfcV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null reply, left by an IOException, counts as failure; otherwise the check passes only
        // when the first reply byte is zero.
        return resp != null && resp[0] == 0;
    }

    @Override
    public byte[] chipId(Tag tag) {
        // Returns the same two bytes for every tag, without contacting it.
        return new byte[] { (byte) 0x83, 0x00 };
    }

    @Override
    public byte[] chunkRead(Tag tag, int relativeAddr, int offset) {
        return new byte[0];
    }

    @Override
    public boolean chunkWrite(Tag tag, int relativeAddr, byte[] data) {
        return false;
    }

}
