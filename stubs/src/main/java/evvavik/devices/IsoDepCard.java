// Stand-in for an ISO-DEP (NFC-A) device card: byte memory and sensor registers answering the one-byte-opcode commands the app sends.
package evvavik.devices;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * {@link #transceive} takes a command frame and gives the answer; data answers end with the status
 * word 90 00, unknown opcodes answer 6D 00, bad lengths 67 00, addresses outside memory 6A 82.
 * Commands (from SP_NFCCommand, NfcATagFn, NfcATagUtil, KjNfc, SPW41004B, NFCAReadTask):
 *
 * <pre>
 * 0F               chip id: {chip, version} (two bytes, no status word)
 * 57 n aH aL       read n bytes at aH*256+aL        56 n aH aL d..   write n bytes
 * 55 aH aL         read one byte                    54 aH aL d       write one byte
 * 53 a n           read n bytes at a (0..255)       52 a n d..       write n bytes at a
 * 51 a             read one byte at a               50 a d           write one byte at a
 * 58 id..          store the IDT id (2, 11 or 12 bytes); answers 90 00
 * 59               IDT: 00, id, flags, two BCD bytes, 90 00 (Kd1471Format)
 * 04               PI register: {pi, 90, 00} (RFC sensor product code, RFCInfo)
 * 10               READT: {temp hi, temp lo, humidity hi, humidity lo, 90, 00} (KdFormatRFC)
 * 03 d             output register                  05  EEPROM mode {mode, 90, 00}
 * 01 p, 02 m ...   power / TENS settings, kept      (empty) sensor counts, six bytes LE
 * </pre>
 */
public class IsoDepCard {
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private final byte[] memory;
    private int chipId;
    private int chipVersion = 0;
    private byte[] idtId = new byte[12];
    private int idtFlags = 0;
    private int idtBcd = 0;
    private int pi = 0;
    private int readtTemp = 0, readtHumidity = 0;
    private int eepMode = 0;
    private int out = 0;
    private byte[] power = new byte[0], tens = new byte[0];
    private int countRef, countSen, countB1;
    private boolean present = true;

    public IsoDepCard(int chipId, int memoryBytes) {
        this.chipId = chipId;
        this.memory = new byte[memoryBytes];
    }

    public void setPresent(boolean p) {
        present = p;
    }

    public void setChipId(int chip, int version) {
        chipId = chip;
        chipVersion = version;
    }

    public void write(int address, byte[] data) {
        System.arraycopy(data, 0, memory, address, data.length);
    }

    public byte[] read(int address, int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }

    public byte[] getPower() {
        return power.clone();
    }

    public byte[] getTens() {
        return tens.clone();
    }

    public int getOut() {
        return out;
    }

    public byte[] getIdtId() {
        return idtId.clone();
    }

    private static byte[] withOk(byte[] data) {
        byte[] a = Arrays.copyOf(data, data.length + 2);
        a[data.length] = (byte) 0x90;
        return a;
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    private boolean inside(int address, int n) {
        return address >= 0 && n >= 0 && address + n <= memory.length;
    }

    public byte[] transceive(byte[] f) {
        if (!present)
            return null;
        if (f == null)
            return sw(0x67, 0x00);
        if (f.length == 0)
            return new byte[]{(byte) countRef, (byte) (countRef >> 8), (byte) countSen,
                    (byte) (countSen >> 8), (byte) countB1, (byte) (countB1 >> 8)};
        int op = f[0] & 0xFF;
        switch (op) {
            case 0x0F:
                return new byte[]{(byte) chipId, (byte) chipVersion};
            case 0x57:
            case 0x56: {
                if (f.length < 4)
                    return sw(0x67, 0x00);
                int n = f[1] & 0xFF;
                int a = (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
                if (!inside(a, n))
                    return sw(0x6A, 0x82);
                if (op == 0x57)
                    return withOk(read(a, n));
                if (f.length < 4 + n)
                    return sw(0x67, 0x00);
                System.arraycopy(f, 4, memory, a, n);
                return OK.clone();
            }
            case 0x55:
            case 0x54: {
                if (f.length < (op == 0x55 ? 3 : 4))
                    return sw(0x67, 0x00);
                int a = (f[1] & 0xFF) << 8 | (f[2] & 0xFF);
                if (!inside(a, 1))
                    return sw(0x6A, 0x82);
                if (op == 0x55)
                    return withOk(read(a, 1));
                memory[a] = f[3];
                return OK.clone();
            }
            case 0x53:
            case 0x52: {
                if (f.length < 3)
                    return sw(0x67, 0x00);
                int a = f[1] & 0xFF;
                int n = f[2] & 0xFF;
                if (!inside(a, n))
                    return sw(0x6A, 0x82);
                if (op == 0x53)
                    return withOk(read(a, n));
                if (f.length < 3 + n)
                    return sw(0x67, 0x00);
                System.arraycopy(f, 3, memory, a, n);
                return OK.clone();
            }
            case 0x51:
            case 0x50: {
                if (f.length < (op == 0x51 ? 2 : 3))
                    return sw(0x67, 0x00);
                int a = f[1] & 0xFF;
                if (!inside(a, 1))
                    return sw(0x6A, 0x82);
                if (op == 0x51)
                    return withOk(read(a, 1));
                memory[a] = f[2];
                return OK.clone();
            }
            case 0x58:
                if (f.length < 3)
                    return sw(0x67, 0x00);
                idtId = Arrays.copyOfRange(f, 1, f.length);
                return OK.clone();
            case 0x59: {
                byte[] a = new byte[1 + idtId.length + 3];
                System.arraycopy(idtId, 0, a, 1, idtId.length);
                a[1 + idtId.length] = (byte) idtFlags;
                a[2 + idtId.length] = (byte) (idtBcd >> 8);
                a[3 + idtId.length] = (byte) idtBcd;
                return withOk(a);
            }
            case 0x04:
                return withOk(new byte[]{(byte) pi});
            case 0x10:
                return withOk(new byte[]{(byte) (readtTemp >> 8), (byte) readtTemp,
                        (byte) (readtHumidity >> 8), (byte) readtHumidity});
            case 0x05:
                return withOk(new byte[]{(byte) eepMode});
            case 0x03:
                if (f.length < 2)
                    return sw(0x67, 0x00);
                out = f[1] & 0xFF;
                return OK.clone();
            case 0x01:
                power = Arrays.copyOfRange(f, 1, f.length);
                return OK.clone();
            case 0x02:
                tens = Arrays.copyOfRange(f, 1, f.length);
                return OK.clone();
            default:
                return sw(0x6D, 0x00);
        }
    }

    // ---------------------------------------------------------------- readings

    /**
     * KD NFC thermometer (chip 0x60/0x62, Kd1471Format): the 12-byte id and a reading in
     * hundredths of a degree (0..19999, BCD, the top digit in flag bit 0); flag bit 1 Celsius,
     * bit 2 a stored (memory) reading.
     */
    public void setKdReading(byte[] id12, int hundredths, boolean celsius, boolean memory) {
        idtId = id12.clone();
        int v = hundredths;
        idtBcd = (v / 1000 % 10) << 12 | (v / 100 % 10) << 8 | (v / 10 % 10) << 4 | v % 10;
        idtFlags = (v / 10000 & 1) | (celsius ? 2 : 0) | (memory ? 4 : 0);
    }

    /**
     * RFC sensor (chip 0x82/0x83): product code of the PI register (1 KD-3000 ambient, 2 axillary,
     * 3 forehead, 4/7 liquid, 5 diaper) and the READT sample: temperature in tenths of a degree
     * Celsius (signed), humidity in tenths of a percent.
     */
    public void setRfcReading(int productCode, int tenthsC, int humidityTenths) {
        pi = productCode;
        readtTemp = tenthsC;
        readtHumidity = humidityTenths;
    }

    public void setEepMode(int mode) {
        eepMode = mode;
    }

    /** The three counts the sensor answers to an empty frame (SPW41004B.pollTag). */
    public void setSensorCounts(int reference, int sensor, int b1) {
        countRef = reference;
        countSen = sensor;
        countB1 = b1;
    }

    /**
     * The device header at block 32 (byte 128) as EPromInfo reads it over ISO-DEP; the same
     * layout as {@link NfcVTag#layHeader}.
     */
    public void layHeader(int product, int deviceType, int maxMemory, int maxUser, int operationMode,
                          int memStartByte, int curUser) {
        write(32 * 4, new byte[]{(byte) (product << 4), (byte) deviceType, (byte) maxMemory,
                (byte) (maxMemory >> 8), (byte) maxUser, (byte) (operationMode & ~0x10),
                (byte) memStartByte, (byte) (memStartByte >> 8), (byte) curUser, 0, 0, 0});
    }

    /**
     * A health card as HealthCardFormat reads it: header product 10 at block 32; blocks 0-2
     * country code (3 ASCII) and 14 digits packed two a byte; blocks 3-12 name (total length + 1,
     * first-name length, first name, last name, UTF-8); block 13 gender digit and height (cm,
     * big-endian); block 17 birthday yyyyMMdd packed.
     */
    public void layHealthCard(String country, String digits14, String firstName, String lastName,
                              int gender, int heightCm, String yyyyMMdd) {
        layHeader(10, 0, 0, 0, 0, 0, 0);
        byte[] id = new byte[12];
        System.arraycopy(country.getBytes(StandardCharsets.US_ASCII), 0, id, 0, 3);
        System.arraycopy(packDigits(digits14), 0, id, 3, 7);
        write(0, id);
        byte[] first = firstName.getBytes(StandardCharsets.UTF_8);
        byte[] last = lastName.getBytes(StandardCharsets.UTF_8);
        byte[] name = new byte[40];
        name[0] = (byte) (first.length + last.length + 1);
        name[1] = (byte) first.length;
        System.arraycopy(first, 0, name, 2, first.length);
        System.arraycopy(last, 0, name, 2 + first.length, last.length);
        write(3 * 4, name);
        write(13 * 4, new byte[]{(byte) ('0' + gender), (byte) (heightCm >> 8), (byte) heightCm, 0});
        write(17 * 4, packDigits(yyyyMMdd));
    }

    /**
     * A TY-VH patient card (chip 0x83, DccNfcTask): format byte (0xA0) at 0x80; at 0x00 the record
     * number (16 ASCII), name (32 bytes Big5), gender (1 male, 2 female), birthday (8 ASCII
     * digits), bed (8 ASCII), reserved up to 0x9B.
     */
    public void layTyvhCard(int format, String recordNumber, String name, int gender, String yyyyMMdd, String bed) {
        byte[] body = new byte[0x9C];
        put(body, 0x00, 16, recordNumber.getBytes(StandardCharsets.US_ASCII));
        put(body, 0x10, 32, name.getBytes(Charset.forName("Big5")));
        body[0x30] = (byte) gender;
        put(body, 0x31, 8, yyyyMMdd.getBytes(StandardCharsets.US_ASCII));
        put(body, 0x39, 8, bed.getBytes(StandardCharsets.US_ASCII));
        write(0, body);
        memory[0x80] = (byte) format; // inside the reserved part of the body
    }

    private static void put(byte[] to, int at, int max, byte[] b) {
        System.arraycopy(b, 0, to, at, Math.min(max, b.length));
    }

    static byte[] packDigits(String digits) {
        byte[] b = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++)
            b[i / 2] |= (digits.charAt(i) - '0') << (i % 2 == 0 ? 4 : 0);
        return b;
    }
}
