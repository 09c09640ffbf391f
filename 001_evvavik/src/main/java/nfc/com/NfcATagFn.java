/*
 * Drives a contactless card from an Android activity. NfcInit runs from the constructor and sets
 * up foreground dispatch for NfcA tags; the host activity turns that dispatch on in onResume and
 * off in onPause, and OpenTag pulls the Tag out of the intent it delivers. Each command method
 * takes that Tag and builds a frame whose first byte is an opcode, followed by addresses, counts
 * or data. It sends the frame over IsoDep and stores the raw reply in the shared nfctag_response
 * field, which getResponse exposes. Many methods accept a reply only when its last two bytes are
 * 0x90 0x00, but they handle failure in different ways: some return false or a default value,
 * ReadByteArray and LReadByteArray rethrow, and the getTemp and IDT methods return the reply
 * unchecked and let exceptions reach the caller.
 */
package nfc.com;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

/**
 * Sends one-byte-opcode commands to the card over IsoDep, each in its own connect/transceive/close
 * cycle, and keeps the last raw reply. PutPwr and PutTens also close the connection when they
 * are done.
 */
public class NfcATagFn {
    /**
     * Serves as the Context for the adapter and the pending intent, and its class is the target of
     * the re-delivery intent, so tag intents come back to this same activity.
     */
    protected Activity activity;
    protected NfcAdapter mAdapter;
    protected PendingIntent mPendingIntent;
    protected IntentFilter mTagDetected;
    protected IntentFilter[] mFilters;
    protected String[][] mTechLists;
    /**
     * Holds the raw reply of the most recent transceive by any method; each call replaces it, and
     * it stays null until the first exchange.
     */
    private byte[] nfctag_response;

    // 成功時にカード側から返ってくる値
    private static final byte SW1_OK = (byte)0x90;
    private static final byte SW2_OK = (byte)0x00;

    /**
     * NfcInit runs here at once, so the adapter, pending intent, filters and tech list all exist
     * before the activity calls onResume.
     */
    public NfcATagFn(Activity activity) {
        this.activity = activity;
        NfcInit();
    }

    // onResume で実行
    public void onResume() {
        // Rebuilt on each resume; SINGLE_TOP makes a tag found while the activity is on top arrive
        // as a new intent to the running instance instead of starting a second one.
        mPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // From here until onPause, tag intents that match mFilters and mTechLists go to this
        // activity ahead of other apps.
        mAdapter.enableForegroundDispatch(activity, mPendingIntent, mFilters, mTechLists);
    }

    // onPause で実行
    public void onPause() {
        // Must be called from the activity's onPause, because foreground dispatch may stay enabled
        // only while the activity is in the foreground.
        mAdapter.disableForegroundDispatch(activity);
    }

    public void NfcInit() {
        mAdapter = NfcAdapter.getDefaultAdapter(activity);    // get NFCAdapter
        mPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Together the filter and tech list limit dispatch to TECH_DISCOVERED intents for tags
        // exposing NfcA; each inner array is a set of technologies that must all be present.
        mTagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mFilters = new IntentFilter[] {mTagDetected};
        mTechLists = new String[][] {new String[] {NfcA.class.getName()}};
    }

    public Tag OpenTag(Intent intent) {
        // Expects an intent from the dispatch set up above; the Tag it returns is the one every
        // command method below takes.
        return (Tag)intent.getExtras().getParcelable(NfcAdapter.EXTRA_TAG);
    }

    /**
     * Returns the field itself, not a copy; the next command assigns a new reply to the field, so
     * call this right after the command whose reply is wanted.
     */
    public byte[] getResponse() {
        return nfctag_response;
    }

    /**
     * Sends the single byte 15 and returns the reply only when it is exactly two bytes, so a reply
     * {0x12, 0x34} comes back as {0x12, 0x34}; a reply of any other length gives {-1, -1}, and an
     * exception gives {0, 0} from the freshly allocated array.
     */
    public byte[] ChipID(Tag tag) {
        byte[] cmd_data = new byte[1];
        byte[] ret = new byte[2];
        cmd_data[0] = 15;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // Connects only if no connection is open; the finally below closes it, so each
                // call pays for a fresh connect.
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);

                if (nfctag_response.length == 2) {
                    ret[0] = nfctag_response[0];
                    ret[1] = nfctag_response[1];
                } else {
                    ret[0] = -1;
                    ret[1] = -1;
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * Sends opcode 3 followed by Data. The reply is stored but never checked, and any failure is
     * only printed, so the caller gets no sign of success.
     */
    public void OutByte(Tag tag, byte Data) {
        byte[] cmd_data = new byte[2];
        cmd_data[0]= 3;
        cmd_data[1]= Data;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int len = nfctag_response.length;
                return;
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends opcode 4 and returns the first byte of the reply; an empty reply gives -1 and an
     * exception gives the initial 0.
     */
    public byte InByte(Tag tag) {
        byte[] cmd_data = new byte[1];
        byte ret = 0;
        cmd_data[0] = 4;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected()) isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                if (nfctag_response.length > 0) {
                    ret = nfctag_response[0];
                } else {
                    ret = -1;
                }
                return ret;
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * Same pattern as InByte with opcode 5: first reply byte, -1 for an empty reply, 0 on an
     * exception.
     */
    public byte EEPMODE(Tag tag) {
        byte[] cmd_data = new byte[1];
        byte ret = 0;
        cmd_data[0] = 5;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected()) isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                if (nfctag_response.length > 0) {
                    ret = nfctag_response[0];
                } else {
                    ret = -1;
                }
                return ret;
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
    }

    /**
     * Sends the frame {0x50, ID, Data} and returns true only when the reply ends in 0x90 0x00. A
     * wrong status is raised as an exception so the same catch maps it to false. A reply shorter
     * than two bytes gets the same result, because its negative index throws. The declared throws
     * therefore never fires from the check.
     */
    public boolean WriteByte(Tag tag, byte ID , byte Data) throws Exception{
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x50;
        cmd_data[1] = ID;
        cmd_data[2] = Data;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int len = nfctag_response.length;
                if ((nfctag_response[len-2] == SW1_OK) && (nfctag_response[len-1] == SW2_OK)) {
                    return true;
                } else {
                    throw new Exception();
                }
            }finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same 0x52 frame as WriteByteArray with a count of 2, and sends the short low byte
     * first: 0x1234 goes out as {0x52, addres, 2, 0x34, 0x12}.
     */
    public boolean WriteWord(Tag tag,byte addres, short data) throws Exception {
        byte[] cmd_data = new byte[5];
        cmd_data[0] = 0x52;
        cmd_data[1] = addres;
        cmd_data[2] = 2;
        cmd_data[3] = (byte)(data & 255);
        // The shift brings the high byte down before the cast, so 0x1234 yields 0x12; the cast to
        // byte drops any sign bits a negative short carries.
        cmd_data[4] = (byte)(data >> 8);
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int len = nfctag_response.length;
                if ((nfctag_response[len-2] == SW1_OK) && (nfctag_response[len-1] == SW2_OK)) {
                    return true;
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends {0x51, addres} and returns the byte just before the 0x90 0x00 status; any failure is
     * printed and 0 is returned.
     */
    public byte ReadByte(Tag tag,byte addres) throws Exception {
        byte[] cmd_data = new byte[2];
        cmd_data[0]= 0x51;
        cmd_data[1]= addres;
        byte ret = (byte)0x00;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int len = nfctag_response.length;
                if ((nfctag_response[len-2] == SW1_OK) && (nfctag_response[len-1] == SW2_OK)) {
                    ret = nfctag_response[len - 3];
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same 0x53 frame as ReadByteArray with a count of 2, then rebuilds the word from the
     * two bytes before the status, low byte first.
     */
    public short ReadWord(Tag tag,byte addres) throws Exception {
        byte[] cmd_data = new byte[3];
        cmd_data[0]= 0x53;
        cmd_data[1]= addres;
        cmd_data[2]= 2;
        short ret = 0;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int len = nfctag_response.length;
                if ((nfctag_response[len-2] == SW1_OK) && (nfctag_response[len-1] == SW2_OK)) {
                    int high = (int) nfctag_response[len - 3];
                    int l = (int) nfctag_response[len - 4];
                    // Masking with 0xff undoes sign extension. For the reply {0x34, 0x92, 0x90,
                    // 0x00}, high is 0x92 (int -110 before masking) and low is 0x34, so ret is the
                    // short 0x9234.
                    ret = (short) ((((short) high & 0xff) << 8) | (((short) l & 0xff)));
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected())  isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The frame is opcode 0x52, address, count, then count data bytes. It is built before the try,
     * so a negative len, or data shorter than len, throws straight to the caller instead of
     * returning false.
     */
    public boolean WriteByteArray(Tag tag,byte addres, byte len, byte[] data)throws Exception {
        int i;
        byte[] cmd_data = new byte[len + 3];
        cmd_data[0] = 0x52;
        cmd_data[1] = addres;
        cmd_data[2] = len;
        for (i = 0; i < (int)len; i++) {
            cmd_data[i + 3] = data[i];
        }
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] == SW1_OK) && (nfctag_response[l - 1] == SW2_OK)) {
                    return true;
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other read methods, this one prints each failure and rethrows it rather than
     * turning it into a default value.
     */
    public byte[] ReadByteArray(Tag tag,byte addres, byte len) throws Exception {
        int i;
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x53;
        cmd_data[1] = addres;
        cmd_data[2] = len;
        byte[] ret = new byte[len];
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // Limits the transceive to 20 ms; a card that takes longer makes transceive throw,
                // and that exception is rethrown below.
                isoDep.setTimeout(20);
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] != SW1_OK) || (nfctag_response[l - 1] != SW2_OK)) {
                    throw new Exception();
                }
                // Copies from the start of the reply, so the data must come before the status: len
                // 3 with the reply {a, b, c, 0x90, 0x00} gives {a, b, c}. A reply shorter than len
                // throws here and is rethrown.
                for (i = 0; i < (int)len; i++) {
                    ret[i] = nfctag_response[i];
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return ret;
    }

    /**
     * Sends {0x54, tensID, addres, Data}. Unlike the other writers, a status mismatch returns
     * false directly instead of going through a thrown exception.
     */
    public boolean LWriteByte(Tag tag,byte tensID, byte addres, byte Data) throws Exception {
        byte[] cmd_data = new byte[4];
        cmd_data[0] = 0x54;
        cmd_data[1] = tensID;
        cmd_data[2] = addres;
        cmd_data[3] = Data;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                // -112 is the signed value of the byte 0x90, so this is the same test as SW1_OK. A
                // return from inside the try still runs the finally, so the connection closes on
                // every path.
                if (nfctag_response[l - 2] != -112) {
                    return false;
                }
                if (nfctag_response[l - 1] != 0) {
                    return false;
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same 0x56 layout as LWriteByteArray with a count of 2, so the count comes before
     * tensID and address, while WriteWord puts the address before the count. The data goes low
     * byte first, as in WriteWord.
     */
    public boolean LWriteWord(Tag tag,byte tensID, byte addres, short data) throws Exception {
        byte[] cmd_data = new byte[6];
        cmd_data[0] = 0x56;
        cmd_data[1] = 2;
        cmd_data[2] = tensID;
        cmd_data[3] = addres;
        cmd_data[4] = (byte)(data & 255);
        cmd_data[5] = (byte)(data >> 8);
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                // 送信データに対する返信の末尾2バイトが 0x9000 だった場合成功
                if ((nfctag_response[l - 2] == SW1_OK) && (nfctag_response[l - 1] == SW2_OK)) {
                    return true;
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends {0x55, tensID, addres} and returns the byte just before the status, or 0 after any
     * printed failure.
     */
    public byte LReadByte(Tag tag,byte tensID, byte addres) throws Exception {
        byte[] cmd_data = new byte[3];
        cmd_data[0] = 0x55;
        cmd_data[1] = tensID;
        cmd_data[2] = addres;
        byte ret = (byte)0x00;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] == SW1_OK) && (nfctag_response[l - 1] == SW2_OK)) {
                    ret = nfctag_response[l - 3];
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same 0x57 frame as LReadByteArray with a count of 2, and rebuilds the word as
     * ReadWord does: low byte at l-4, high byte at l-3.
     */
    public short LReadWord(Tag tag,byte tensID, byte addres) throws Exception {
        byte[] cmd_data = new byte[4];
        cmd_data[0] = 0x57;
        cmd_data[1] = 2;
        cmd_data[2] = tensID;
        cmd_data[3] = addres;
        short ret = 0;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] == SW1_OK) && (nfctag_response[l - 1] == SW2_OK)) {
                    int high = (int) nfctag_response[l - 3];
                    int low = (int) nfctag_response[l - 4];
                    ret = (short) ((((short) high & 0xff) << 8) | (((short) low & 0xff)));
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The frame is opcode 0x56, count, tensID, address, then the data. The arraycopy runs before
     * the try, so data holding fewer than len bytes, or a negative len, throws to the caller
     * instead of returning false.
     */
    public boolean LWriteByteArray(Tag tag,byte tensID, byte addres, byte len, byte[] data) throws Exception {
        byte[] cmd_data = new byte[len + 4];
        cmd_data[0] = 0x56;
        cmd_data[1] = len;
        cmd_data[2] = tensID;
        cmd_data[3] = addres;
        System.arraycopy(data, 0, cmd_data, 4, len);
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] == SW1_OK) && (nfctag_response[l - 1] == SW2_OK)) {
                    return true;
                } else {
                    throw new Exception();
                }
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors ReadByteArray with tensID placed after the count: the same 20 ms timeout, the same
     * status test, and failures are rethrown.
     */
    public byte[] LReadByteArray(Tag tag,byte tensID, byte addres, byte len)throws Exception {
        byte[] cmd_data = new byte[4];
        cmd_data[0] = 0x57;
        cmd_data[1] = len;
        cmd_data[2] = tensID;
        cmd_data[3] = addres;
        byte[] ret = new byte[len];
        try {
            IsoDep isoDep = IsoDep.get(tag);
            try {
                isoDep.setTimeout(20);
                if (!isoDep.isConnected())  isoDep.connect();
                nfctag_response = isoDep.transceive(cmd_data);
                int l = nfctag_response.length;
                if ((nfctag_response[l - 2] != SW1_OK) || (nfctag_response[l - 1] != SW2_OK)) {
                    throw new Exception();
                }
                // Takes the first len bytes of the reply; a reply shorter than len makes arraycopy
                // throw, and that exception is rethrown.
                System.arraycopy(nfctag_response, 0, ret, 0, len);
            } finally {
                if (isoDep.isConnected()) isoDep.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return ret;
    }

    /**
     * Sends {0x01, pwr}. The status exception is caught inside, so the method returns normally
     * even when the card rejects the command; the caller can see the reply only through
     * getResponse.
     */
    public void PutPwr(Tag tag,byte pwr) throws Exception {
        byte []cmd_data=new byte[2];
        cmd_data[0]=0x01;
        cmd_data[1]=pwr;

        IsoDep isoDep =IsoDep.get(tag);
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            // The connection is closed after this call, and every failure is swallowed.
            nfctag_response = isoDep.transceive(cmd_data);
            int l = nfctag_response.length;
            // Checks SW2 before SW1, the reverse of the other methods, with the same meaning: both
            // must match 0x90 0x00. A reply shorter than two bytes throws here and is swallowed.
            if ((nfctag_response[l - 1] != 0) || (nfctag_response[l - 2] != SW1_OK)) {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
    }

    /**
     * Mode 0 with all five parameter bytes set to zero.
     */
    public void TensStop(Tag tag) {
        try {
            // PutTens declares Exception, so each wrapper catches it and offers a call that does
            // not throw.
            PutTens(tag, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1. stre goes in the period slot (byte 3), period in the repeat slot (byte 5) and
     * lowforce in the depth slot (byte 6), while the stre and width slots (bytes 2 and 4) are
     * zero.
     */
    public void TensTap(Tag tag,byte stre,byte period,byte lowforce) {
        try {
            PutTens(tag, (byte)1, (byte)0, stre, (byte)0, period, lowforce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 2; passes its first five byte parameters through in PutTens order.
     */
    public void TensKnead(Tag tag,byte stre,byte period,byte width,byte repeat,byte depth,byte[] pattern) {
        try {
            PutTens(tag, (byte)2, stre, period, width, repeat, depth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 3; height, inWidth and baseWidth fill the width, repeat and depth slots, bytes 4 to 6.
     */
    public void TensPush(Tag tag,byte stre,byte period,byte height,byte inWidth,byte baseWidth) {
        try {
            PutTens(tag, (byte)3, stre, period, height, inWidth, baseWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the four Tens wrappers above, which send mode values 0 to 3 in byte 1; each
     * wrapper decides which slot its values land in.
     */
    public void PutTens(Tag tag,byte mode,byte stre,byte period,byte width,byte repeat,byte depth) throws Exception {
        byte []cmd_data = new byte[7];
        cmd_data[0] = 0x02;
        cmd_data[1] = mode;
        cmd_data[2] = stre;
        cmd_data[3] = period;
        cmd_data[4] = width;
        cmd_data[5] = repeat;
        cmd_data[6] = depth;
        // ここで接続
        IsoDep isoDep = IsoDep.get(tag);
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            // The frame is the 0x02 opcode followed by six parameter bytes in the order set above;
            // every failure is swallowed and the connection is closed afterwards.
            nfctag_response = isoDep.transceive(cmd_data);
            int l = nfctag_response.length;
            if ((nfctag_response[l - 1] != 0) || (nfctag_response[l - 2] != SW1_OK)) {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
    }

    /**
     * Sends the single byte 0x10 and returns the raw reply with no status check. Exceptions reach
     * the caller after the finally has closed the connection.
     */
    public byte[] getTempReg(Tag tag)throws Exception {
        byte[] cmd_data = new byte[1];
        cmd_data[0] = 0x10;
        IsoDep isoDep = IsoDep.get(tag);
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected())  isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * Sends a zero-length frame and is otherwise the same as getTempReg.
     */
    public byte[] getTempReg_0(Tag tag) throws Exception {
        byte[] cmd_data = {};
        IsoDep isoDep = IsoDep.get(tag);
        try {
            if (!isoDep.isConnected())  isoDep.connect();
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected())  isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * id must hold at least 12 bytes; bytes 0 to 11 follow opcode 0x58 in a 13-byte frame, and the
     * raw reply is returned unchecked.
     */
    public byte[] putIDT(Tag tag, byte[] id) throws Exception {
        byte[] cmd_data = new byte[13];
        cmd_data[0] = 0x58;
        cmd_data[1] = id[0];
        cmd_data[2] = id[1];
        cmd_data[3] = id[2];
        cmd_data[4] = id[3];
        cmd_data[5] = id[4];
        cmd_data[6] = id[5];
        cmd_data[7] = id[6];
        cmd_data[8] = id[7];
        cmd_data[9] = id[8];
        cmd_data[10] = id[9];
        cmd_data[11] = id[10];
        cmd_data[12] = id[11];

        IsoDep isoDep = IsoDep.get(tag);
        // connect runs outside the try, so if it fails the finally does not run and the exception
        // goes straight to the caller. There is no isConnected check first, unlike the methods
        // above.
        isoDep.connect();
        try {
            // The 20 ms limit is set after connect, so it governs the transceive below.
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * Reads back with the one-byte 0x59 frame and returns the reply as received.
     */
    public byte[] getIDT(Tag tag) throws Exception {
        byte[] cmd_data = {0x59};
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * Same 13-byte 0x58 frame as putIDT, but only id[0] to id[8] are sent and the last three slots
     * carry ver[0] to ver[2]; id needs 9 bytes and ver needs 3.
     */
    public byte[] putIDT9(Tag tag, byte[] id, byte[] ver) throws Exception {
        byte[] cmd_data = new byte[13];
        cmd_data[0] = 0x58;
        cmd_data[1] = id[0];
        cmd_data[2] = id[1];
        cmd_data[3] = id[2];
        cmd_data[4] = id[3];
        cmd_data[5] = id[4];
        cmd_data[6] = id[5];
        cmd_data[7] = id[6];
        cmd_data[8] = id[7];
        cmd_data[9] = id[8];
        cmd_data[10] = ver[0];
        cmd_data[11] = ver[1];
        cmd_data[12] = ver[2];

        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * Sends the same 0x59 frame as getIDT and returns the reply unchecked.
     */
    public byte[] getIDT9(Tag tag) throws Exception {
        byte[] cmd_data = {0x59};
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected()) isoDep.close();
        }
        return nfctag_response;
    }

    /**
     * A 12-byte 0x58 frame: eight id bytes followed by three ver bytes, one byte shorter than the
     * putIDT9 frame.
     */
    public byte[] putIDT8(Tag tag, byte[] id, byte[] ver)throws Exception {
        byte[] cmd_data = new byte[12];
        cmd_data[0] = 0x58;
        cmd_data[1] = id[0];
        cmd_data[2] = id[1];
        cmd_data[3] = id[2];
        cmd_data[4] = id[3];
        cmd_data[5] = id[4];
        cmd_data[6] = id[5];
        cmd_data[7] = id[6];
        cmd_data[8] = id[7];
        cmd_data[9] = ver[0];
        cmd_data[10] = ver[1];
        cmd_data[11] = ver[2];
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected())  isoDep.close();
        }
        return nfctag_response;
    }

    public byte[] getIDT8(Tag tag)throws Exception {
        // 89 is decimal for 0x59, so this frame is identical to those of getIDT and getIDT9.
        byte[] cmd_data = {89};
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            isoDep.setTimeout(20);
            nfctag_response = isoDep.transceive(cmd_data);
        } finally {
            if (isoDep.isConnected())  isoDep.close();
        }
        return nfctag_response;
    }
}
