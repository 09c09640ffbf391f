// Stand-in for a measuring device on the audio jack: turns a given reading into the 16-bit PCM the app records and reads the app's command waveforms.
package evvavik.devices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mono 16-bit samples at {@link #SAMPLE_RATE} (the rate the app's recorders use). Each method gives
 * one frame; the instance keeps the line level between calls, so frames can be joined in the
 * order they were made. Samples of the pulse-count and half-bit codes are +/-{@link #LEVEL},
 * well above the app's gates (5, and the default 1500 of the half-bit decoder).
 *
 * <p>Pulse-count code (KP, KI and the DTT symbol frames): a symbol of value n is n half-waves of
 * {@value #PULSE_HALF} samples, closed by one short period of two {@value #END_HALF}-sample
 * half-waves. A frame is the start symbol 5, then each field as field + 6.
 *
 * <p>Half-bit code (DTT bytes): bytes high bit first, a bit is two units of {@value #GRAD_UNIT}
 * samples (bit 0: units 1,0; bit 1: units 0,1); every byte is followed by one 0 unit, which the
 * decoder drops. A unit of value 1 is a positive run, 0 a negative run (the decoder stores the
 * level of the following run). A long run of the opposite sign before the first unit starts the
 * frame.
 *
 * <p>AJT characters: 11 preamble 1 bits, then three 11-bit characters (start 0, 8 data bits low
 * first, even parity, stop 1); a bit is two units of {@value #AJT_UNIT} samples, bit b being
 * units b, !b.
 */
public class AudioJackDevice {
    public static final int SAMPLE_RATE = 44100;
    public static final short LEVEL = 20000;

    static final int PULSE_HALF = 50;
    static final int END_HALF = 19;
    static final int LEAD_HALF = 10;
    static final int GRAD_UNIT = 7;
    static final int GRAD_IDLE = 40;
    static final int AJT_UNIT = 16;
    static final int AJT_IDLE = 50;

    /** Level of the last run written: true = positive. */
    private boolean high = false;
    private final List<Short> out = new ArrayList<>();

    private void run(boolean positive, int length) {
        for (int i = 0; i < length; i++)
            out.add(positive ? LEVEL : (short) -LEVEL);
        high = positive;
    }

    /** A run of the level opposite to the last one. */
    private void flip(int length) {
        run(!high, length);
    }

    private short[] take() {
        short[] s = new short[out.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = out.get(i);
        out.clear();
        return s;
    }

    // ---------------------------------------------------------------- pulse-count code

    /** Symbols given as pulse counts (5 = start, field + 6 = a field). */
    public short[] pulseSymbols(int... counts) {
        flip(LEAD_HALF);
        flip(LEAD_HALF);
        for (int n : counts) {
            for (int i = 0; i < n; i++)
                flip(PULSE_HALF);
            flip(END_HALF);
            flip(END_HALF);
        }
        // closes the last short half-wave, so the end of the symbol is seen
        flip(LEAD_HALF);
        return take();
    }

    /**
     * A type/value frame (FRAME: START, TYPE, three digits, END) as AudioRecTask and the KP/KI
     * paths of AudioRecTaskGrad/New decode it; type is a DTYPE ordinal, value 0 to 999.
     */
    public short[] valueFrame(int type, int value) {
        return pulseSymbols(5, type + 6, value / 100 % 10 + 6, value / 10 % 10 + 6, value % 10 + 6, 6);
    }

    /** Several type/value frames one after the other. */
    public short[] valueFrames(int[][] typeValues) {
        List<short[]> parts = new ArrayList<>();
        for (int[] tv : typeValues)
            parts.add(valueFrame(tv[0], tv[1]));
        return join(parts);
    }

    /** KP: the answer to LINK, a DATA_0 frame of 0. */
    public short[] kpLinkAnswer() {
        return valueFrame(0, 0);
    }

    /** KP: one cuff pressure (DATA_0). */
    public short[] kpPressure(int mmHg) {
        return valueFrame(0, mmHg);
    }

    /** KP checksum as the measure page checks it: two's complement of the low byte of the sum. */
    public static int kpChecksum(int systolic, int diastolic, int pulse, int ipd) {
        return (256 - ((systolic + diastolic + pulse + ipd) & 0xFF)) & 0xFF;
    }

    /**
     * KP result: DATA_1 systolic, DATA_2 diastolic, DATA_3 pulse, each twice (the page takes a
     * value once it repeats), then CHECKSUM (without the irregular-pulse code).
     */
    public short[] kpResult(int systolic, int diastolic, int pulse) {
        return valueFrames(new int[][]{{1, systolic}, {2, diastolic}, {3, pulse},
                {1, systolic}, {2, diastolic}, {3, pulse},
                {10, kpChecksum(systolic, diastolic, pulse, 0)}});
    }

    /** DTT symbol frame (RecFrameDtt): start, type, marker 1,0,0, four LCD digits, info, LCD high, end. */
    public short[] dttSymbolFrame(int type, int lcd1, int lcd2, int lcd3, int lcd4, int info, int lcdHi) {
        return pulseSymbols(5, type + 6, 7, 6, 6, lcd1 + 6, lcd2 + 6, lcd3 + 6, lcd4 + 6, info + 6, lcdHi + 6, 6);
    }

    // ---------------------------------------------------------------- half-bit code (DTT bytes)

    /** Raw bytes in the half-bit code, as one self-contained frame. */
    public short[] gradBytes(int... bytes) {
        if (bytes.length == 0)
            return new short[0];
        List<Integer> units = new ArrayList<>();
        for (int b : bytes) {
            for (int bit = 7; bit >= 0; bit--) {
                int v = (b >> bit) & 1;
                units.add(v == 0 ? 1 : 0);
                units.add(v == 0 ? 0 : 1);
            }
            units.add(0);
        }
        // a long run of the sign opposite to the first unit: a negative one resets the decoder,
        // a positive one is dropped
        boolean firstPositive = units.get(0) == 1;
        run(!firstPositive, GRAD_IDLE);
        int i = 0;
        while (i < units.size()) {
            int v = units.get(i);
            int n = 0;
            while (i < units.size() && units.get(i) == v) {
                n++;
                i++;
            }
            run(v == 1, n * GRAD_UNIT);
        }
        // closes the last unit run
        flip(GRAD_IDLE);
        return take();
    }

    /** A DTT message: command byte, the number of data bytes, the data bytes. */
    public short[] dttMessage(int command, int... data) {
        int[] bytes = new int[data.length + 2];
        bytes[0] = command;
        bytes[1] = data.length;
        System.arraycopy(data, 0, bytes, 2, data.length);
        return gradBytes(bytes);
    }

    /** DTT result (0x52): the temperature in hundredths of a degree Celsius, low byte first. */
    public short[] dttResult(int centiCelsius) {
        return dttMessage(0x52, centiCelsius & 0xFF, (centiCelsius >> 8) & 0xFF);
    }

    // ---------------------------------------------------------------- DTT memory and answers

    private final List<int[]> dttRecords = new ArrayList<>();
    private boolean dttCelsius = true;
    private int[] dttClock;

    /** A stored DTT reading: hundredths of a degree Celsius and the time it was taken (year 2017..2026). */
    public void addDttRecord(int centiCelsius, int year, int month, int day, int hour, int minute) {
        dttRecords.add(new int[]{centiCelsius, year, month, day, hour, minute});
    }

    public boolean isDttCelsius() {
        return dttCelsius;
    }

    /** The last time set by the app: year - 2017, month, day, hour, minute, second; or null. */
    public int[] getDttClock() {
        return dttClock;
    }

    /** Record n (1-based): 0x52 with the reading, then 0x56 with slot, year - 2017, month, day, hour, minute. */
    private short[] dttRecord(int n) {
        int[] r = dttRecords.get(n - 1);
        List<short[]> parts = new ArrayList<>();
        parts.add(dttResult(r[0]));
        parts.add(dttMessage(0x56, n, r[1] - 2017, r[2], r[3], r[4], r[5], 0));
        return join(parts);
    }

    /**
     * The answer to a DTT command given as its bytes (see {@link #decodeDttCommand}), or null:
     * 0x59 who are you -> 0x58 (unit 1 = Celsius, number of records); 0x5A read memory -> 0x54
     * (number of records, 0), each record, then 0x50 0 (transfer done); 0x5C read one [slot] ->
     * that record and 0x50 0; 0x5D set time, 0x5E Celsius, 0x60 Fahrenheit are taken silently.
     */
    public short[] answerDtt(int[] command) {
        if (command == null || command.length < 2)
            return null;
        List<short[]> parts = new ArrayList<>();
        switch (command[0]) {
            case 0x59:
                return dttMessage(0x58, dttCelsius ? 1 : 0, dttRecords.size());
            case 0x5A:
                parts.add(dttMessage(0x54, dttRecords.size(), 0));
                for (int n = 1; n <= dttRecords.size(); n++)
                    parts.add(dttRecord(n));
                parts.add(dttMessage(0x50, new int[0]));
                return join(parts);
            case 0x5C:
                if (command.length < 3 || command[2] < 1 || command[2] > dttRecords.size())
                    return dttMessage(0x50, new int[0]);
                parts.add(dttRecord(command[2]));
                parts.add(dttMessage(0x50, new int[0]));
                return join(parts);
            case 0x5D:
                if (command.length >= 8)
                    dttClock = Arrays.copyOfRange(command, 2, 8);
                return null;
            case 0x5E:
                dttCelsius = true;
                return null;
            case 0x60:
                dttCelsius = false;
                return null;
            default:
                return null;
        }
    }

    /**
     * The answer to an old-mode command waveform (codes of the arrays.xml templates): LINK (5) is
     * answered with a DATA_0 frame of 0; other commands need a reading from the caller (null).
     */
    public short[] answerPulseCommand(short[] commandWave) {
        int[] v = decodePulseCommand(commandWave);
        if (v.length > 0 && v[0] == 5)
            return kpLinkAnswer();
        return null;
    }

    // ---------------------------------------------------------------- AJT characters

    /** Three bytes as the AJT decoder (ajtDemo) reads them. */
    public short[] ajtBytes(int b0, int b1, int b2) {
        List<Integer> bits = new ArrayList<>();
        for (int i = 0; i < 11; i++)
            bits.add(1);
        for (int b : new int[]{b0, b1, b2}) {
            bits.add(0);
            int parity = 0;
            for (int k = 0; k < 8; k++) {
                int v = (b >> k) & 1;
                parity += v;
                bits.add(v);
            }
            bits.add(parity % 2);
            bits.add(1);
        }
        // idle 1 bits so that at least 95 units are collected
        for (int i = 0; i < 8; i++)
            bits.add(1);
        List<Integer> units = new ArrayList<>();
        for (int v : bits) {
            units.add(v);
            units.add(1 - v);
        }
        run(units.get(0) != 1, AJT_IDLE);
        int i = 0;
        while (i < units.size()) {
            int v = units.get(i);
            int n = 0;
            while (i < units.size() && units.get(i) == v) {
                n++;
                i++;
            }
            run(v == 1, n * AJT_UNIT);
        }
        flip(AJT_IDLE);
        return take();
    }

    /** AJT acknowledgement of a command byte (response 0x90). */
    public short[] ajtAck(int command) {
        return ajtBytes(0x90, 0x00, command);
    }

    /**
     * AJT temperature in tenths (0 to 1999): units digit in byte 0's high nibble, tens and
     * hundreds in byte 1, thousands in bit 0 of byte 2; bit 1 of byte 2 is Celsius, bit 3 ends
     * the measurement.
     */
    public short[] ajtTemperature(int tenths, boolean celsius, boolean done) {
        int b0 = (tenths % 10) << 4;
        int b1 = (tenths / 100 % 10) << 4 | (tenths / 10 % 10);
        int b2 = (tenths / 1000 & 1) | (celsius ? 2 : 0) | (done ? 8 : 0);
        // the decoder takes a nibble-wise sum of 0x90 as an acknowledgement; the free low nibble
        // of byte 0 keeps a reading from looking like one
        int sum = ((b0 >> 4) + (b1 >> 4)) * 16 + (b0 & 15) + (b1 & 15);
        if (sum == 0x90 || sum == 0x6a82)
            b0 |= 1;
        return ajtBytes(b0, b1, b2);
    }

    // ---------------------------------------------------------------- commands from the app

    /** Runs of one sign: {sign (1, -1 or 0 for silence), length}. */
    static List<int[]> runs(short[] s) {
        List<int[]> r = new ArrayList<>();
        int i = 0;
        while (i < s.length) {
            int sign = Integer.signum(s[i]);
            int n = 0;
            while (i < s.length && Integer.signum(s[i]) == sign) {
                n++;
                i++;
            }
            r.add(new int[]{sign, n});
        }
        return r;
    }

    /**
     * The values of the first frame of an old-mode command (Command.dataEncodeToWave_1): per value
     * a long high/low period, a 36-sample high, tens + 1 pulses, a gap, units + 1 pulses. Item 0
     * is the command code of the arrays.xml template.
     */
    public static int[] decodePulseCommand(short[] wave) {
        List<int[]> r = runs(wave);
        List<Integer> values = new ArrayList<>();
        int i = 0;
        while (i < r.size()) {
            int[] run = r.get(i);
            if (run[0] == 0 && !values.isEmpty())
                break;
            if (run[0] > 0 && run[1] >= 80) {
                // long period, then the 36-sample high
                int j = i + 1;
                while (j < r.size() && !(r.get(j)[0] > 0 && r.get(j)[1] >= 30 && r.get(j)[1] <= 45))
                    j++;
                int[] counts = new int[2];
                int burst = 0;
                j++;
                while (j < r.size() && burst < 2) {
                    int[] x = r.get(j);
                    if (x[0] > 0 && x[1] <= 12)
                        counts[burst]++;
                    else if (x[0] > 0 && x[1] >= 14)
                        burst++;
                    else if (x[0] == 0)
                        break;
                    j++;
                }
                values.add((counts[0] - 1) * 10 + (counts[1] - 1));
                i = j;
                continue;
            }
            i++;
        }
        int[] v = new int[values.size()];
        for (int k = 0; k < v.length; k++)
            v[k] = values.get(k);
        return v;
    }

    /**
     * The command byte of an AJT command (Command.dataEncodeToWave_2): 17 bits of 22 samples
     * (1 = high then low), six 1 bits, then start 0, eight data bits low first, parity, stop.
     * -1 when the frame is not well formed.
     */
    public static int decodeAjtCommand(short[] wave) {
        int start = 0;
        while (start < wave.length && wave[start] == 0)
            start++;
        if (start + 17 * 22 > wave.length)
            return -1;
        int[] bits = new int[17];
        for (int k = 0; k < 17; k++)
            bits[k] = wave[start + k * 22 + 5] > 0 ? 1 : 0;
        for (int k = 0; k < 6; k++)
            if (bits[k] != 1)
                return -1;
        if (bits[6] != 0 || bits[16] != 1)
            return -1;
        int b = 0, parity = 0;
        for (int k = 0; k < 8; k++) {
            b |= bits[7 + k] << k;
            parity += bits[7 + k];
        }
        return parity % 2 == bits[15] ? b : -1;
    }

    /**
     * The bytes of a DTT command (Command.dataEncodeToWave_3): after the silent lead-in, bits of
     * first + second samples, high bit first (0 = high then low); first/second are the app's
     * SharedPrefsUtil.MEMORYFILELENGHT / MEMORYSSILELENGHT (4 and 4 unless changed).
     */
    public static int[] decodeDttCommand(short[] wave, int first, int second) {
        int start = 0;
        while (start < wave.length && wave[start] == 0)
            start++;
        int end = wave.length;
        while (end > start && wave[end - 1] == 0)
            end--;
        int cell = first + second;
        int nBits = (end - start) / cell;
        int[] bytes = new int[nBits / 8];
        for (int k = 0; k < bytes.length * 8; k++) {
            int bit = wave[start + k * cell] > 0 ? 0 : 1;
            bytes[k / 8] = bytes[k / 8] << 1 | bit;
        }
        return bytes;
    }

    static short[] join(List<short[]> parts) {
        int n = 0;
        for (short[] p : parts)
            n += p.length;
        short[] all = new short[n];
        int at = 0;
        for (short[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    /** The samples as little-endian bytes (what AudioRecord.read(byte[]) gives). */
    public static byte[] toBytes(short[] samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }

    /** The samples padded with silence to length (one read buffer of the app). */
    public static short[] pad(short[] samples, int length) {
        return Arrays.copyOf(samples, Math.max(length, samples.length));
    }
}
