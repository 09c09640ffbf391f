package evvavik.pub;

import java.util.ArrayList;
import java.util.List;

/** Microphone samples of the two audio-jack frame codings, as the devices send them. */
final class AudioWave {
    static final short AMP = 10000;

    private AudioWave() {
    }

    /**
     * Half-bit coding: a bit is two half-bits, 1,0 for 0 and 0,1 for 1 (1 = negative level), MSB
     * first, with one 0 half-bit after each byte. 6 samples make one half-bit and 14 two
     * (SharedPrefsUtil.MEMORYRANGE3 / MEMORYRANGE). The decoder gives each run's length to the
     * level that follows it, so the wire levels are the inverse of the half-bits, and a last run
     * closes the frame.
     */
    static short[] halfBit(int... bytes) {
        List<Integer> units = new ArrayList<>();
        for (int b : bytes) {
            for (int i = 7; i >= 0; i--) {
                boolean one = ((b >> i) & 1) == 1;
                units.add(one ? 0 : 1);
                units.add(one ? 1 : 0);
            }
            units.add(0);
        }
        List<Short> out = new ArrayList<>();
        int i = 0;
        while (i < units.size()) {
            int v = units.get(i), k = 0;
            while (i < units.size() && units.get(i) == v) {
                i++;
                k++;
            }
            for (int n = 0; n < (k == 1 ? 6 : 14); n++)
                out.add(v == 1 ? AMP : (short) -AMP);
            if (i == units.size())
                for (int n = 0; n < 6; n++)
                    out.add(v == 1 ? (short) -AMP : AMP);
        }
        return toArray(out);
    }

    /**
     * Pulse-count coding: each frame is start (5), type digit, hundreds, tens, units, end (0); a
     * symbol worth h (digit + 6) is h half-waves of 50 samples closed by a pair of 19, levels
     * alternating throughout.
     */
    static short[] pulseCount(int[]... frames) {
        List<Integer> widths = new ArrayList<>();
        widths.add(30);
        for (int[] f : frames)
            for (int h : f) {
                for (int n = 0; n < h; n++)
                    widths.add(50);
                widths.add(19);
                widths.add(19);
            }
        widths.add(30);
        widths.add(30);
        List<Short> out = new ArrayList<>();
        short level = AMP;
        for (int w : widths) {
            for (int j = 0; j < w; j++)
                out.add(level);
            level = (short) -level;
        }
        return toArray(out);
    }

    /** Symbols of a pulse-count frame: start, type, three digits (any may be over 9), end. */
    static int[] frame(int type, int d100, int d10, int d1) {
        return new int[]{5, type + 6, d100 + 6, d10 + 6, d1 + 6, 6};
    }

    private static short[] toArray(List<Short> list) {
        short[] s = new short[list.size()];
        for (int n = 0; n < s.length; n++)
            s[n] = list.get(n);
        return s;
    }
}
