/*
 * Interprets a tag's configuration bytes into a device family (PID), memory size and start
 * address, user counts and mode flags. The byte constructor picks the family from the high nibble
 * of byte 1 and, for most families, sets the remaining fields in an order that matters. Endianness
 * comes first, because the two-byte setters consult it, and max_user comes before curUser, because
 * setCurUser checks against it. The payload constructor handles only 106-byte KND84 frames, which
 * the inner KND84Data classes split into text fields and verify by checksum. isValided reports
 * whether decoding accepted the input, and setters called later can still clear it.
 */
package evvavik.ou21010518;

import android.util.Log;

import evvavik.PID;
import evvavik.com.nfc.Helper;

public
class EPromInfo {

    private
    static final String TAG = "EPromInfo";
    private int max_memory = 0;
    private int max_user = 0;
    private int operationMode = 0;
    private int curUser = 0;
    private int device_type = 0;
    private boolean BigEndian = false;
    private int mem_start_adr = 0;
    private PID curPID;
    private boolean isValided = false;
    private boolean writeInitial = false;
    private boolean realTime = false;
    private boolean isLastMemoryMode = false;
    private boolean isCardMode = false;

    public
    EPromInfo() {
        curPID = PID.NULL;
    }

    public
    EPromInfo(byte[] byteBuf) {
        curPID = PID.NULL;
        int[] intBuf = new int[byteBuf.length];
        setValided((byteBuf[0] == 0) ? true : false);

        Log.i(TAG, Helper.getHexStr(byteBuf));
        for (int i = 0; i < byteBuf.length; i++) {
            intBuf[i] = (int) byteBuf[i] & 0xff;
        }

        // Integer division by 0x10 keeps the high nibble, so byte 0x23 gives 2 and selects KI.
        // Nibbles 1 to 10 map to a family; any other value, including 0 and 11 to 15, leaves the
        // object invalid with PID.NULL.
        switch (intBuf[1] / 0x10) {
            case 1:
                setCurPID(PID.KD);
                setValided(true);
                break;
            case 2:
                setCurPID(PID.KI);
                setValided(true);
                break;
            case 3:
                setCurPID(PID.KP);
                setValided(true);
                break;
            case 4:
                setCurPID(PID.KG);
                setValided(true);
                break;
            case 5:
                setCurPID(PID.KN);
                setValided(true);
                break;
            case 8:
                setCurPID(PID.OUWATCH);
                setValided(true);
                break;
            case 6:
                setCurPID(PID.KL);
                setValided(true);
                break;
            case 7:
                setCurPID(PID.KB);
                setValided(true);
                break;
            case 9:
                setCurPID(PID.HOSPITAL);
                setValided(true);
                break;
            case 10:
                setCurPID(PID.HEALTH_CARD);
                setValided(true);
                break;
            default:
                setCurPID(PID.NULL);
                setValided(false);
                break;
        }
        if (isValided) {
            switch (getCurPID()) {
                // KL takes the whole of byte 2 as device type and skips the memory fields.
                case KL:
                    System.out.println("KEY LOCK");
                    setDevice_type(intBuf[2]);
                    break;
                // HEALTH_CARD is accepted with every field left at its default.
                case HEALTH_CARD:
                    break;
                default:
                    // Bit 4 (0x10) of byte 6, when set, means high byte first.
                    setBigEndian((intBuf[6] & 0x10) == 0x10 ? true : false);
                    // Byte 6 also supplies the operation mode from its top three bits and the
                    // function flags from its low nibble.
                    setOperationMode(intBuf[6]);
                    setMax_memory(intBuf[3], intBuf[4]);
                    setMem_start_adr(intBuf[7], intBuf[8]);
                    setMax_user(intBuf[5]);
                    setDeviceFuncMode((intBuf[6] & 0x0F));
                    // A byte 9 of 0, or one above byte 5, marks the whole info invalid instead of
                    // being stored.
                    setCurUser(intBuf[9]);
                    // Only the low nibble of byte 2 is kept; for example, 0x35 gives 5.
                    setDevice_type(intBuf[2] % 0x10);
                    break;
            }
        }
    }

    public
    EPromInfo(byte[] payload, int length) {
        curPID = PID.NULL;

        // Any length other than KND84_SIZE_TYPE leaves the object invalid with PID.NULL.
        switch (length) {
            case KND84Data.KND84_SIZE_TYPE:
                KND84Data knd84Data = new KND84Data(payload);
                // False when byte 0 is not one of the six recognised letters, because KND84Data
                // then drops its payload.
                if (!knd84Data.isDataComplete()) {
                    Log.d(TAG, "payload is null!");
                    break;
                }

                // A passing frame is marked valid yet keeps PID.NULL, so getCurPID does not
                // identify its family.
                if (knd84Data.checking()) {
                    if (knd84Data.isRFCMode()) {
                        int rfc2Integer[] = knd84Data.getRFC2Integer();
                        Log.d(TAG, String.format("Mode: %s, ch0-4byte: %s, ch1-4byte: %s, ch2-4byte: %s", (knd84Data.isRFCMode()) ? "RFC" : "Non RFC"
                                , rfc2Integer[0]
                                , rfc2Integer[1]
                                , rfc2Integer[2])
                        );
                    } else {
                        Log.d(TAG, String.format("Mode: %s", (knd84Data.isRFCMode()) ? "RFC" : "Non RFC"));
                    }

                    setCurPID(PID.NULL);
                    setValided(true);
                }
                break;
            default:
                break;
        }

        if (isValided) {
            switch (getCurPID()) {
                case HEALTH_CARD:
                    break;
                case KL:
                    System.out.println("KEY LOCK");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both branches set the same flags from the same bits: 0x08 real time, 0x04 write initial,
     * 0x01 card mode, and 0x02 clear for last-memory mode. For example, 0x0D sets all four to
     * true, while 0x0F turns last-memory mode off.
     */
    private void setDeviceFuncMode(int bit) {
        switch (getCurPID()) {
            case KI:
                setLastMemoryMode(((bit & 0x02) == 0x00) ? true : false);
                setCardMode(((bit & 0x01) == 0x01) ? true : false);
                setRealTime(((bit & 0x08) == 0x08) ? true : false);
                setWriteInitial(((bit & 0x04) == 0x04) ? true : false);

                break;
            default:
                setRealTime(((bit & 0x08) == 0x08) ? true : false);
                setWriteInitial(((bit & 0x04) == 0x04) ? true : false);
                setLastMemoryMode(((bit & 0x02) == 0x00) ? true : false);
                setCardMode(((bit & 0x01) == 0x01) ? true : false);
                break;
        }
    }

    public
    PID getCurPID() {
        return curPID;
    }

    public
    void setCurPID(PID curPID) {
        this.curPID = curPID;
    }

    public
    boolean isValided() {
        return isValided;
    }

    public
    void setValided(boolean valided) {
        isValided = valided;
    }

    public
    boolean isBigEndian() {
        return BigEndian;
    }

    public
    void setBigEndian(boolean bigEndian) {
        BigEndian = bigEndian;
    }

    public
    int getDevice_type() {
        return device_type;
    }

    public
    void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public
    int getMax_memory() {
        return max_memory;
    }

    /**
     * With H=0x01 and L=0x20 the result is 288 when big-endian, and 0x01 + 0x20*256 = 8193
     * otherwise.
     */
    public
    void setMax_memory(int HByte, int LByte) {
        if (isBigEndian())
            max_memory = HByte * 256 + LByte;
        else
            max_memory = HByte + LByte * 256;
    }

    public
    void setMax_memory(int max_memory) {
        this.max_memory = max_memory;
    }

    public
    int getMem_start_adr() {
        return mem_start_adr;
    }

    /**
     * Same byte-order rule as setMax_memory.
     */
    public
    void setMem_start_adr(int HByte, int LByte) {
        if (isBigEndian())
            mem_start_adr = HByte * 256 + LByte;
        else
            mem_start_adr = HByte + LByte * 256;
    }

    public
    int getMax_user() {
        return max_user;
    }

    public
    void setMax_user(int max_user) {
        this.max_user = max_user;
    }

    public
    boolean isWriteInitial() {
        return writeInitial;
    }

    public
    void setWriteInitial(boolean writeInitial) {
        this.writeInitial = writeInitial;
    }

    public
    boolean isRealTime() {
        return realTime;
    }

    public
    void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public
    int getCurUser() {
        return curUser;
    }

    /**
     * Zero, or a value above max_user, is not stored; it clears isValided and keeps the previous
     * curUser.
     */
    public
    void setCurUser(int curUser) {
        if ((curUser != 0) && (curUser <= max_user))
            this.curUser = curUser;
        else
            setValided(false);
    }

    public
    int getOperationMode() {
        return operationMode;
    }

    /**
     * The top three bits are shifted down, giving 0..7; for example, 0xB4 gives 5.
     */
    public
    void setOperationMode(int byteBuf) {
        this.operationMode = (byteBuf & 0xE0) >> 5;
    }

    public
    boolean isLastMemoryMode() {
        return isLastMemoryMode;
    }

    public
    void setLastMemoryMode(boolean lastMemoryMode) {
        isLastMemoryMode = lastMemoryMode;
    }

    public
    boolean isCardMode() {
        return isCardMode;
    }

    public
    void setCardMode(boolean cardMode) {
        isCardMode = cardMode;
    }

    /**
     * Inner, non-static class that wraps one KND84 frame. The outer instance holds the
     * layout-specific subclass in data and forwards calls to it. Instances built by the no-arg
     * constructor are those subclasses, and their own data field stays null.
     */
    class KND84Data {
        static final int KND84_SIZE_TYPE = 106;
        private KND84Data data;
        private byte[] payload;
        private boolean isRFCMode;

        KND84Data() {

        }

        KND84Data(byte[] payload) {
            this.payload = payload;

            // Byte 0 chooses the layout: L, M or N for non-RFC frames and P, Q or R for RFC
            // frames. Any other value nulls the payload, so isDataComplete fails.
            switch (payload[0]) {
                case 0x4C: //L
                case 0x4D: //M
                case 0x4E: //N
                    this.data = new KND84DataNonRFCMode(payload);
                    isRFCMode = false;

                    Log.d(TAG, String.format("Pid: %s, In: %s, Sm: %s, SmCal: %s, checking: %s, Id: %s, Data: %s"
                            , data.getPid()
                            , data.getInput()
                            , data.getCheckSumByPayload()
                            , data.getCheckSumByCalculating()
                            , data.checking()
                            , data.getId()
                            , data.getData())
                    );
                    break;
                case 0x50: //P
                case 0x51: //Q
                case 0x52: //R
                    this.data = new KND84DataRFCMode(payload);
                    isRFCMode = true;

                    Log.d(TAG, String.format("Pid: %s, In: %s, Sm: %s, SmCal: %s, checking: %s, Rfc: %s, Data: %s"
                            , data.getPid()
                            , data.getInput()
                            , data.getCheckSumByPayload()
                            , data.getCheckSumByCalculating()
                            , data.checking()
                            , data.getRFC()
                            , data.getData())
                    );
                    break;
                default:
                    this.payload = null;
                    break;
            }
        }

        String getPid() {
            return String.valueOf((char) payload[0]);
        }

        String getInput() {
            return String.valueOf((char) payload[1]);
        }

        boolean isRFCMode() {
            return isRFCMode;
        }

        boolean isDataComplete() {

            return (payload != null) ? true : false;
        }

        String getId() {
            return data.getId();
        }

        String getData() {
            return data.getData();
        }

        /**
         * The RFC layout defines no checksum, so both checksum getters return null in that mode.
         */
        String getCheckSumByPayload() {
            return (!isRFCMode()) ? data.getCheckSumByPayload() : null;
        }

        String getCheckSumByCalculating() {

            return (!isRFCMode()) ? data.getCheckSumByCalculating() : null;
        }

        boolean checking() {

            // RFC frames always pass. Non-RFC frames pass when the character at byte 2 equals the
            // XOR of bytes 3 to 5.
            return (isRFCMode() || getCheckSumByPayload().equals(getCheckSumByCalculating())) ? true : false;
        }

        String getRFC() {

            return (isRFCMode()) ? data.getRFC() : null;
        }

        int[] getRFC2Integer() {

            return (isRFCMode()) ? data.getRFC2Integer() : null;
        }

        class KND84DataRFCMode extends KND84Data {

            byte[] payload;

            /**
             * Sets the inherited fields directly, because the no-arg super constructor parses
             * nothing.
             */
            KND84DataRFCMode(byte[] payload) {
                super();

                super.payload = payload;
                super.isRFCMode = true;
                this.payload = payload;
            }

            @Override
            String getRFC() {
                String rfc = "";

                // Bytes 2 to 13 (twelve characters) form the RFC text, and frame data starts right
                // after, at byte 14.
                for (int i = 2; i <= 13; i++) {
                    rfc += String.valueOf((char) payload[i]);
                }
                return rfc;
            }

            @Override
            String getData() {
                String data = "";

                for (int i = 14; i <= (payload.length - 1); i++) {
                    data = data + String.valueOf((char) payload[i]);
                }
                return data;
            }

            /**
             * Splits the twelve RFC bytes into three four-byte channels at offsets 2, 6 and 10 and
             * reads each as a hexadecimal number.
             */
            @Override
            int[] getRFC2Integer() {
                final int KND84_RFC_CHANNELS = 3;
                final int KND84_RFC_4BYTES = 4;
                int[] rfcCh = new int[KND84_RFC_CHANNELS];
                int ch = 2;

                for (int i = 0; i < KND84_RFC_CHANNELS; i++) {
                    int byteHead = ch + (i * 4);
                    String chValByHexStr = "";

                    for (int j = byteHead; j <= byteHead + KND84_RFC_4BYTES - 1; j++) {
                        // Parsing the decimal string of a byte gives back the same signed value.
                        int tmp = Integer.parseInt(String.valueOf(payload[j]));
                        // 0x3A to 0x3F map to hex digits A to F. Other bytes append their value
                        // after masking out bits 4 and 5 with 0xCF, so ASCII '7' (0x37) appends 7,
                        // and bytes '1', '2', ':', '?' build "12AF", which is 4783.
                        switch (tmp) {
                            case 0x3A:
                                chValByHexStr += "A";
                                break;
                            case 0x3B:
                                chValByHexStr += "B";
                                break;
                            case 0x3C:
                                chValByHexStr += "C";
                                break;
                            case 0x3D:
                                chValByHexStr += "D";
                                break;
                            case 0x3E:
                                chValByHexStr += "E";
                                break;
                            case 0x3F:
                                chValByHexStr += "F";
                                break;
                            default:
                                // A masked value above 9 appends several decimal digits; for
                                // example, 0x4A gives "74", which lengthens the hex string.
                                chValByHexStr += String.valueOf((tmp & 0xCF));
                                break;
                        }
                    }
                    rfcCh[i] = Integer.valueOf(chValByHexStr, 16);

                }

                return rfcCh;
            }
        }

        class KND84DataNonRFCMode extends KND84Data {
            byte[] payload;

            KND84DataNonRFCMode(byte[] payload) {
                super();

                super.payload = payload;
                this.payload = payload;
            }

            @Override
            String getId() {
                String id = "";

                // Characters 3 to 12 form the ten-character id, and data follows from byte 13.
                for (int i = 3; i <= 12; i++) {
                    id = id + String.valueOf((char) payload[i]);
                }
                return id;
            }

            @Override
            String getData() {
                String data = "";

                for (int i = 13; i <= (payload.length - 1); i++) {
                    data = data + String.valueOf((char) payload[i]);
                }
                return data;
            }

            @Override
            String getCheckSumByPayload() {
                return String.valueOf((char) payload[2]);
            }

            @Override
            String getCheckSumByCalculating() {
                // XOR of bytes 3, 4 and 5, returned as a character: 0x31, 0x32 and 0x33 give 0x30,
                // which is '0'.
                byte sm = 0;
                for (int i = 3; i <= 5; i++) {
                    sm ^= payload[i];
                }

                return String.valueOf((char) sm);
            }
        }
    }


}
