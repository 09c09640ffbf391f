/*
 * Decodes response bytes into a status, an error code with its flag bits, and a four-byte serial.
 * The constructor reads unsigned bytes at fixed offsets and passes them through setSataus and
 * setErr_code, which recompute the boolean flags each time they are called. setIMEINumber packs a
 * digit string separately and is independent of the response.
 */
package evvavik.com.nfc;

public class KeyInfo {
    private int sataus;
    private int[] Seria1Number;
    private int err_code;

    private boolean SPID_ERR;
    private boolean CmdSuccess;
    private boolean PW_ERR;
    private boolean OTHER_ERR;
    private boolean hadInitialize;

    private int[] IMEINumber;

    public KeyInfo(byte[] resp){
        // Bytes are widened to 0-255 first. Status comes from index 1, the error code from index 3
        // and the serial from indexes 5-8, so resp needs at least 9 bytes or an index exception is
        // thrown.
        int t[] = new int[resp.length];
        for(int count=0 ; count< resp.length ; count++){
            t[count] = resp[count] & 0xff;
        }
        setSataus(t[1]);
        setErr_code(t[3]);
        int [] _SerialNumber = new int[4];
        System.arraycopy(t,5,_SerialNumber,0,_SerialNumber.length);
        setSeriaNumber(_SerialNumber);
    }



    public int getSataus() {
        return sataus;
    }

    public void setSataus(int sataus) {
        this.sataus = sataus;
        setHadInitialize(sataus);
        System.out.println(String.format("sataus 0x%2x",sataus));
    }

    public int[] getSeria1Number() {
        return Seria1Number;
    }

    public void setSeriaNumber(int[] seria1Number) {
        Seria1Number = seria1Number;
    }

    public String getSeria1String(){
        String str = "";
        // Only a serial starting 21, 144 is formatted, as eight lowercase hex digits, so {21, 144,
        // 1, 255} gives "159001ff"; any other serial gives an empty string.
        if(getSeria1Number()[0] == 21 && getSeria1Number()[1] == 144){
            for (int count =0 ;count< getSeria1Number().length ; count++){
                str = str + String.format("%02x",getSeria1Number()[count]);
            }
        } else {
            str = "";
        }

        return str;
    }

    public int[] getIMEINumber() {
        return IMEINumber;
    }

    public void setIMEINumber(String _IMEI) {

        char resp_char[] = _IMEI.toCharArray();
        // Packs decimal digit pairs as first*16+second, with a lone last digit counting as
        // first*16: "12345" gives {18, 52, 80}. An empty string gives an empty array, and a
        // non-digit throws NumberFormatException.
        if(_IMEI.length()%2 == 0) {
            IMEINumber = new int[_IMEI.length()/2];
        } else {
            IMEINumber = new int[_IMEI.length()/2 + 1];
        }

        for (int count = 0 ; count < IMEINumber.length ; count ++ ) {
            if (count*2+1 < resp_char.length) {
                IMEINumber[count] = Integer.valueOf("" + resp_char[count * 2]) * 16 + Integer.valueOf("" + resp_char[count * 2 + 1]);
            } else {
                IMEINumber[count] = Integer.valueOf("" + resp_char[count * 2]) * 16;
            }
        }

    }

    public boolean isHadInitialize() {
        return hadInitialize;
    }

    public void setHadInitialize(int status) {
        // Only bit 0x80 counts, so a status of 0x83 gives true and 0x03 gives false.
        hadInitialize =(status & 0x80)== 0x80;
    }

    public int getErr_code() {

        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
        System.out.println("err_code " + err_code);
        // Each flag is one bit of the code: 0x80 for success, 0x04 for SPID, 0x02 for PW and 0x01
        // for other. A code of 0x81 therefore sets both CmdSuccess and OTHER_ERR.
        setCmdSuccess((err_code & 0x80) == 0x80);
        setSPID_ERR((err_code & 0x04) == 0x04);
        setPW_ERR((err_code & 2) ==2);
        setOTHER_ERR((err_code & 1) ==1);
    }

    public boolean isSPID_ERR() {
        return SPID_ERR;
    }

    public void setSPID_ERR(boolean SPID_ERR) {
        this.SPID_ERR = SPID_ERR;
    }

    public boolean isCmdSuccess() {
        return CmdSuccess;
    }

    public void setCmdSuccess(boolean cmdSuccess) {
        CmdSuccess = cmdSuccess;
    }

    public boolean isOTHER_ERR() {
        return OTHER_ERR;
    }

    public void setOTHER_ERR(boolean OTHER_ERR) {
        this.OTHER_ERR = OTHER_ERR;
    }

    public boolean isPW_ERR() {
        return PW_ERR;
    }

    public void setPW_ERR(boolean PW_ERR) {
        this.PW_ERR = PW_ERR;
    }
}
