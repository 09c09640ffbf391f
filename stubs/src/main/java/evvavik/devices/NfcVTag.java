// Stand-in for an ISO 15693 (NFC-V) device tag of the ST M24LR / ST25DV kind: block memory answering the request frames the app sends.
package evvavik.devices;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory of 4-byte blocks. {@link #transceive} takes a request frame (flags, command, ...) and
 * gives the answer, status byte first: 0x00 done, or 0x01 and an ISO 15693 error code (0x01 not
 * supported, 0x02 not recognised, 0x0F unknown error, 0x10 block not available, 0x12 block
 * locked). Flag 0x08 (protocol extension) makes block addresses two bytes, low byte first, and
 * asks Get System Info for the two-byte memory-size layout, which only a tag made with
 * {@code twoByteLayout} answers. The ST commands (manufacturer code 0x02) are present password
 * 0xB3, write EH config 0xA1, set/reset EH 0xA2, check EH 0xA3, write D0 config 0xA4.
 * A {@link WriteListener} lets the caller play the tag's microcontroller (e.g. answer a command
 * block the app writes).
 */
public class NfcVTag {
    /** Called after each block write; may change memory. */
    public interface WriteListener {
        void written(NfcVTag tag, int block);
    }

    private final byte[] uid; // MSB first: E0, manufacturer, product code, serial
    private final byte[] memory;
    private final boolean twoByteLayout;
    private int dsfid = 0, afi = 0, icReference = 0;
    private int ehConfig = 0, ehControl = 0, d0Config = 0;
    private final Map<Integer, byte[]> passwords = new HashMap<>();
    private final boolean[] locked;
    private int presented = 0;
    private WriteListener listener;
    private boolean present = true;

    /**
     * @param uid8          the UID, most significant byte first (E0, 02, product code, serial)
     * @param blocks        number of 4-byte blocks
     * @param twoByteLayout answers Get System Info with the protocol extension flag (tags above
     *                      2048 bytes)
     */
    public NfcVTag(byte[] uid8, int blocks, boolean twoByteLayout) {
        this.uid = uid8.clone();
        this.memory = new byte[blocks * 4];
        this.locked = new boolean[blocks];
        this.twoByteLayout = twoByteLayout;
    }

    /** An M24LR04E-like tag (product code 0x5A, 128 blocks, one-byte addresses). */
    public static NfcVTag m24lr04e(long serial) {
        byte[] u = new byte[8];
        u[0] = (byte) 0xE0;
        u[1] = 0x02;
        u[2] = 0x5A;
        for (int i = 0; i < 5; i++)
            u[7 - i] = (byte) (serial >> (8 * i));
        return new NfcVTag(u, 128, false);
    }

    public int blockCount() {
        return memory.length / 4;
    }

    public void setWriteListener(WriteListener l) {
        listener = l;
    }

    /** A tag taken out of the field answers nothing (null). */
    public void setPresent(boolean p) {
        present = p;
    }

    /** Sets password number n (1..3); its length (4 or 8 bytes) is the one presented. */
    public void setPassword(int n, byte[] password) {
        passwords.put(n, password.clone());
    }

    /** Write-protects blocks from..to; writing them needs password n presented. */
    public void lock(int from, int to) {
        for (int b = from; b <= to; b++)
            locked[b] = true;
    }

    public int getEhConfig() {
        return ehConfig;
    }

    public int getD0Config() {
        return d0Config;
    }

    public void write(int block, byte[] data) {
        System.arraycopy(data, 0, memory, block * 4, data.length);
    }

    public void writeInts(int block, int... data) {
        for (int i = 0; i < data.length; i++)
            memory[block * 4 + i] = (byte) data[i];
    }

    public byte[] read(int block, int count) {
        return Arrays.copyOfRange(memory, block * 4, (block + count) * 4);
    }

    /** Get System Info answer in the layout asked for (without the extension flag: one-byte size). */
    public byte[] systemInfo(boolean twoByte) {
        int n = blockCount() - 1;
        byte[] a = new byte[twoByte ? 16 : 15];
        a[0] = 0x00;
        a[1] = 0x0F; // DSFID, AFI, memory size and IC reference present
        for (int i = 0; i < 8; i++)
            a[2 + i] = uid[7 - i];
        a[10] = (byte) dsfid;
        a[11] = (byte) afi;
        int at = 12;
        a[at++] = (byte) n;
        if (twoByte)
            a[at++] = (byte) (n >> 8);
        a[at++] = 3; // block size - 1
        a[at] = (byte) icReference;
        return a;
    }

    private static byte[] error(int code) {
        return new byte[]{0x01, (byte) code};
    }

    public byte[] transceive(byte[] f) {
        if (!present)
            return null;
        if (f == null || f.length < 2)
            return error(0x02);
        boolean ext = (f[0] & 0x08) != 0;
        boolean addressed = (f[0] & 0x20) != 0 && (f[0] & 0x04) == 0;
        int p = 2;
        if (addressed)
            p += 8; // the UID follows the command; this tag answers any
        int cmd = f[1] & 0xFF;
        switch (cmd) {
            case 0x01: { // inventory
                byte[] a = new byte[10];
                a[1] = (byte) dsfid;
                for (int i = 0; i < 8; i++)
                    a[2 + i] = uid[7 - i];
                return a;
            }
            case 0x2B: // get system info
                if (ext && !twoByteLayout)
                    return error(0x01);
                return systemInfo(ext);
            case 0x20: { // read single block
                int b = address(f, p, ext);
                if (b < 0 || b >= blockCount())
                    return error(0x10);
                byte[] a = new byte[5];
                System.arraycopy(memory, b * 4, a, 1, 4);
                return a;
            }
            case 0x23: { // read multiple blocks
                int b = address(f, p, ext);
                int at = p + (ext ? 2 : 1);
                if (b < 0 || at >= f.length)
                    return error(0x02);
                int n = (f[at] & 0xFF) + 1;
                if (b + n > blockCount())
                    return error(0x10);
                byte[] a = new byte[1 + 4 * n];
                System.arraycopy(memory, b * 4, a, 1, 4 * n);
                return a;
            }
            case 0x21: { // write single block
                int b = address(f, p, ext);
                int at = p + (ext ? 2 : 1);
                if (b < 0 || at + 4 > f.length)
                    return error(0x02);
                if (b >= blockCount())
                    return error(0x10);
                if (locked[b] && presented == 0)
                    return error(0x12);
                System.arraycopy(f, at, memory, b * 4, 4);
                if (listener != null)
                    listener.written(this, b);
                return new byte[]{0x00};
            }
            case 0xB3: { // present password
                if (f.length < 5 || f[2] != 0x02)
                    return error(0x02);
                byte[] want = passwords.get(f[3] & 0xFF);
                byte[] given = Arrays.copyOfRange(f, 4, f.length);
                if (want == null || !Arrays.equals(want, given))
                    return error(0x0F);
                presented = f[3] & 0xFF;
                return new byte[]{0x00};
            }
            case 0xA1:
                if (f.length < 4)
                    return error(0x02);
                ehConfig = f[3] & 0xFF;
                return new byte[]{0x00};
            case 0xA2:
                if (f.length < 4)
                    return error(0x02);
                ehControl = (ehControl & ~1) | (f[3] & 1);
                return new byte[]{0x00};
            case 0xA3:
                return new byte[]{0x00, (byte) ehControl};
            case 0xA4:
                if (f.length < 4)
                    return error(0x02);
                d0Config = f[3] & 0xFF;
                return new byte[]{0x00};
            default:
                return error(0x01);
        }
    }

    private static int address(byte[] f, int p, boolean ext) {
        if (f.length < p + (ext ? 2 : 1))
            return -1;
        return ext ? (f[p] & 0xFF) | (f[p + 1] & 0xFF) << 8 : f[p] & 0xFF;
    }

    // ---------------------------------------------------------------- layout of a reading

    /** Blocks the app reads (ST_15693, NFCVReadTask, ReadMemory). */
    public static final int BLOCK_NAME = 11, BLOCK_UNIT = 17, BLOCK_KEY_INFO = 18,
            BLOCK_KEY_COMMAND = 21, BLOCK_LAST_MEMORY = 27, BLOCK_KEY_FLAG = 26, BLOCK_HEADER = 32;

    /** Product codes of the header's high nibble (EPromInfo). */
    public static final int KD = 1, KI = 2, KP = 3, KG = 4, KN = 5, KL = 6, KB = 7, OUWATCH = 8,
            HOSPITAL = 9, HEALTH_CARD = 10;

    /**
     * The device header at block 32 as EPromInfo reads it (little-endian words): product code in
     * the high nibble of byte 0, device type, max memory (records per user), max user, operation
     * mode (low nibble function mode; bit 0x10 clear = little-endian), record area start (byte
     * address), current user (1..max user).
     */
    public void layHeader(int product, int deviceType, int maxMemory, int maxUser, int operationMode,
                          int memStartByte, int curUser) {
        writeInts(BLOCK_HEADER, product << 4, deviceType, maxMemory & 0xFF,
                maxMemory >> 8 & 0xFF, maxUser, operationMode & ~0x10, memStartByte & 0xFF,
                memStartByte >> 8 & 0xFF, curUser, 0, 0, 0);
    }

    /**
     * The seven-character model name at bytes 3..9 of block 11 (4..10 of the read answer, which
     * starts with its status byte); byte 0 becomes the NDEF
     * capability-container magic E1 (225), which makes NFCVReadTask read the name.
     */
    public void layModelName(String name) {
        memory[0] = (byte) 0xE1;
        byte[] b = Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 7);
        System.arraycopy(b, 0, memory, BLOCK_NAME * 4 + 3, 7);
    }

    /**
     * The last-memory pointers at block 27 (LastMemFormat): two bytes per user from byte 0 (KP
     * users 1..6), then KD at 12, KI at 14, KG at 16, KS at 18; little-endian; pointer n means n
     * records, the newest at n - 1. slot is the byte offset.
     */
    public void layPointer(int slot, int pointer) {
        writeIntsAt(BLOCK_LAST_MEMORY * 4 + slot, pointer & 0xFF, pointer >> 8 & 0xFF);
    }

    /**
     * A record of two blocks at the place the app reads record n (1-based) of the current user:
     * memStart / 4 + maxMemory * (curUser - 1) * 2 + (n - 1) * 2.
     */
    public void layRecord(int memStartByte, int maxMemory, int curUser, int n, byte[] record8) {
        write(memStartByte / 4 + maxMemory * (curUser - 1) * 2 + (n - 1) * 2, record8);
    }

    /**
     * Key lock (KL) state at block 18 as KeyInfo reads it: status (byte 0), error code (byte 2),
     * serial at block 19 (four bytes; the app shows it as hex when it starts 0x15 0x90).
     */
    public void layKeyInfo(int status, int errorCode, byte[] serial4) {
        writeInts(BLOCK_KEY_INFO, status, 0, errorCode, 0);
        write(BLOCK_KEY_INFO + 1, serial4);
    }

    /**
     * Makes the lock answer the key commands as ReadMemory waits for them: when the app sets the
     * flag block 26 to 10 10 10 10 after writing its command to block 21, block 26 becomes
     * 01 00 00 00 (accepted) or 00 00 00 00 (refused). The command block is left for the caller to
     * read with {@link #read}.
     */
    public void answerKeyCommands(final boolean accept) {
        setWriteListener(new WriteListener() {
            @Override
            public void written(NfcVTag tag, int block) {
                byte[] flag = tag.read(BLOCK_KEY_FLAG, 1);
                if (block == BLOCK_KEY_FLAG && flag[0] == 0x10 && flag[3] == 0x10)
                    tag.writeInts(BLOCK_KEY_FLAG, accept ? 1 : 0, 0, 0, 0);
            }
        });
    }

    private void writeIntsAt(int byteAddress, int... data) {
        for (int i = 0; i < data.length; i++)
            memory[byteAddress + i] = (byte) data[i];
    }
}
