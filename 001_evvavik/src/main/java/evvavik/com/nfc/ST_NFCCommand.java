package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.io.IOException;

import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.ou21010518.DataDevice;

/**
 * ISO 15693 requests to an NFC-V tag (ST M24LR / ST25DV family). Every answer starts with the
 * tag's response flags, so byte 0 is the status: 0x00 done, 0x01 error (the error code follows).
 * A request the phone could not deliver answers {0x01}. Reads throw UnexpectedNfcException when
 * the tag leaves the field or answers success without the blocks asked for. In USB mode the
 * frames go through the USB reader instead of the phone's NFC.
 */
public class ST_NFCCommand {
    private static final String TAG = "ST_NFCCommand";

    // request flags
    private static final byte FLAG_HIGH_DATA_RATE = 0x02;
    private static final byte FLAG_INVENTORY = 0x04;
    private static final byte FLAG_PROTOCOL_EXTENSION = 0x08;
    private static final byte FLAG_ONE_SLOT = 0x20;

    // commands
    private static final byte CMD_INVENTORY = 0x01;
    private static final byte CMD_READ_SINGLE_BLOCK = 0x20;
    private static final byte CMD_WRITE_SINGLE_BLOCK = 0x21;
    private static final byte CMD_READ_MULTIPLE_BLOCK = 0x23;
    private static final byte CMD_GET_SYSTEM_INFO = 0x2B;
    private static final byte CMD_WRITE_EH_CFG = (byte) 0xA1;
    private static final byte CMD_SET_RST_EH_EN = (byte) 0xA2;
    private static final byte CMD_CHECK_EH_EN = (byte) 0xA3;
    private static final byte CMD_WRITE_D0_CFG = (byte) 0xA4;
    private static final byte CMD_PRESENT_PASSWORD = (byte) 0xB3;

    private static final byte ST_MANUFACTURER = 0x02;

    private static final int BLOCK_BYTES = 4;
    /** A multiple-block read stays inside one 32-block sector. */
    private static final int SECTOR_BLOCKS = 32;

    private static byte[] failed() {
        return new byte[]{0x01};
    }

    /** Sends one frame; TagLostException goes to the caller, other failures answer {0x01}. */
    private static byte[] transceive(Tag tag, byte[] frame) throws TagLostException {
        if (ProductRef.isUsbReadMode) {
            if (UsbReader.getInstance() == null)
                return failed();
            byte[] answer = UsbReader.writeUndefinedData(frame);
            return (answer == null || answer.length == 0) ? failed() : answer;
        }
        if (tag == null)
            return failed();
        NfcV nfcv = NfcV.get(tag);
        if (nfcv == null)
            return failed();
        try {
            nfcv.connect();
            byte[] answer = nfcv.transceive(frame);
            return (answer == null || answer.length == 0) ? failed() : answer;
        } catch (TagLostException e) {
            throw e;
        } catch (IOException e) {
            Log.w(TAG, "transceive " + Helper.getHexStr(frame) + ": " + e);
            return failed();
        } finally {
            try {
                nfcv.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** For requests other than reads: a lost tag is one more failed answer. */
    private static byte[] send(Tag tag, byte[] frame) {
        try {
            return transceive(tag, frame);
        } catch (TagLostException e) {
            return failed();
        }
    }

    private static byte[] read(Tag tag, byte[] frame) {
        try {
            return transceive(tag, frame);
        } catch (TagLostException e) {
            throw new UnexpectedNfcException("tag lost during read", e);
        }
    }

    /** Request head: flags, command, then the block address (low byte first). */
    private static byte[] addressed(byte command, int block, int extra, DataDevice device) {
        boolean twoBytes = device.isBasedOnTwoBytesAddress();
        byte[] frame = new byte[(twoBytes ? 4 : 3) + extra];
        frame[0] = twoBytes ? (byte) (FLAG_HIGH_DATA_RATE | FLAG_PROTOCOL_EXTENSION) : FLAG_HIGH_DATA_RATE;
        frame[1] = command;
        frame[2] = (byte) block;
        if (twoBytes)
            frame[3] = (byte) (block >> 8);
        return frame;
    }

    public static byte[] SendInventoryCommand(Tag tag) {
        return send(tag, new byte[]{(byte) (FLAG_HIGH_DATA_RATE | FLAG_INVENTORY | FLAG_ONE_SLOT), CMD_INVENTORY, 0x00});
    }

    /**
     * Get System Info, first with the protocol extension flag (two-byte memory size, for tags
     * above 2048 bytes), then without it. Records in the device which layout answered. In USB
     * mode the reader's stored answer for its tag is given.
     */
    public static byte[] SendGetSystemInfoCommandCustom(Tag tag, DataDevice device) {
        if (ProductRef.isUsbReadMode) {
            device.setBasedOnTwoBytesAddress(false);
            UsbReader.OUReaderConnection reader = UsbReader.getInstance();
            if (reader == null || reader.getNfcVTag() == null || reader.getNfcVTag().getTagInfo() == null)
                return failed();
            return reader.getNfcVTag().getTagInfo();
        }
        byte[] answer = send(tag, new byte[]{(byte) (FLAG_HIGH_DATA_RATE | FLAG_PROTOCOL_EXTENSION), CMD_GET_SYSTEM_INFO});
        if (answer[0] == 0x00 && answer.length >= 16) {
            device.setBasedOnTwoBytesAddress(true);
            return answer;
        }
        answer = send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_GET_SYSTEM_INFO});
        if (answer[0] == 0x00)
            device.setBasedOnTwoBytesAddress(false);
        return answer;
    }

    /** Presents a 32-bit password; passwordNumber picks the tag's password (1 to 3). */
    public static byte[] SendPresentPasswordCommand(Tag tag, byte passwordNumber, byte[] password, DataDevice device) {
        return presentPassword(tag, passwordNumber, password, 4);
    }

    /** The ST25DV form: a 64-bit password. */
    public static byte[] SendPresentPasswordCommandForIC16(Tag tag, byte passwordNumber, byte[] password, DataDevice device) {
        return presentPassword(tag, passwordNumber, password, 8);
    }

    private static byte[] presentPassword(Tag tag, byte passwordNumber, byte[] password, int length) {
        byte[] frame = new byte[4 + length];
        frame[0] = FLAG_HIGH_DATA_RATE;
        frame[1] = CMD_PRESENT_PASSWORD;
        frame[2] = ST_MANUFACTURER;
        frame[3] = passwordNumber;
        System.arraycopy(password, 0, frame, 4, length);
        return send(tag, frame);
    }

    /** Reads nbBlocks (1 to 255) blocks from start ({high, low}) with Read Multiple Block. */
    public static byte[] SendReadMultipleBlockCommandCustom(Tag tag, byte[] start, byte nbBlocks, DataDevice device) {
        return readMultiple(tag, Helper.Convert2bytesHexaFormatToInt(start), nbBlocks & 0xFF, device);
    }

    /** As above with a two-byte count ({high, low}). */
    public static byte[] SendReadMultipleBlockCommandCustom2(Tag tag, byte[] start, byte[] nbBlocks, DataDevice device) {
        return readMultiple(tag, Helper.Convert2bytesHexaFormatToInt(start), Helper.Convert2bytesHexaFormatToInt(nbBlocks), device);
    }

    private static byte[] readMultiple(Tag tag, int first, int count, DataDevice device) {
        byte[] result = new byte[1 + count * BLOCK_BYTES];
        int done = 0;
        while (done < count) {
            int block = first + done;
            int n = Math.min(count - done, SECTOR_BLOCKS - block % SECTOR_BLOCKS);
            byte[] frame = addressed(CMD_READ_MULTIPLE_BLOCK, block, 1, device);
            frame[frame.length - 1] = (byte) (n - 1);
            byte[] answer = read(tag, frame);
            if (answer[0] != 0x00)
                return answer;
            if (answer.length < 1 + n * BLOCK_BYTES)
                throw new UnexpectedNfcException("read " + n + " blocks from " + block + ", got " + Helper.getHexStr(answer));
            System.arraycopy(answer, 1, result, 1 + done * BLOCK_BYTES, n * BLOCK_BYTES);
            done += n;
        }
        return result;
    }

    /** Reads nbBlocks ({high, low}) blocks one Read Single Block at a time. */
    public static byte[] Send_several_ReadSingleBlockCommands_NbBlocks(Tag tag, byte[] start, byte[] nbBlocks, DataDevice device) {
        int first = Helper.Convert2bytesHexaFormatToInt(start);
        int count = Helper.Convert2bytesHexaFormatToInt(nbBlocks);
        byte[] result = new byte[1 + count * BLOCK_BYTES];
        for (int i = 0; i < count; i++) {
            byte[] answer = read(tag, addressed(CMD_READ_SINGLE_BLOCK, first + i, 0, device));
            if (answer[0] != 0x00)
                return answer;
            if (answer.length < 1 + BLOCK_BYTES)
                throw new UnexpectedNfcException("read block " + (first + i) + ", got " + Helper.getHexStr(answer));
            System.arraycopy(answer, 1, result, 1 + i * BLOCK_BYTES, BLOCK_BYTES);
        }
        return result;
    }

    /**
     * Writes data from start ({high, low}) one Write Single Block per four bytes; a short last
     * block is filled with 0xFF, as SP_NFCCommand does. Answers the first failed write, else the last answer.
     */
    public static byte[] SendWriteMultipleBlockCommand(Tag tag, byte[] start, byte[] data, DataDevice device) {
        int first = Helper.Convert2bytesHexaFormatToInt(start);
        byte[] answer = failed();
        for (int i = 0; i * BLOCK_BYTES < data.length; i++) {
            byte[] frame = addressed(CMD_WRITE_SINGLE_BLOCK, first + i, BLOCK_BYTES, device);
            int head = frame.length - BLOCK_BYTES;
            for (int k = 0; k < BLOCK_BYTES; k++)
                frame[head + k] = i * BLOCK_BYTES + k < data.length ? data[i * BLOCK_BYTES + k] : (byte) 0xFF;
            answer = send(tag, frame);
            if (answer[0] != 0x00)
                return answer;
        }
        return answer;
    }

    public static byte[] SendWriteEHconfigCommand(Tag tag, byte config, DataDevice device) {
        return send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_WRITE_EH_CFG, ST_MANUFACTURER, config});
    }

    public static byte[] SendSetEHenableCommand(Tag tag, DataDevice device) {
        return send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_SET_RST_EH_EN, ST_MANUFACTURER, 0x01});
    }

    public static byte[] SendResetEHenableCommand(Tag tag, DataDevice device) {
        return send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_SET_RST_EH_EN, ST_MANUFACTURER, 0x00});
    }

    /** Answers the status and the energy-harvesting control register. */
    public static byte[] SendCheckEHenableCommand(Tag tag, DataDevice device) {
        return send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_CHECK_EH_EN, ST_MANUFACTURER});
    }

    public static byte[] SendWriteD0configCommand(Tag tag, byte config, DataDevice device) {
        return send(tag, new byte[]{FLAG_HIGH_DATA_RATE, CMD_WRITE_D0_CFG, ST_MANUFACTURER, config});
    }
}
