/*
 * Reads and writes a tag's memory over IsoDep in fixed-size pieces, and turns the hosting
 * activity's foreground NFC dispatch on and off. prepare lets IsoDep or NfcV tags reach the
 * activity, and consume turns that off again. A discovered Tag is passed to chunkWrite or
 * chunkRead, which split the work into pieces of at most 8 written or 29 read bytes and hand each
 * piece to write or read. Each piece opens its own connection, sends a four-byte header of
 * command, length and 16-bit address, and checks the reply's two-byte status against SUCCESS.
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

import norveto.main.main.misc.Helper;

import java.io.IOException;
import java.util.Arrays;

public class KjNfc implements NfcInterface {

    private static final String TAG = KjNfc.class.getSimpleName();
    private static final byte[] SUCCESS = { (byte) 0x90, 0x00 };
    private static final int MAX_WRITE_LENGTH = 8;
    private static final int MAX_READ_LENGTH = 29;

    private static KjNfc mInstance;

    /**
     * Creates the single shared instance on the first call; later calls return that same instance.
     */
    public static KjNfc getInstance() {
        if (mInstance == null)
            mInstance = new KjNfc();
        return mInstance;
    }

    @Override
    public void prepare(Context context) {
        // Returns without registering when the device has no NFC hardware or NFC is switched off,
        // so no tag intents are dispatched in either case.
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

        // 設定註冊ＬＩＳＴ
        PendingIntent pi = PendingIntent.getActivity(
                context, 0, new Intent(context, context.getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // The pending intent above reopens the context's own class with SINGLE_TOP, so a tag is
        // delivered to the running activity as a new intent; context must be an Activity, since it
        // is cast below.
        IntentFilter iFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // Each inner array is one alternative, so a tag matches if it offers IsoDep or if it
        // offers NfcV.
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

        // Has the same early returns as prepare, so it does nothing when prepare skipped
        // registration.
        adapter.disableForegroundDispatch((Activity) context);
    }

    @Override
    public boolean checkDevice(Tag tag) {
        return true;
    }

    @Override
    public byte[] chipId(Tag tag) {
        // Sends a single-byte command; a reply of exactly two bytes is returned as the id, while
        // any other length or an IOException gives null.
        byte[] cmd = { 0x0F };
        byte[] resp = null;
        try {
            IsoDep dep = IsoDep.get(tag);
            // Closes any existing connection before connecting again; write and read use the same
            // close-then-connect order.
            dep.close();
            if (!dep.isConnected()) dep.connect();
            resp = dep.transceive(cmd);
            if (resp.length != 2) resp = null;
            if (dep.isConnected()) dep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    public boolean chunkWrite(Tag tag, int relativeAddr, byte[] data) {
        // Example: 20 bytes at address A go out as writes of 8, 8 and 4 bytes at A, A+8 and A+16.
        // The first failed piece returns false, and earlier pieces stay written. Empty data
        // returns true without contacting the tag.
        for (int rcv = 0; rcv < data.length; rcv += MAX_WRITE_LENGTH) {
            byte[] rawData = new byte[Math.min(MAX_WRITE_LENGTH, data.length - rcv)];
            System.arraycopy(data, rcv, rawData, 0, rawData.length);
            if (!write(tag, relativeAddr + rcv, rawData)) return false;
        }
        return true;
    }

    @Override
    public byte[] chunkRead(Tag tag, int relativeAddr, int offset) {
        // offset is the total length to read. Example: 60 bytes at A are read as 29, 29 and 2
        // bytes from A, A+29 and A+58 and copied into place. Any failed piece makes the whole
        // result null, and 0 gives an empty array.
        byte[] data = new byte[offset];
        for (int rcv = 0; rcv < offset; rcv += MAX_READ_LENGTH) {
            byte[] rawData = read(tag, relativeAddr + rcv, Math.min(MAX_READ_LENGTH, offset - rcv));
            if (rawData == null) return null;
            System.arraycopy(rawData, 0, data, rcv, rawData.length);
        }
        return data;
    }

    /**
     * Returns the last two bytes of a reply, or null for a null or shorter reply, so Arrays.equals
     * against SUCCESS is then false.
     */
    private byte[] parseResult(byte[] data) {
        // 取得尾部
        if (data == null || data.length < 2) return null;
        byte[] rst = new byte[2];
        System.arraycopy(data, data.length - 2, rst, 0, 2);
        return rst;
    }

    /**
     * 寫入資料(每次限8個位元組)
     * @param tag   nfc
     * @param relativeAddr  開始位址
     * @param data  要寫入的資料(限制每次8BYTE)
     * @return  寫入結果
     */
    private boolean write(Tag tag, int relativeAddr, byte[] data) {
        // 指令
        byte[] cmd = { 0x56, (byte) data.length, (byte)(relativeAddr >>> 8), (byte)relativeAddr };
        // The command is the header followed by the payload. Only the low 16 bits of the address
        // are sent, high byte first, so 0x1234 becomes 0x12, 0x34. The length byte is the payload
        // size, which is at most 8 when called through chunkWrite.
        byte[] bottomMostCMD = new byte[cmd.length + data.length];
        System.arraycopy(cmd, 0, bottomMostCMD, 0, cmd.length);
        System.arraycopy(data, 0, bottomMostCMD, cmd.length, data.length);
        // 傳送後得到的應答
        byte[] resp = null;
        try {
            IsoDep dep = IsoDep.get(tag);
            dep.close();
            if (!dep.isConnected()) dep.connect();
            resp = dep.transceive(bottomMostCMD);
            // A write reply must be exactly the two status bytes; any other length is logged and
            // counts as failure, as does an IOException, which leaves resp null.
            if (resp.length != 2) {
                Log.w(TAG, "Write fail cmd " + Helper.getHexStr(bottomMostCMD));
                Log.w(TAG, "Write fail resp " + Helper.getHexStr(resp));
                resp = null;
            }
            if (dep.isConnected()) dep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Arrays.equals(parseResult(resp), SUCCESS);
    }

    /**
     * 讀取資料(每次限29個位元組)
     * @param tag   nfc
     * @param relativeAddr  開始位址
     * @param offset    讀取長度
     * @return  資料
     */
    private byte[] read(Tag tag, int relativeAddr, int offset) {
        // 指令
        byte[] cmd = { 0x57, (byte) offset, (byte)(relativeAddr >>> 8), (byte)relativeAddr };
        // 傳送後得到的應答
        byte[] resp = null;
        try {
            IsoDep dep = IsoDep.get(tag);
            dep.close();
            if (!dep.isConnected()) dep.connect();
            resp = dep.transceive(cmd);
            // 解析
            if (resp.length != offset + 2 || !Arrays.equals(parseResult(resp), SUCCESS)) {
                Log.w(TAG, "Read fail cmd " + Helper.getHexStr(cmd));
                Log.w(TAG, "Read fail resp " + Helper.getHexStr(resp));
                resp = null;
            } else {
                byte[] temp = new byte[offset];
                System.arraycopy(resp, 0, temp, 0, offset);
                resp = temp;
            }
            if (dep.isConnected()) dep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

}
