/*
 * Builds a key command from serial, password, key and position values. The constructor parses the
 * string fields as digit pairs and lays everything out in a 16-slot buffer. It then keeps two
 * results: a plain byte copy with a time value appended, and the scrambled form returned by
 * kjscramble.CmdScramble. setSPID changes the caller's array in place.
 */
package evvavik.com.nfc;

import KJ.kjscramble;

import java.util.Date;

public class KeyCmdFormat {
    private int SN[];
    private int CMD;
    private int PW[];
    private int SPID[];
    private int UK[];
    private byte[] scrambleData = new byte[17];
    private byte[] NoscrambleData = new byte[17];

    public KeyCmdFormat(int[] _SN, String _PW, String _UK, int[] _SPID, int posi_count){

        // SN is copied from slot 0, PW from 4, UK from 6 and SPID from 8, so a later copy
        // overwrites any overlap, and anything past slot 15 throws ArrayIndexOutOfBoundsException.
        int jobData[] = new int[16];
        short resultData[] = new short[16];

        System.arraycopy(_SN, 0, jobData, 0, _SN.length);
        setPWbyStr(_PW);
        System.arraycopy(PW,0,jobData,4,PW.length);
        setUKbyStr(_UK);
        System.arraycopy(UK,0,jobData,6,UK.length);
        setSPID(_SPID,posi_count);
        System.arraycopy(SPID,0,jobData,8,SPID.length);
        Date date = new Date();
        // Ranges from 0 to 141; the (byte) cast below turns values over 127 negative, so 141 is
        // stored as -115.
        int time_num = date.getHours() + date.getMinutes() + date.getSeconds();

        for(int count =0 ; count < jobData.length ; count ++){
            resultData[count] = (short)jobData[count];
            NoscrambleData[count] = (byte)jobData[count];
        }

        NoscrambleData[NoscrambleData.length -1] = (byte)time_num;

        try {
            setScrambleData(kjscramble.CmdScramble(resultData,time_num));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int[] getSN() {
        return SN;
    }

    public void setSNbyStr(String _SN){

    }

    /**
     * Reads the string as decimal digit pairs, each giving first*16+second, so "1234" yields {18,
     * 52}; an odd trailing digit is ignored and a non-digit makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void setPWbyStr(String _UK){
        char _uk_char[] = _UK.toCharArray();
        PW = new int[_UK.length()/2];
        for (int count =0 ; count<PW.length;count++){
            PW[count] = Integer.valueOf(""+_uk_char[count*2])*16 + Integer.valueOf(""+_uk_char[count*2+1]);
        }
    }

    public int[] getUK() {
        return UK;
    }

    /**
     * Same digit-pair parsing as setPWbyStr, stored in UK.
     */
    public void setUKbyStr(String _UK){
        char _uk_char[] = _UK.toCharArray();
        UK = new int[_UK.length()/2];
        for (int count =0 ; count<UK.length;count++){
            UK[count] = Integer.valueOf(""+_uk_char[count*2])*16 + Integer.valueOf(""+_uk_char[count*2+1]);
        }
    }



    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public int[] getSPID() {
        return SPID;
    }

    /**
     * Keeps the caller's array and adds posi_count to its last element in place, so {1, 2, 5} with
     * posi_count 3 leaves that array as {1, 2, 8}.
     */
    public void setSPID(int[] SPID,int posi_count) {
        this.SPID = SPID;
        SPID[SPID.length -1] = SPID[SPID.length -1] + posi_count;
    }

    public byte[] getScrambleData() {
        return scrambleData;
    }

    public void setScrambleData(byte[] scrambleData) {
        this.scrambleData = scrambleData;
    }

    public byte[] getNoscrambleData() {
        return NoscrambleData;
    }

    public void setNoscrambleData(byte[] noscrambleData) {
        NoscrambleData = noscrambleData;
    }
}
