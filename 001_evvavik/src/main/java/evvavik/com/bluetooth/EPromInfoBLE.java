/*
 * Decodes a device information block received over the UART link into product type, memory size,
 * start address, user counts and mode flags. The constructor masks each byte to 0..255 and picks
 * the product from the upper nibble of byte 1. It then reads layout bytes 2 to 9, marking the
 * object invalid on an unknown product, a short array or an out-of-range current user. The getters
 * expose the decoded values, and isValided() tells callers whether to use them.
 */
package evvavik.com.bluetooth;

import evvavik.PID;

public class EPromInfoBLE {
    private int max_memory = 0;
    private int max_user = 0;
    private int operationMode = 0;
    private int curUser = 0;
    private int device_type = 0;
    private boolean BigEndian = false;
    private boolean isValided = false;
    private int mem_start_adr = 0;
    private PID curPID = PID.NULL;
    private boolean isLastMemoryMode = false;
    private boolean writeInitial;
    private boolean realTime;
    private boolean isCardMode;

    public EPromInfoBLE(byte[] eepInfo) {
        if (eepInfo != null && eepInfo.length > 1) {
            int[] uartInfo = new int[eepInfo.length];
            // This first validity guess is replaced in every branch of the product switch below,
            // so byte 1 decides the outcome.
            setValided((eepInfo[0] == 0x02));
            for (int i = 0; i < eepInfo.length; i++) {
                uartInfo[i] = eepInfo[i] & 0xff;
                System.out.println(String.format("0X%2X", uartInfo[i]));
            }

            // The upper nibble of byte 1 picks the product: 0x35 / 16 is 3, giving KP. Values
            // outside 1..9 make the block invalid.
            switch (uartInfo[1] / 16) {
                case 0x01:
                    setCurPID(PID.KD);
                    setValided(true);
                    break;
                case 0x02:
                    setCurPID(PID.KI);
                    setValided(true);
                    break;
                case 0x03:
                    setCurPID(PID.KP);
                    setValided(true);
                    break;
                case 0x04:
                    setCurPID(PID.KG);
                    setValided(true);
                    break;
                case 0x05:
                    setCurPID(PID.KN);
                    setValided(true);
                    break;
                case 0x06:
                    setCurPID(PID.KL);
                    setValided(true);
                    break;
                case 0x07:
                    setCurPID(PID.KB);
                    setValided(true);
                    break;
                case 0x08:
                    setCurPID(PID.OUWATCH);
                    setValided(true);
                    break;
                case 0x09:
                    setCurPID(PID.HOSPITAL);
                    setValided(true);
                    break;
                default:
                    setCurPID(PID.NULL);
                    setValided(false);
                    break;
            }
            if (isValided) {
                switch (getCurPID()) {
                    case KL:
                        System.out.println("KEY LOCK");
                        // KL blocks carry only a device type, in byte 2, and need at least three
                        // bytes.
                        if (uartInfo.length > 2)
                            setDevice_type(uartInfo[2]);
                        else
                            setValided(false);

                        break;
                    default:
                        // Order matters here. The endian flag must be set before the two 16-bit
                        // values are combined, and max_user must be set before setCurUser checks
                        // against it. Arrays shorter than ten bytes throw along the way and leave
                        // the block invalid.
                        try {
                            setBigEndian(((uartInfo[6] & 0x10) == 0x10) ? true : false);
                            setOperationMode(uartInfo[6]);
                            setMax_memory(uartInfo[3], uartInfo[4]);
                            setMem_start_adr(uartInfo[7], uartInfo[8]);
                            setMax_user(uartInfo[5]);
                            setDeviceFuncMode((uartInfo[6] & 0x0f));
                            setCurUser(uartInfo[9]);
                            // Only the low nibble of byte 2 is kept here, while KL keeps the whole
                            // byte.
                            setDevice_type(uartInfo[2] % 16);
                        } catch (Exception e) {
                            setValided(false);
                        }
                        break;
                }
            }
        } else {
            setCurPID(PID.NULL);
            setValided(false);
        }
    }

    private void setDeviceFuncMode(int functionModeValue) {
        // In the low nibble of byte 6, bit 3 means real time, bit 2 write-initial, a clear bit 1
        // last-memory mode, and bit 0 card mode. So 0x3 gives card mode on and last-memory mode
        // off.
        setRealTime(((functionModeValue & 0x08) == 0x08) ? true : false);
        setWriteInitial(((functionModeValue & 0x04) == 0x04) ? true : false);
        setLastMemoryMode(((functionModeValue & 0x02) == 0x00) ? true : false);
        setCardMode(((functionModeValue & 0x01) == 0x01) ? true : false);
    }

    public PID getCurPID() {
        return curPID;
    }

    public void setCurPID(PID curPID) {
        this.curPID = curPID;
    }

    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }

    public boolean isBigEndian() {
        return BigEndian;
    }

    public void setBigEndian(boolean bigEdian) {
        this.BigEndian = bigEdian;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int deviceType) {
        this.device_type = deviceType;
    }

    public int getMax_memory() {
        return max_memory;
    }

    public void setMax_memory(int max_memory) {
        this.max_memory = max_memory;
    }

    public void setMax_memory(int m_high, int m_low) {
        // Bytes 0x01 and 0x2C give 300 when big-endian and 0x2C * 256 + 1 = 11265 otherwise.
        if (isBigEndian())
            this.max_memory = m_high * 0x100 + m_low;
        else
            this.max_memory = m_low * 0x100 + m_high;
    }

    public int getMem_start_adr() {
        return mem_start_adr;
    }

    public void setMem_start_adr(int m_high, int m_low) {

        if (isBigEndian())
            this.mem_start_adr = m_high * 0x100 + m_low;
        else
            this.mem_start_adr = m_low * 0x100 + m_high;
    }

    public int getMax_user() {
        return max_user;
    }

    public void setMax_user(int max_user) {
        this.max_user = max_user;
    }

    public boolean isWriteInitial() {
        return writeInitial;
    }

    public void setWriteInitial(boolean writeInitial) {
        this.writeInitial = writeInitial;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public int getCurUser() {
        return curUser;
    }

    public void setCurUser(int curUser) {
        // A value of zero or above max_user marks the block invalid and leaves curUser unchanged.
        if (curUser != 0x00 && curUser <= this.max_user)
            this.curUser = curUser;
        else
            setValided(false);
    }

    public int getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(int operationMode) {
        // Keeps the top three bits: 0xB3 gives 0xA0 >> 5 = 5.
        this.operationMode = (operationMode & 0xE0) >> 5;
    }

    public boolean isLastMemoryMode() {
        return isLastMemoryMode;
    }

    public void setLastMemoryMode(boolean isLastMemoryMode) {
        this.isLastMemoryMode = isLastMemoryMode;
    }

    public boolean isCardMode() {
        return isCardMode;
    }

    public void setCardMode(boolean isCardMode) {
        this.isCardMode = isCardMode;
    }
}
