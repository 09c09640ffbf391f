// Stand-in for the USB NFC reader (a CR95HF-style transceiver on a serial bridge) that UsbReader drives through the felhr UsbSerialDevice, answering with a tag placed on it.
package evvavik.devices;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Frames from the app: {0x00, command, length, data...} (UsbReader's form, as its write-block and
 * undefined-data frames show). Answers: {result code, length, data...}. Commands:
 *
 * <pre>
 * 01        identification           -> 00 len "NFC FS2JAST4" 00 crc crc
 * 02 p ..   protocol select (p: 01 ISO 15693, 02 ISO 14443-A; 00 field off) -> 00 00
 * 04 frame  send/receive in the selected protocol:
 *           ISO 15693: the frame goes to the NFC-V tag -> 80 len answer crc crc 00
 *           ISO 14443-A: 26/52 REQA/WUPA -> ATQA; 93 20 -> UID + BCC; 93 70 .. -> SAK;
 *           E0 x RATS -> ATS 06 75 80 ..; an I-block (PCB 02/03) carries an ISO-DEP command to
 *           the card -> 80 len PCB answer crc crc 08 00 00
 *           no tag, or no answer -> 87 00 (timeout)
 * 07 ..     idle -> 00 01 00        08 ..  read register -> 00 01 00
 * 09 ..     write register -> 00 00 55  echo -> 55
 * </pre>
 * Unknown commands answer 82 00; an empty frame is not answered. For a serial link: {@link
 * #written} takes bytes from the phone and {@link #read} gives the reader's pending answer bytes.
 */
public class UsbNfcReader {
    private static final byte[] IDN = "NFC FS2JAST4\0".getBytes(StandardCharsets.US_ASCII);

    private NfcVTag nfcV;
    private IsoDepCard isoDep;
    private byte[] uid14443 = {0x04, 0x11, 0x22, 0x33};
    private int protocol = 0;
    private final Deque<Byte> pending = new ArrayDeque<>();

    /** Puts an NFC-V tag on the reader (null: none). */
    public void placeNfcV(NfcVTag tag) {
        nfcV = tag;
    }

    /** Puts an ISO-DEP card on the reader (null: none); uid4 is its 4-byte UID. */
    public void placeIsoDep(IsoDepCard card, byte[] uid4) {
        isoDep = card;
        if (uid4 != null)
            uid14443 = uid4.clone();
    }

    public int getProtocol() {
        return protocol;
    }

    /** Bytes written by the phone (one frame per write); the answer is queued for {@link #read}. */
    public synchronized void written(byte[] frame) {
        byte[] a = exchange(frame);
        if (a != null)
            for (byte b : a)
                pending.add(b);
    }

    /** Up to buf.length pending answer bytes; -1 when none (a serial read timeout). */
    public synchronized int read(byte[] buf) {
        if (pending.isEmpty())
            return -1;
        int n = 0;
        while (n < buf.length && !pending.isEmpty())
            buf[n++] = pending.poll();
        return n;
    }

    /** The answer to one frame, or null when the reader does not answer. */
    public byte[] exchange(byte[] f) {
        if (f == null || f.length < 2)
            return null;
        int at = f[0] == 0x00 && f.length >= 3 ? 1 : 0;
        int cmd = f[at] & 0xFF;
        int len = at + 1 < f.length ? f[at + 1] & 0xFF : 0;
        byte[] data = Arrays.copyOfRange(f, Math.min(f.length, at + 2), Math.min(f.length, at + 2 + len));
        switch (cmd) {
            case 0x01: {
                byte[] d = Arrays.copyOf(IDN, IDN.length + 2);
                int crc = crc16(IDN, IDN.length);
                d[IDN.length] = (byte) crc;
                d[IDN.length + 1] = (byte) (crc >> 8);
                return result(0x00, d);
            }
            case 0x02:
                protocol = data.length > 0 ? data[0] & 0xFF : 0;
                return new byte[]{0x00, 0x00};
            case 0x04:
                return sendRecv(data);
            case 0x07:
            case 0x08:
                return new byte[]{0x00, 0x01, 0x00};
            case 0x09:
                return new byte[]{0x00, 0x00};
            case 0x55:
                return new byte[]{0x55};
            default:
                return new byte[]{(byte) 0x82, 0x00};
        }
    }

    private static byte[] result(int code, byte[] d) {
        byte[] a = new byte[2 + d.length];
        a[0] = (byte) code;
        a[1] = (byte) d.length;
        System.arraycopy(d, 0, a, 2, d.length);
        return a;
    }

    private static final byte[] TIMEOUT = {(byte) 0x87, 0x00};

    private byte[] sendRecv(byte[] d) {
        if (d.length == 0)
            return TIMEOUT.clone();
        if (protocol == 0x01) {
            if (nfcV == null)
                return TIMEOUT.clone();
            byte[] answer = nfcV.transceive(d);
            if (answer == null)
                return TIMEOUT.clone();
            byte[] out = Arrays.copyOf(answer, answer.length + 3);
            int crc = crc16(answer, answer.length);
            out[answer.length] = (byte) crc;
            out[answer.length + 1] = (byte) (crc >> 8);
            return result(0x80, out);
        }
        if (protocol == 0x02) {
            if (isoDep == null)
                return TIMEOUT.clone();
            int b0 = d[0] & 0xFF;
            byte[] answer;
            if ((b0 == 0x26 || b0 == 0x52) && d.length <= 2)
                answer = new byte[]{0x44, 0x00}; // ATQA
            else if (b0 == 0x93 && d.length >= 2 && (d[1] & 0xFF) == 0x20)
                answer = new byte[]{uid14443[0], uid14443[1], uid14443[2], uid14443[3],
                        (byte) (uid14443[0] ^ uid14443[1] ^ uid14443[2] ^ uid14443[3])};
            else if (b0 == 0x93 && d.length >= 2 && (d[1] & 0xFF) == 0x70)
                answer = new byte[]{0x20}; // SAK: ISO 14443-4
            else if (b0 == 0xE0)
                answer = new byte[]{0x06, 0x75, (byte) 0x80, 0x60, 0x02, (byte) 0xF0}; // ATS
            else if (b0 == 0x02 || b0 == 0x03) {
                byte[] r = isoDep.transceive(Arrays.copyOfRange(d, 1, d.length));
                if (r == null)
                    return TIMEOUT.clone();
                answer = new byte[1 + r.length];
                answer[0] = (byte) b0;
                System.arraycopy(r, 0, answer, 1, r.length);
            } else
                return TIMEOUT.clone();
            byte[] out = Arrays.copyOf(answer, answer.length + 5);
            int crc = crc16a(answer, answer.length);
            out[answer.length] = (byte) crc;
            out[answer.length + 1] = (byte) (crc >> 8);
            out[answer.length + 2] = 0x08; // 8 significant bits in the last byte
            return result(0x80, out);
        }
        return TIMEOUT.clone();
    }

    /** ISO 15693 CRC (poly 0x8408, init 0xFFFF, complemented), low byte first. */
    static int crc16(byte[] b, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return ~crc & 0xFFFF;
    }

    /** ISO 14443-A CRC (poly 0x8408, init 0x6363), low byte first. */
    static int crc16a(byte[] b, int n) {
        int crc = 0x6363;
        for (int i = 0; i < n; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return crc & 0xFFFF;
    }
}
