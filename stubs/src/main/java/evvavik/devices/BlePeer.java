// Stand-in for a BLE measuring device (GATT peer): a UART bridge with a KP behind it, an I2C memory module, or the VScale, answering the app's characteristic writes and reads.
package evvavik.devices;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link #write} takes the value the app writes to a characteristic and gives the notification
 * the peer sends back on the READ characteristic (null: none); {@link #read} answers a
 * characteristic read. UUIDs match the app's SampleGattAttributes.
 *
 * <p>UART bridge (UartCmd, BLE4UartTask, BLE4UartMeasureTask, BLE4STRealtimeTask1):
 * <pre>
 * 09 00 00 00                         reset the UART stream          -> '!'
 * 03 len 00 00 data.. crc [0D 0A]     RayCRC frame to the device     -> '!' (bad checksum: FF)
 * 02 n 00 00                          n bytes of the UART stream     -> the bytes (00 when empty)
 * 10 n off                            n bytes of the UART stream from off, left in it
 * 03 data(10) crc 0D 0A (14 bytes)    gen2 module: the device's answer comes back at once
 * </pre>
 * The KP behind it takes the ten-byte commands of arrays.xml (1 start / 2 stop real-time, 3 set
 * time, 4 counts, 5 read record [1], 6 delete) and answers 11-byte frames: 45, five bytes, 65,
 * three bytes, checksum (all eleven bytes sum to 0 mod 256); real-time readings are FE lo hi (cuff
 * pressure) and a 45 .. 65 result frame.
 *
 * <p>I2C module (I2CCmd): 02 n aH aL reads -> 02 data; 03 n aH aL data writes -> 03; 34 01 xx power.
 *
 * <p>VScale (VscaleCmd): a read of its READ characteristic and any write answer the 16-byte
 * reading the caller set (header A0 live weight, A1 final; VscaleFormat layout).
 */
public class BlePeer {
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String FIRMWARE_REVISION = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String BRIDGE_SERVICE = "0b1e0100-0000-4000-8000-000000000000";
    public static final String BRIDGE_READ = "0b1e0101-0000-4000-8000-000000000000";
    public static final String BRIDGE_WRITE = "0b1e0102-0000-4000-8000-000000000000";
    public static final String BRIDGE_WRITE_F3 = "0b1e01f3-0000-4000-8000-000000000000";
    public static final String VSCALE_SERVICE = "0b1e0200-0000-4000-8000-000000000000";
    public static final String VSCALE_READ = "0b1e0201-0000-4000-8000-000000000000";
    public static final String VSCALE_WRITE = "0b1e0202-0000-4000-8000-000000000000";

    public enum Kind {UART_BRIDGE, I2C_MODULE, VSCALE}

    public static final int HEADER = 45, MARK = 65, PRESSURE = 0xFE;
    public static final int VSCALE_LIVE = 0xA0, VSCALE_FINAL = 0xA1;

    private final Kind kind;
    private final String name;
    private boolean gen2;
    private final List<Byte> stream = new ArrayList<>();
    private boolean realtime;
    private final byte[] eeprom = new byte[0x10000];
    private boolean powered;
    private byte[] vscale = new byte[0];

    // KP memory
    private int users = 1, memorySize = 100;
    private final List<byte[]> records = new ArrayList<>();
    private int[] clock;

    public BlePeer(Kind kind, String advertisedName) {
        this.kind = kind;
        this.name = advertisedName;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    /** A gen2 bridge reports firmware "V2.0" and takes the 14-byte command form. */
    public void setGen2(boolean g) {
        gen2 = g;
    }

    public String serviceUuid() {
        return kind == Kind.VSCALE ? VSCALE_SERVICE : BRIDGE_SERVICE;
    }

    public String notifyUuid() {
        return kind == Kind.VSCALE ? VSCALE_READ : BRIDGE_READ;
    }

    public String writeUuid() {
        return kind == Kind.VSCALE ? VSCALE_WRITE : gen2 ? BRIDGE_WRITE_F3 : BRIDGE_WRITE;
    }

    public byte[] read(String uuid) {
        if (FIRMWARE_REVISION.equals(uuid))
            return (gen2 ? "V2.0" : "V1.0").getBytes();
        if (VSCALE_READ.equals(uuid))
            return vscale.clone();
        return null;
    }

    public synchronized byte[] write(String uuid, byte[] v) {
        switch (kind) {
            case VSCALE:
                return VSCALE_WRITE.equals(uuid) ? vscale.clone() : null;
            case I2C_MODULE:
                return i2c(v);
            default:
                return uart(v);
        }
    }

    // ---------------------------------------------------------------- UART bridge

    private byte[] uart(byte[] v) {
        if (v == null || v.length == 0)
            return null;
        int op = v[0] & 0xFF;
        if (op == 0x09 && v.length == 4) {
            stream.clear();
            return new byte[]{'!'};
        }
        if (op == 0x02 && v.length == 4) {
            int n = v[1] & 0xFF;
            byte[] a = new byte[n];
            for (int i = 0; i < n && !stream.isEmpty(); i++)
                a[i] = stream.remove(0);
            return a;
        }
        if (op == 0x10 && v.length == 3) {
            int n = v[1] & 0xFF, off = v[2] & 0xFF;
            byte[] a = new byte[n];
            for (int i = 0; i < n && off + i < stream.size(); i++)
                a[i] = stream.get(off + i);
            return a;
        }
        if (op == 0x03 && gen2 && v.length == 14) {
            byte[] data = Arrays.copyOfRange(v, 1, 11);
            if (!sumsToZero(Arrays.copyOfRange(v, 1, 12)))
                return new byte[]{(byte) 0xFF};
            byte[] answer = device(data);
            return answer == null ? new byte[]{'!'} : answer;
        }
        if (op == 0x03 && v.length >= 6) {
            int n = (v[1] & 0xFF) - 1; // length counts data and checksum (and CR LF when present)
            boolean crlf = v[v.length - 2] == 0x0D && v[v.length - 1] == 0x0A;
            if (crlf)
                n -= 2;
            if (n < 0 || 4 + n >= v.length)
                return new byte[]{(byte) 0xFF};
            byte[] data = Arrays.copyOfRange(v, 4, 4 + n);
            if (!sumsToZero(Arrays.copyOfRange(v, 4, 5 + n)))
                return new byte[]{(byte) 0xFF};
            byte[] answer = device(data);
            if (answer != null)
                push(answer);
            return new byte[]{'!'};
        }
        return new byte[]{(byte) 0xFF};
    }

    private static boolean sumsToZero(byte[] b) {
        int s = 0;
        for (byte x : b)
            s += x & 0xFF;
        return (s & 0xFF) == 0;
    }

    private void push(byte[] b) {
        for (byte x : b)
            stream.add(x);
    }

    /** The KP's answer to one command (null: none). */
    private byte[] device(byte[] d) {
        switch (d[0] & 0xFF) {
            case 1:
                realtime = true;
                return null;
            case 2:
                realtime = false;
                return null;
            case 3:
                clock = new int[]{d[1] & 0xFF, d[2] & 0xFF, d[3] & 0xFF, d[4] & 0xFF, d[5] & 0xFF, d[6] & 0xFF, d[7] & 0xFF};
                return null;
            case 4:
                return frame(users, memorySize >> 8, memorySize, records.size() >> 8, records.size(), 0, 0, 0);
            case 5: {
                int i = d[1] & 0xFF;
                return i < records.size() ? records.get(i).clone() : null;
            }
            case 6:
                records.clear();
                return null;
            default:
                return null;
        }
    }

    /** 45, b1..b5, 65, b7..b9, checksum. */
    public static byte[] frame(int b1, int b2, int b3, int b4, int b5, int b7, int b8, int b9) {
        byte[] f = {HEADER, (byte) b1, (byte) b2, (byte) b3, (byte) b4, (byte) b5, MARK, (byte) b7, (byte) b8, (byte) b9, 0};
        int s = 0;
        for (int i = 0; i < 10; i++)
            s += f[i] & 0xFF;
        f[10] = (byte) (256 - (s & 0xFF));
        return f;
    }

    /** Memory size and users the counts command reports. */
    public void setMemory(int users, int memorySize) {
        this.users = users;
        this.memorySize = memorySize;
    }

    /**
     * Stores a KP record (KpFormat_uart): year (4 digits), month, day, hour, minute, IPD flag,
     * systolic (up to 301: past 255 the byte wraps), diastolic, pulse.
     */
    public void addRecord(int year, int month, int day, int hour, int minute, boolean ipd, int sys, int dia, int pulse) {
        records.add(frame(year - 2000, month, day, hour, minute | (ipd ? 0x80 : 0), sys, dia, pulse));
    }

    public int recordCount() {
        return records.size();
    }

    /** The last set-time command's data bytes [1..7], or null. */
    public int[] getClock() {
        return clock;
    }

    public synchronized boolean isRealtime() {
        return realtime;
    }

    /** The measurement started with the KP's own key, as the app's start command does. */
    public synchronized void pressStart() {
        realtime = true;
    }

    /** Real-time cuff pressure onto the UART stream (while started): FE, low byte, high byte. */
    public synchronized void pushPressure(int mmHg) {
        if (realtime)
            push(new byte[]{(byte) PRESSURE, (byte) mmHg, (byte) (mmHg >> 8)});
    }

    /**
     * Real-time result onto the UART stream (BLE4UartMeasureTask): systolic, diastolic, pulse;
     * byte 8 bit 0 clear = irregular pulse, bits 1-7 a temperature in F (0 = none).
     */
    public synchronized void pushResult(int sys, int dia, int pulse, boolean ipd, int temperatureF) {
        if (realtime)
            push(frame(sys, dia, 0, pulse, 0, 0, (temperatureF << 1) | (ipd ? 0 : 1), 0));
    }

    // ---------------------------------------------------------------- I2C module

    private byte[] i2c(byte[] v) {
        if (v == null || v.length < 3)
            return null;
        int op = v[0] & 0xFF;
        if (op == 0x34) {
            powered = v[2] == 0x01;
            return new byte[]{0x34};
        }
        if (v.length < 4)
            return null;
        int n = v[1] & 0xFF;
        int a = (v[2] & 0xFF) << 8 | (v[3] & 0xFF);
        if (op == 0x02) {
            byte[] r = new byte[n + 1];
            r[0] = 0x02;
            System.arraycopy(eeprom, a, r, 1, Math.min(n, eeprom.length - a));
            return r;
        }
        if (op == 0x03) {
            System.arraycopy(v, 4, eeprom, a, Math.min(n, v.length - 4));
            return new byte[]{0x03};
        }
        return null;
    }

    public boolean isPowered() {
        return powered;
    }

    /** The I2C module's memory (byte addresses, as I2CCmd reads them). */
    public void writeMemory(int address, byte[] data) {
        System.arraycopy(data, 0, eeprom, address, data.length);
    }

    public byte[] readMemory(int address, int length) {
        return Arrays.copyOfRange(eeprom, address, address + length);
    }

    /**
     * A DCC hospital record (Kp7800FormatV2) in the I2C memory, blocks of 4 bytes from baseBlock
     * as BLE4STRealtimeTask1 reads them: +16 measure day (year - 2000, month, day), +17 KP (hour,
     * minute | 0x80 for irregular pulse, systolic, diastolic, pulse), +18 KD (-, hour, minute,
     * unit bit 0 = C, tenths / 10, tenths % 10), +19 KS (-, -, hour, minute, -, tenths / 10,
     * tenths % 10), +20 KG (-, -, -, hour, minute, AC/PC bit 0, value big-endian). The parts are
     * packed five bytes each (KP's pulse is the first byte of block +18), so each lays only its own.
     */
    public void layDccDay(int baseBlock, int year, int month, int day) {
        writeMemory((baseBlock + 16) * 4, new byte[]{(byte) (year - 2000), (byte) month, (byte) day, 0});
    }

    /**
     * The card part of a DCC hospital record: +0 member id (ten digits, BCD from byte 3), +2 card
     * id (three letters, then fourteen digits BCD), +5 names (both lengths plus one, first-name
     * length, first name, last name), +15 birthday (BCD year, month, day).
     */
    public void layDccCard(int baseBlock, String memberId, String cardId, String first, String last,
                           int year, int month, int day) {
        writeMemory(baseBlock * 4 + 3, bcd(memberId));
        writeMemory((baseBlock + 2) * 4, cardId.substring(0, 3).getBytes(StandardCharsets.US_ASCII));
        writeMemory((baseBlock + 2) * 4 + 3, bcd(cardId.substring(3)));
        byte[] f = first.getBytes(StandardCharsets.UTF_8), l = last.getBytes(StandardCharsets.UTF_8);
        writeMemory((baseBlock + 5) * 4, new byte[]{(byte) (f.length + l.length + 1), (byte) f.length});
        writeMemory((baseBlock + 5) * 4 + 2, f);
        writeMemory((baseBlock + 5) * 4 + 2 + f.length, l);
        writeMemory((baseBlock + 15) * 4, bcd(String.format("%04d%02d%02d", year, month, day)));
    }

    private static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
        return b;
    }

    public void layDccKp(int baseBlock, int hour, int minute, boolean ipd, int sys, int dia, int pulse) {
        writeMemory((baseBlock + 17) * 4, new byte[]{(byte) hour, (byte) (minute | (ipd ? 0x80 : 0)),
                (byte) sys, (byte) dia, (byte) pulse});
    }

    public void layDccKd(int baseBlock, int hour, int minute, boolean celsius, int tenths) {
        writeMemory((baseBlock + 18) * 4 + 1, new byte[]{(byte) hour, (byte) minute, (byte) (celsius ? 1 : 0),
                (byte) (tenths / 10), (byte) (tenths % 10)});
    }

    public void layDccKs(int baseBlock, int hour, int minute, int tenths) {
        writeMemory((baseBlock + 19) * 4 + 2, new byte[]{(byte) hour, (byte) minute, 0,
                (byte) (tenths / 10), (byte) (tenths % 10)});
    }

    public void layDccKg(int baseBlock, int hour, int minute, boolean pc, int value) {
        writeMemory((baseBlock + 20) * 4 + 3, new byte[]{(byte) hour, (byte) minute, (byte) (pc ? 1 : 0),
                (byte) (value >> 8), (byte) value});
    }

    // ---------------------------------------------------------------- VScale

    /**
     * The VScale reading: header (VSCALE_LIVE or VSCALE_FINAL), then big-endian weight, fat,
     * water, bone, muscle, one byte visceral fat, BMR, BMI; a negative value sends "none" (FFFF).
     */
    public void setVscaleReading(int header, int weight, int fat, int water, int bone, int muscle,
                                 int visceralFat, int bmr, int bmi) {
        byte[] b = new byte[16];
        b[0] = (byte) header;
        int at = 1;
        for (int v : new int[]{weight, fat, water, bone, muscle}) {
            b[at++] = (byte) (v < 0 ? 0xFF : v >> 8);
            b[at++] = (byte) (v < 0 ? 0xFF : v);
        }
        b[at++] = (byte) (visceralFat < 0 ? 0xFF : visceralFat);
        for (int v : new int[]{bmr, bmi}) {
            b[at++] = (byte) (v < 0 ? 0xFF : v >> 8);
            b[at++] = (byte) (v < 0 ? 0xFF : v);
        }
        vscale = b;
    }
}
