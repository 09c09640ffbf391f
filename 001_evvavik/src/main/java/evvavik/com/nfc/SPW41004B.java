/*
 * Reads a tag over ISO-DEP in two ways. pollFpgaTag frames an integer command and returns the
 * second of two replies. pollTag sends an empty message four times and turns each reply's three
 * 16-bit counts into either a temperature, via get_temp and interpolate over temp_ratio_map, or a
 * symbol fed to one of two decoders. The decoders keep partial data in static fields (byteBuf,
 * getByte, ReceiveBytes and the half buffers), so one value is assembled across many pollTag
 * calls, and concurrent calls would mix their symbols. pollTagBegin and pollTagEnd let a caller
 * hold one connection across polls.
 */
package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.util.ArrayList;
import java.util.Arrays;

import evvavik.com.mainpage.ProductRef;

public class SPW41004B {
    //enable debug string
    public static boolean DEBUG = false;
    static StringBuilder debugString = new StringBuilder();

    /**
     * A new nine-entry array is made for each completed pair of halves, and the same array is
     * returned by pollTag.
     */
    public static int[] sum; //full page data Sum

    static final byte TRANSCEIVE_OPTION = 1;

    static final byte CONNECT_REPEAT = 2;

    //fpga transceive repetitions
    static final byte FPGA_TRANSCEIVE_REPEAT = 2;

    //iso-dep transceive repetitions
    static final byte TRANSCEIVE_REPEAT = 4;

    public static final float TIMES = 6;

    private static String SinoPulsarResponse = "No response";
    private static String SinoPulsarAllDataResponse = "";
    private static String SinoPulsarHistory = "N/A";

    /**
     * Has no initializer: it must hold an array of at least 10 ints before pollTag takes the
     * symbol path, since symbols are written at indexes 0 to 9.
     */
    public static int[] getByte;
    public static int[] hightByte = new int[9];
    public static int[] lowhtByte = new int[9];
    /**
     * Reused for every encrypted-protocol decode, so an array returned from pollTag is overwritten
     * by the next decode.
     */
    public static int[] btt_sum = new int[15];
    /**
     * Sliding window of the last 34 count_b1 values, used for protocols 3 and 4.
     */
    public static ArrayList<Integer> byteBuf = new ArrayList<>();
    public static boolean highByteCheck;
    public static boolean lowByteCheck;
    public static int ReceiveTimes = 6;
    public static int ReceiveBytes = 0;

    /**
     * Half-open count_b1 bands [low, high) for symbols 0-5, searched in order: 3000 falls in band
     * 2, and a count of 8192 or more matches none and becomes symbol 6.
     */
    private static final int[][] countRange = {
            {1550, 2200},
            {2200, 2700},
            {2700, 3400},
            {3400, 4095},
            {4095, 8192},
            {0, 1550}
    };

    /**
     * True when the previous symbol was 4, so a following 5 is kept instead of being turned into
     * 0.
     */
    public static boolean preBitFull = false;
    public static float curAvgTemp = 0.00f;

    SPW41004B(byte[] historicalBytes) {
    }

    public static void resetResponse() {
        SinoPulsarResponse = "No response";
        SinoPulsarAllDataResponse = "";
    }

    public static String getResponse() {
        return SinoPulsarResponse;
    }

    public static String getAllDataResponse() {
        return SinoPulsarAllDataResponse;
    }

    public static String getHistory() {
        return SinoPulsarHistory;
    }

    /**
     * Opens a connection that can be passed to pollFpgaTag or pollTag for several polls and then
     * closed with pollTagEnd.
     */
    public static IsoDep pollTagBegin(Tag tag) throws Exception {
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        return isoDep;
    }

    public static void pollTagEnd(IsoDep isoDep) throws Exception {
        if (isoDep.isConnected()) {
            isoDep.close();
        }
    }

    public static int[] pollFpgaTag(Tag tag, IsoDep isoDep, int[] cmd) throws Exception {
        boolean connected = false;
        byte[][] kj_response = new byte[FPGA_TRANSCEIVE_REPEAT][];
        byte[] kj_real_msg = new byte[0];

        // A non-null isoDep is taken as already connected and left open; otherwise this call
        // connects, and the finally block closes the connection.
        if (isoDep != null) {
            connected = true;
        }

        if (!connected) {
            isoDep = IsoDep.get(tag);
        }

        // cmd needs at least two entries. If cmd[1] is over 0xff, the frame is [0x53, cmd[0], 0],
        // or [0x51, cmd[0]] when cmd has exactly two entries. Otherwise two entries give [0x50,
        // cmd[0], cmd[1]] and longer ones give [0x52, cmd[0], length-1, cmd[1..]], so {0x10, 0x20,
        // 0x30} sends 52 10 02 20 30.
        if (cmd[1] > 0xff) {
            if (cmd.length != 2) {
                kj_real_msg = new byte[3];
                kj_real_msg[0] = 0x53;
                kj_real_msg[1] = (byte)cmd[0];
            } else {
                kj_real_msg = new byte[2];
                kj_real_msg[0] = 0x51;
                kj_real_msg[1] = (byte)cmd[0];
            }
        } else {
            if (cmd.length != 2) {
                kj_real_msg = new byte[cmd.length + 2];
                kj_real_msg[0] = 0x52;
                kj_real_msg[1] = (byte)cmd[0];
                kj_real_msg[2] = (byte)(cmd.length - 1);

                for (int x = 3; x < cmd.length+2; x ++) {
                    kj_real_msg[x] = (byte)cmd[x - 2];
                }
            } else {
                kj_real_msg = new byte[3];
                kj_real_msg[0] = 0x50;
                kj_real_msg[1] = (byte)cmd[0];
                kj_real_msg[2] = (byte)cmd[1];
            }
        }

        int[] temp_result = null;

        if (!connected) {
            isoDep.connect();
        }

        try {
            isoDep.setTimeout(100);
            for (int temp = 0; temp < FPGA_TRANSCEIVE_REPEAT; temp++) {
                kj_response[temp] = isoDep.transceive(kj_real_msg);   //硬體指令

            }

            // Only the second reply is read, which relies on FPGA_TRANSCEIVE_REPEAT being at least
            // 2. Slot 0 holds cmd[0], and slots 1 to n-1 hold reply bytes 0 to n-2 as unsigned
            // values.
            temp_result = new int[kj_response[1].length + 1];
            temp_result[0] = cmd[0];

            for (int x =1 ; x < kj_response[1].length; x ++) {
                temp_result[x] = (kj_response[1][x - 1]) & 0xff;
            }

        } finally {
            if (!connected) {
                if (isoDep.isConnected()) {
                    isoDep.close();
                }
            }
        }
        return temp_result;
    }

    /**
     * Polls tag for messages
     */

    public static int[] pollTag(Tag tag, IsoDep isoDep) throws Exception {
        byte[][] kj_response = new byte[TRANSCEIVE_REPEAT][];
        float[] temperatures = new float[4];

        int count_ref, count_sen, count_b1;
        boolean connected = false;
        // Zero-length payload, sent unchanged in each of the four exchanges.
        byte[] kj_real_msg = new byte[0];
        float temp_sum = 0.00f;

        if (isoDep != null) {
            connected = true;
        }

        if (!connected) {
            isoDep = IsoDep.get(tag);
        }


        System.out.println("===============   connected " +connected);

        if (!connected) {
            isoDep.connect();
        }

        try {
            isoDep.setTimeout(20);

            isoDep.setTimeout(20);
            for (int temp = 0; temp < TRANSCEIVE_REPEAT; temp++) {
                System.out.println("===============    kj_real_msg  " + Arrays.toString(kj_real_msg));
                kj_response[temp] = isoDep.transceive(kj_real_msg);   //硬體指令
                System.out.println("===============    kj_response[t]  " + Arrays.toString(kj_response[temp]));
            }

            // Hard-coded to four replies to match TRANSCEIVE_REPEAT. Each reply needs at least 6
            // bytes, read as three little-endian 16-bit counts, so bytes 10 27 give 0x2710 =
            // 10000.
            for (int t = 0; t < 4; t++) {
                count_ref = (kj_response[t][1] & 0xff) * 256 + (kj_response[t][0] & 0xff);
                count_sen = (kj_response[t][3] & 0xff) * 256 + (kj_response[t][2] & 0xff);
                count_b1 = (kj_response[t][5] & 0xff) * 256 + (kj_response[t][4] & 0xff);

                System.out.println("count_ref = " + count_ref + "; count_sen = " + count_sen + "; count_b1 = " + count_b1);

                // A sensor count other than 8191 means a temperature reading: prorcol_id becomes
                // 8191, the sensor/reference ratio goes through get_temp, and after the fourth
                // reply curAvgTemp becomes temp_sum divided by 4. A reference count of 0 gives an
                // infinite or NaN float ratio rather than an exception.
                if (count_sen != 8191) {
                    ProductRef.prorcol_id = 8191;
                    float ratio = (float) count_sen / count_ref;
                    float temperature = get_temp(ratio);

                    temperatures[t] = temperature;
                    temp_sum = temp_sum + temperatures[t];
                    if (t == 3) {
                        curAvgTemp = (temp_sum / 4);
                    }
                } else {
                    // The reference count over 100, rounded half to even by Math.rint: 349 gives
                    // 3, 350 gives 4 and 450 also gives 4.
                    ProductRef.prorcol_id = (int) Math.rint((double) count_ref / 100);
                    System.out.println(count_ref + " prorcol_id = " + ProductRef.prorcol_id);
                    switch (ProductRef.prorcol_id) {
                        case 3:
                        case 4:     // Encryptprotocol;
                            // Dropping the oldest value before adding caps the window at 34, so
                            // each new count slides it by one until the markers line up.
                            if (byteBuf.size() >= 34) {
                                byteBuf.remove(0);
                            }
                            byteBuf.add(count_b1);

                            if (byteBuf.size() == 34) {
                                // Entries 0 and 3 must be 8191, and entries 1 and 2 must differ.
                                // Entries 4-33 are then rescaled so that entry 1 maps to 0 and
                                // entry 2 to 255: with 1000 and 3550, delta is 10 and 2600 becomes
                                // 160.
                                if (byteBuf.get(0) == 8191 && byteBuf.get(3) == 8191) {
                                    if (byteBuf.get(1).intValue() != byteBuf.get(2).intValue()) {
                                        int NPP1 = byteBuf.get(2);
                                        int NNP0 = byteBuf.get(1);
                                        float delta = (float) ((NPP1 - NNP0) / 255.0);
                                        for (int j = 4; j < 34; j++) {
                                            byteBuf.set(j, (int) Math.rint((byteBuf.get(j) - NNP0) / delta));
                                        }

                                        int xorSum = 0;

                                        for (int i = 0; i < 15; i++) {
                                            // Integer division by 16 takes each value's high
                                            // nibble: the first value's becomes the low nibble and
                                            // the second's the high nibble, so 160 and 48 give 10
                                            // + 3*16 = 58.
                                            btt_sum[i] = byteBuf.get(i * 2 + 4) / 16 + (byteBuf.get(i * 2 + 5) / 16) * 16;
                                            xorSum += btt_sum[i];
                                            System.out.println(i +" gset Data " + btt_sum[i]);
                                        }
                                        // The window is emptied after any decode attempt, so a
                                        // failed check needs 34 fresh counts. The result is
                                        // returned only when the low byte of the 15-byte total is
                                        // 0.
                                        byteBuf.clear();
                                        if ((xorSum & 0x000000ff) == 0) {
                                            return btt_sum;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            int getIndex;
                            // Leaves getIndex at the matching band, or at 6 when no band matches.
                            for (getIndex = 0; getIndex < 6; getIndex++) {
                                if (count_b1 >= countRange[getIndex][0] && count_b1 < countRange[getIndex][1]) {
                                    break;
                                }
                            }

                            switch (getIndex) {
                                // Symbol 4 only marks a start: it is written to slot 0 when
                                // nothing is pending, and it does not advance ReceiveBytes.
                                case 4:     //Full Reference
                                    preBitFull = true;
                                    if (ReceiveBytes == 0) {
                                        getByte[ReceiveBytes] = getIndex;
                                    }
                                    break;
                                // A 5 right after a 4 is kept; otherwise it is stored as 0. After
                                // a 4 with more than one symbol pending, the sequence restarts as
                                // 4, 5 in slots 0 and 1.
                                case 5:     //NULL
                                    if (!preBitFull) {
                                        getIndex = 0;
                                    } else {
                                        if (ReceiveBytes > 1) {
                                            ReceiveBytes = 0;
                                            getByte[ReceiveBytes] = 4;
                                        }
                                    }
                                    ReceiveBytes++;
                                    getByte[ReceiveBytes] = getIndex;
                                    preBitFull = false;
                                    break;
                                // Symbols 0-3 and 6 extend the sequence only when it began 4, 5;
                                // otherwise they restart it at slot 0.
                                default:
                                    preBitFull = false;
                                    if (getByte[0] == 4 && getByte[1] == 5) {
                                        ReceiveBytes++;
                                    } else {
                                        ReceiveBytes = 0;
                                    }
                                    getByte[ReceiveBytes] = getIndex;
                                    break;
                            }

                            // Nine symbols give one half, copied from getByte[1]; getByte[3] above
                            // 1 selects the low half. Both halves must arrive before decoding, and
                            // a decoded pair is not used again.
                            if (ReceiveBytes == 9) {
                                if (getByte[3] > 1) {
                                    lowByteCheck = true;
                                    System.arraycopy(getByte, 1, lowhtByte, 0, ReceiveBytes);
                                } else {
                                    highByteCheck = true;
                                    System.arraycopy(getByte, 1, hightByte, 0, ReceiveBytes);
                                }

                                if (highByteCheck && lowByteCheck) {
                                    // Flags and count are reset before validation, so any
                                    // rejection below starts collecting a new pair.
                                    sum = new int[9];
                                    ReceiveBytes = 0;
                                    highByteCheck = false;
                                    lowByteCheck = false;

                                    for (int j = 0; j < 9; j++) {
                                        // From index 2 on, each half must hold 0-3, keeping sum[j]
                                        // = high*4 + low within 0-15; for example, high 2 and low
                                        // 3 give 11.
                                        if (hightByte[j] > 3 && j > 1) {
                                            return null;
                                        }
                                    }

                                    for (int j = 0; j < 9; j++) {
                                        sum[j] = hightByte[j] * 4 + lowhtByte[j];
                                        if (lowhtByte[j] > 3 && j > 1) {
                                            return null;
                                        }
                                    }

                                    int lastbit = sum[8];
                                    int bitSumCheck = 0;
                                    // Check value: 15 minus the last digit of the total of
                                    // sum[4..8], leaving out sum[8] when it is 10 or more. With 1,
                                    // 2, 3, 4, 5 the total is 15, giving 15 - 5 = 10, which sum[1]
                                    // must equal.
                                    if (lastbit < 10) {
                                        bitSumCheck = 15 - (((sum[4] + sum[5] + sum[6] + sum[7] + sum[8]) % 10));
                                    } else {
                                        bitSumCheck = 15 - (((sum[4] + sum[5] + sum[6] + sum[7]) % 10));
                                    }

                                    if (sum[1] == bitSumCheck) {
                                        // Entries 4 to 7 must also be single decimal digits before
                                        // sum is returned.
                                        for (int j = 1; j < 8; j++) {
                                            if (sum[j] > 9 && j > 3) {
                                                return null;
                                            }
                                        }
                                        return sum;
                                    } else {
                                        ReceiveBytes = 0;
                                    }
                                } else {
                                    ReceiveBytes = 0;
                                }
                            }
                            continue;
                    }
                }
            }
        } finally {
            System.out.println("==============  2  " + connected);
            if (!connected) {
                if (isoDep.isConnected()) {
                    isoDep.close();
                }
            }
        }
        // Reached when no reply completed a value, including purely temperature polls, whose
        // result is left in curAvgTemp.
        return null;
    }

    private static float get_temp(float ratio) {
        // Ratios outside the table are extrapolated along its end segments; for example, 0.68
        // gives about 46.68 from the 45/46 line.
        if (ratio < RATIO_MIN) {
            if (DEBUG) {
                debugString.append(String.format("++ interpolate(45.0,46.0,0.7262896,0.6988137,%5.4f);\n", ratio));
            }

            return interpolate(MINR1_TEMP, MINR_TEMP,
                    RATIO_MIN1, RATIO_MIN,
                    ratio);
        } else if (ratio > RATIO_MAX) {
            if (DEBUG) {
                debugString.append(String.format("-- interpolate(26.0,27.0,1.5900567,1.5225598,%5.4f);\n", ratio));
            }

            return interpolate(MAXR_TEMP, MAXR1_TEMP,
                    RATIO_MAX, RATIO_MAX1,
                    ratio);
        } else {
            // Table ratios fall as temperature rises, so the first entry with a smaller ratio
            // closes the segment. Ratio is at most the first entry's here, so i is at least 1 and
            // i - 1 stays in range. A ratio of 1.0 first beats 37's 0.9989137 and gives about
            // 36.97.
            for (int i = 0; i < TEMP_RATIO_MAP_SIZE; i++) {
                if (ratio > temp_ratio_map[i].ratio) {
                    if (DEBUG) {
                        debugString.append(String.format("%2d interpolate(%4.1f,%4.1f,%8.7f,%8.7f,%5.4f);\n", i - 1, temp_ratio_map[i - 1].temperature, temp_ratio_map[i].temperature, temp_ratio_map[i - 1].ratio, temp_ratio_map[i].ratio, ratio));
                    }

                    return interpolate(temp_ratio_map[i - 1].temperature, temp_ratio_map[i].temperature,
                            temp_ratio_map[i - 1].ratio, temp_ratio_map[i].ratio,
                            ratio);
                }
            }
        }

        return 0;
    }

    public static void collectHistory(Tag tag) {

        // Formats each historical byte as hex into SinoPulsarHistory without connecting to the
        // tag.
        IsoDep isoDep = IsoDep.get(tag);

        byte[] historicalBytes = isoDep.getHistoricalBytes();

        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < historicalBytes.length; i++) {
            sb.append(String.format("%#x ", historicalBytes[i]));
        }

        SinoPulsarHistory = String.format("[History: %s]", sb.toString());

    }

    /**
     * Calculate first order interpolation.
     * y = y1 + ((y2 - y1) / (x2 - x1)) * (x - x1)
     */
    static float interpolate(float y1, float y2,
                             float x1, float x2,
                             float x) {
        return y1 + ((y2 - y1) / (x2 - x1)) * (x - x1);
    }

    /**
     * The MIN and MAX ratios equal the table's end entries, and the *1 values equal their
     * neighbours, so extrapolation continues the end segments.
     */
    private static final float RATIO_MIN = 0.6988137f;
    private static final float RATIO_MAX = 1.5900567f;
    private static final float MINR_TEMP = 46.00f;
    private static final float MAXR_TEMP = 26.00f;
    private static final float MINR1_TEMP = 45.00f;
    private static final float MAXR1_TEMP = 27.00f;
    private static final float RATIO_MIN1 = 0.7262896f;
    private static final float RATIO_MAX1 = 1.5225598f;

    private static final TemperatureRatioMap[] temp_ratio_map = {
            new TemperatureRatioMap(26.0f, 1.5900567f),
            new TemperatureRatioMap(27.0f, 1.5225598f),
            new TemperatureRatioMap(28.0f, 1.4585288f),
            new TemperatureRatioMap(29.0f, 1.3958232f),
            new TemperatureRatioMap(30.0f, 1.3394410f),
            new TemperatureRatioMap(31.0f, 1.2838260f),
            new TemperatureRatioMap(32.0f, 1.2297809f),
            new TemperatureRatioMap(33.0f, 1.1759602f),
            new TemperatureRatioMap(34.0f, 1.1296139f),
            new TemperatureRatioMap(35.0f, 1.0836596f),
            new TemperatureRatioMap(36.0f, 1.0412548f),
            new TemperatureRatioMap(37.0f, 0.9989137f),
            new TemperatureRatioMap(38.0f, 0.9578786f),
            new TemperatureRatioMap(39.0f, 0.9201949f),
            new TemperatureRatioMap(40.0f, 0.8848689f),
            new TemperatureRatioMap(41.0f, 0.8487947f),
            new TemperatureRatioMap(42.0f, 0.8166301f),
            new TemperatureRatioMap(43.0f, 0.7847630f),
            new TemperatureRatioMap(44.0f, 0.7548291f),
            new TemperatureRatioMap(45.0f, 0.7262896f),
            new TemperatureRatioMap(46.0f, 0.6988137f)
    };

    /**
     * Must stay after temp_ratio_map: static fields initialize in textual order, and an earlier
     * placement would read a null array during class initialization.
     */
    static int TEMP_RATIO_MAP_SIZE = temp_ratio_map.length;
}
