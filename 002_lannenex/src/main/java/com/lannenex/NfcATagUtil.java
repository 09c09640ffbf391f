/*
 * Drives a custom byte protocol with an NFC tag from an Android activity. Foreground dispatch
 * routes tapped NfcA tags back to the activity, OpenTag takes the Tag out of the delivered intent,
 * and each remaining method builds one command frame, sends it over IsoDep in a single exchange
 * and closes the connection again. The host activity must create this object and then call
 * onResume and onPause from its own lifecycle callbacks, so dispatch is active only while it is in
 * the foreground. Methods prefixed with L carry a two-byte address (high, low) where their
 * counterparts carry one. Failure handling differs by method: writes return false, reads and
 * PutPwr/PutTens print and rethrow, the Tens wrappers, ChipID, OutByte, InByte and EEPMODE print
 * and carry on, and the getTempReg and IDT methods let exceptions pass unprinted.
 */
package com.lannenex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;

public class NfcATagUtil {

	//After the tag is tapped, a new Intent will be issued into the Activity
    protected Activity activity;
    /**
     * getDefaultAdapter gives null on a device without NFC, and onResume and onPause use this
     * field with no check, so they need NFC hardware.
     */
    protected NfcAdapter mAdapter;        // Default Adapter
    /**
     * Handed with mTechLists to enableForegroundDispatch; a tag reaches the activity when it is
     * discovered under ACTION_TECH_DISCOVERED and supports every tech in one inner array of
     * mTechLists.
     */
    protected IntentFilter[] mFilters;    // Intent filter (data type)
    /**
     * One inner array holding only NfcA, so any NfcA tag matches; the transfer methods still need
     * the tag to support IsoDep as well.
     */
    protected String[][] mTechLists;      // Intent tech lists (tech type)
    /**
     * Rebuilt on each onResume, so the instance passed to the adapter always targets the
     * activity's own class with FLAG_ACTIVITY_SINGLE_TOP, delivering a tap to the running instance
     * instead of starting a new one.
     */
    protected PendingIntent mPendingIntent;
    /**
     * Only used to fill mFilters.
     */
    protected IntentFilter mTagDetected;

    /**
     * Together 0x90 0x00 form the ISO 7816 success status word that the checked commands expect as
     * the last two reply bytes; both sides of each comparison are byte, so the sign of 0x90 does
     * not matter.
     */
    final private static byte SW1_OK   = (byte) 0x90;
    final private static byte SW2_OK   = (byte) 0x00;

    /**
     * Must be created before the first onResume call, because onResume relies on mAdapter and the
     * filter arrays filled by NfcInit.
     */
    public NfcATagUtil(Activity act) {
        activity = act;
        NfcInit();		//Init for Foreground Dispatch
    }

    //When the activity resumes, foregroundDispatch must be re-enabled
    public void onResume() {
    	// Built from activity.getClass(), so tag intents come back to the exact activity subclass
    	// in use.
    	mPendingIntent = PendingIntent.getActivity(
    	        activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Gives this activity priority for matching tags only while it is resumed; the arrays set
        // in NfcInit decide which tags qualify.
        mAdapter.enableForegroundDispatch(activity, mPendingIntent, mFilters, mTechLists);
    }

    //When the activity pauses, foregroundDispatch should be turned off
    public void onPause() {
        // Android requires dispatch to be disabled before the activity leaves the foreground, so
        // the host must call this from its own onPause.
        mAdapter.disableForegroundDispatch(activity);
    }


    /**
     * Runs once from the constructor and fills the adapter and both filter arrays that onResume
     * later passes to the adapter.
     */
    private void NfcInit() {
        // ForegroundDispatch
    	mAdapter = NfcAdapter.getDefaultAdapter(activity);
    	mPendingIntent = PendingIntent.getActivity(
    	        activity, 0, new Intent(activity, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Set up an intent filter for tech-discovered dispatch
        mTagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mFilters = new IntentFilter[]{ mTagDetected, };

        // Set up a technology filter for NfcA tags
        mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
    }
    
    /**
     * Expects an intent delivered through the dispatch set up here, whose extras hold the Tag
     * under EXTRA_TAG; that Tag is the argument every other method takes.
     */
    public Tag OpenTag(Intent intent) {
        Bundle b = intent.getExtras();
        Tag tag = b.getParcelable(NfcAdapter.EXTRA_TAG);
        return tag;
    }
    
    ////////////////////////////////////////////////////////////////
    public byte[] ChipID(Tag tag) {
        // Sends the single byte CHK_CHIP and returns the two reply bytes unchanged only when the
        // reply is exactly two bytes long, otherwise {0xFF, 0xFF}.
        final byte CHK_CHIP = (byte) 0x0F;
        final byte[] check_cmd = new byte[] {CHK_CHIP};
        // Stays {0x00, 0x00} when the exchange throws, because the exception is printed and the
        // method still returns this array.
        byte[] rtnData = new byte[2];
        try {
            // A new IsoDep handle is taken on every call, and no connection is kept between calls.
            IsoDep tech = IsoDep.get(tag);
            try {
		        // Connects only when needed; the finally block closes the link again, so the next
		        // method always finds it closed.
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] chk_response = tech.transceive(check_cmd);
		        final int len = chk_response.length;
		        // Any reply length other than 2, for example a one-byte or three-byte reply, takes
		        // the 0xFF branch.
		        if (len == 2) {
	                rtnData[0] = (byte) chk_response[0];
	                rtnData[1] = (byte) chk_response[1];
                }
                else {
                	rtnData[0] = (byte) 0xFF;
                	rtnData[1] = (byte) 0xFF;
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
        }
        return rtnData;    	
    }

    //////////////////////////////////////////////////////
    public void OutByte(Tag tag, byte Data) {
        // Sends {WPO, Data} and gives the caller no result: the reply is not returned, and any
        // failure is printed and swallowed.
        final byte WPO = (byte) 0x03;
        final byte[] wr_out_cmd = new byte[] {WPO, Data};
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] out_response = tech.transceive(wr_out_cmd);
		        final int length = out_response.length;
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
        }
    }

    public byte InByte(Tag tag) {
        // Returns the first reply byte, 0xFF (that is, -1 as a byte) for an empty reply, or 0 when
        // the exchange throws.
        final byte RPI = (byte) 0x04;
        final byte[] rd_in_cmd = new byte[] {RPI};
        byte rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] in_response = tech.transceive(rd_in_cmd);
                final int len = in_response.length;
                if (len > 0 ) {
                    rtnData = (byte) in_response[0];
                }
                else {
                	rtnData = (byte) 0xFF;
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
        }
        return rtnData;    	
    }

    public byte EEPMODE(Tag tag) {
        // Same exchange pattern as InByte with command 0x05: first reply byte, 0xFF on an empty
        // reply, 0 on failure.
        final byte EEPMODE = (byte) 0x05;
        final byte[] rd_in_cmd = new byte[] {EEPMODE};
        byte rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] in_response = tech.transceive(rd_in_cmd);
                final int len = in_response.length;
                if (len > 0 ) {
                    rtnData = (byte) in_response[0];
                }
                else {
                	rtnData = (byte) 0xFF;
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
        }
        return rtnData;    	
    }




    //////////////////////////////////////////////////////
    public boolean WriteByte(Tag tag, byte eeAdr, byte eeData) throws Exception {
        // Frame {0x50, eeAdr, eeData}. Because everything is caught, nothing reaches the caller
        // despite the throws clause; any failure, including a reply under two bytes that makes len
        // - 2 negative, becomes false.
        final byte WrCmd = (byte) 0x50;
        final byte[] wrEEtagCmd = new byte[] {WrCmd, eeAdr, eeData};
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmd);
		        final int len = ee_response.length;
                // Either byte differing from 0x90 0x00 throws, and the outer catch turns that into
                // false after the finally block has closed the link.
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    // Reached only after the status check passed and the connection was closed.
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    public boolean WriteWord(Tag tag, byte eeAdr, short eeData) throws Exception {
        final byte WrCmd = (byte) 0x52;
        final byte Len   = (byte) 2;
        // Low byte by masking: for eeData 0x1234, dataL is 0x34.
        final byte dataL = (byte) (eeData&0x00FF);
        // High byte by shifting: 0x1234 >> 8 gives 0x12; for a negative short such as 0xABCD the
        // shift sign-extends to 0xFFAB, but the byte cast keeps 0xAB.
        final byte dataH = (byte) (eeData>>8);
        // Little-endian on the wire: 0x1234 at address 0x10 goes out as {0x52, 0x10, 0x02, 0x34,
        // 0x12}. This is the same frame WriteByteArray builds with L = 2.
        final byte[] wrEEtagCmdL = new byte[] {WrCmd, eeAdr, Len, dataL, dataH};
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmdL);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    /**
     * The expected response is [data, 0x90, 0x00]; the byte just before the status word is
     * returned. Every failure is passed on to the caller.
     */
    public byte ReadByte(Tag tag, byte eeAdr) throws Exception {
        // Frame {0x51, eeAdr}.
        final byte RdCmd = (byte) 0x51;
        final byte[] rdEEtagCmd = new byte[] {RdCmd, eeAdr};
        byte rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(rdEEtagCmd);
	            final int len = ee_response.length;
                // For a reply [0x5A, 0x90, 0x00], len is 3 and index len - 3 is 0, giving 0x5A. A
                // status-only reply makes the index -1, and the resulting
                // ArrayIndexOutOfBoundsException is rethrown like any other failure.
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else
                    rtnData = (byte) ee_response[len - 3];
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		// Rethrown after printing; the inner finally has already closed the connection by this
    		// point.
    		throw e;
        }
        return rtnData;    	
    }

    /**
     * The response is expected to end with [low, high, 0x90, 0x00]. Every failure is passed on
     * to the caller.
     */
    public short ReadWord(Tag tag, byte eeAdrL) throws Exception {
        // Uses the same command byte and frame as ReadByteArray with L = 2, but takes the data
        // from just before the status word, not from the start of the reply.
        final byte RdAryCmd  = (byte) 0x53;
        final byte Len       = (byte) 2;
        final byte[] rdEEtagCmdL = new byte[] {RdAryCmd, eeAdrL, Len};
        short  rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(rdEEtagCmdL);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else {
                    byte dataH = (byte) ee_response[len - 3];
                    byte dataL = (byte) ee_response[len - 4];
                    // The masks stop sign extension: for reply [0x80, 0x12, 0x90, 0x00], dataL is
                    // 0x80 (-128 as a byte), and without & 0xff it would set the upper bits; with
                    // it, the result is 0x1280.
                    rtnData = (short) (((dataH & 0xff) << 8) | (dataL & 0xff));
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
        }
        return rtnData;    	
    }

    //////////////////////////////////////////////////////
    public boolean WriteByteArray(Tag tag, byte eeAdr, byte L, byte[] Data) throws Exception {
        // The frame is built before the try block, so a negative L (above 0x7F as a signed byte)
        // or a Data array shorter than L throws to the caller instead of returning false.
        final byte WrCmd = (byte) 0x52;
        // For L = 4 the frame is 7 bytes: command, address, length, then Data[0..3].
        final byte[] wrEEtagCmd = new byte[L+3];// {WrCmd, eeAdr, L, Data[0], Data[1]...Data[L-1]};
        wrEEtagCmd[0] = WrCmd;
        wrEEtagCmd[1] = eeAdr;
        wrEEtagCmd[2] = L;
        for (int i = 0; i < L; i++) {
            wrEEtagCmd[i+3] = Data[i];
        }
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmd);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    /**
     * The array size uses L as a signed byte, so L above 0x7F throws NegativeArraySizeException to
     * the caller. A failed exchange is passed on to the caller too.
     */
    public byte[] ReadByteArray(Tag tag, byte eeAdr, byte L) throws Exception {
        // Frame {0x53, eeAdr, L}.
        final byte RdCmd = (byte) 0x53;
        final byte[] wrEEtagCmd = new byte[] {RdCmd, eeAdr, L};
        // L = 0 gives an empty result, and the copy loop below does nothing.
        byte[] rtnData = new byte[L];
        int len = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
                // A 20 ms transceive timeout is set before connecting; the IDT and temp ID
                // methods, ReadByteArray and LReadByteArray set it, the others keep the default.
                tech.setTimeout(20);
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
                byte[] ee_response = tech.transceive(wrEEtagCmd);
                len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else {
                    // Copies from index 0, not relative to the status word: for L = 3 and reply
                    // [a, b, c, 0x90, 0x00] the result is [a, b, c]. A reply with fewer than L
                    // bytes throws an index exception, which is rethrown.
                    for (int i = 0; i < L; i++) {
                        rtnData[i] = (byte) ee_response[i];
                    }
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
        }
        return rtnData;    	
    }

    ////////////////////////////////////////////////////////////////
    public boolean LWriteByte(Tag tag, byte eeAdrH, byte eeAdrL, byte eeData) throws Exception {
        // Frame {0x54, eeAdrH, eeAdrL, eeData}, with the same status check and false-on-failure
        // handling as WriteByte.
        final byte WrCmd = (byte) 0x54;
        final byte[] wrEEtagCmd = new byte[] {WrCmd, eeAdrH, eeAdrL, eeData};
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmd);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    //////////////////////////////////////////////////////
    public boolean LWriteWord(Tag tag, byte eeAdrH, byte eeAdrL, short eeData) throws Exception {
        // Unlike WriteWord, the length comes before the address: {0x56, 0x02, adrH, adrL, low,
        // high}. This is the same frame as LWriteByteArray with L = 2 and Data {low, high}.
        final byte WrCmd = (byte) 0x56;
        final byte L     = (byte) 0x02;
        final byte dataL = (byte) (eeData&0x00FF);
        final byte dataH = (byte) (eeData>>8);
        final byte[] wrEEtagCmd = new byte[] {WrCmd, L, eeAdrH, eeAdrL, dataL, dataH};
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmd);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    //////////////////////////////////////////////////////
    public byte LReadByte(Tag tag, byte eeAdrH, byte eeAdrL) throws Exception {
        // Frame {0x55, eeAdrH, eeAdrL}; the data byte is taken at len - 3, as in ReadByte, and
        // failures are rethrown.
        final byte RdCmd = (byte) 0x55;
        final byte[] rdEEtagCmd = new byte[] {RdCmd, eeAdrH, eeAdrL};
        byte rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(rdEEtagCmd);
	            final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else
                    rtnData = (byte) ee_response[len - 3];
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
        }
        return rtnData;    	
    }

    //////////////////////////////////////////////////////
    public short LReadWord(Tag tag, byte eeAdrH, byte eeAdrL) throws Exception {
        // Shares command 0x57 with LReadByteArray but decodes the word from the two bytes before
        // the status word; for a reply of exactly [low, high, 0x90, 0x00] both read the same
        // positions.
        final byte RdCmd = (byte) 0x57;
        final byte L     = (byte) 2;
        final byte[] rdEEtagCmd = new byte[] {RdCmd, L, eeAdrH, eeAdrL};
        short  rtnData = 0;
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(rdEEtagCmd);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else {
                    byte dataH = (byte) ee_response[len - 3];
                    byte dataL = (byte) ee_response[len - 4];
                    rtnData = (short) (((dataH & 0xff) << 8) | (dataL & 0xff));
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
        }
        return rtnData;    	
    }

    //////////////////////////////////////////////////////
    public boolean LWriteByteArray(Tag tag, byte eeAdrH, byte eeAdrL, byte L, byte[] Data) throws Exception {
        final byte WrCmd = (byte) 0x56;
        // For L = 2 the frame is 6 bytes; as in WriteByteArray, a negative L or short Data throws
        // before the try block, not as false.
        final byte[] wrEEtagCmd = new byte[L+4];// {WrCmd, L, eeAdrH, eeAdrL, Data[0], Data[1]...Data[L-1]};
        wrEEtagCmd[0] = WrCmd;
        wrEEtagCmd[1] = L;
        wrEEtagCmd[2] = eeAdrH;
        wrEEtagCmd[3] = eeAdrL;
        for (int i = 0; i < L; i++) {
            wrEEtagCmd[i+4] = Data[i];
        }
        try {
            IsoDep tech = IsoDep.get(tag);
            try {
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
		        byte[] ee_response = tech.transceive(wrEEtagCmd);
		        final int len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
		    return true;
        } catch (Exception e) {
    		e.printStackTrace();
    		return false;
        }
    }

    /**
     * Frame {0x57, L, eeAdrH, eeAdrL}; the result is the first L reply bytes, as in ReadByteArray,
     * with the same 20 ms timeout and rethrown failures.
     */
    public byte[] LReadByteArray(Tag tag, byte eeAdrH, byte eeAdrL, byte L) throws Exception {
        final byte RdCmd = (byte) 0x57;
        final byte[] wrEEtagCmd = new byte[] {RdCmd, L, eeAdrH, eeAdrL};
        // L is signed here too, so values above 0x7F throw NegativeArraySizeException to the
        // caller before any exchange.
        byte[] rtnData = new byte[L];
        int len = 0;
        try {
    		IsoDep tech = IsoDep.get(tag);
            try {
            	tech.setTimeout(20);
		        if (!tech.isConnected())
		            tech.connect();
		        // send customer command
                byte[] ee_response = tech.transceive(wrEEtagCmd);
		        len = ee_response.length;
                if (ee_response[len - 2] != SW1_OK || ee_response[len - 1] != SW2_OK)
                    throw new Exception();
                else {
                    for (int i = 0; i < L; i++) {
                        rtnData[i] = (byte) ee_response[i];
                    }
                }
		    } finally {
		        if (tech.isConnected()) {
		            tech.close();
		        }
		    }
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
        }
        return rtnData;    	
    }

     ////////////////////////////////////////////////////////////////
    public void PutPwr(Tag tag, byte pwr) throws Exception {
        // Frame {0x01, pwr}. The catch prints and rethrows, and the finally block then closes the
        // connection before the exception leaves the method.
        final byte[] wr_pwr_cmd = new byte[] {(byte) 0x01, pwr};
        IsoDep tech = IsoDep.get(tag);
        try {
		    if (!tech.isConnected())
		        tech.connect();
		    // send customer command
            byte[] pwr_response = tech.transceive(wr_pwr_cmd);

            final int len = pwr_response.length;
            // Checks SW2 before SW1; a mismatch in either byte throws, as does a reply under two
            // bytes.
            if (((byte) pwr_response[len - 1] != SW2_OK) || ((byte) pwr_response[len - 2] != SW1_OK)) {
                throw new Exception();
            }
	    }
        catch (Exception e) {
		    e.printStackTrace();
		    throw e;
	    }
        finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
	    }
    }

	/**
	 * Sends PutTens command 0x00 with all five parameters set to zero; failures are printed and
	 * not passed on.
	 */
	public void TensStop(Tag tag) {
		byte mCmd = 0x00, param = 0x00;
		try {
			PutTens(tag, mCmd, param, param, param, param, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Command 0x01 with Vcmax and Nc fixed at 0; only Tc, Td and Np come from the caller.
	 */
	public void TensTap(Tag tag, byte Tc, byte Td, byte Np) {
		byte mNc = 0, mVcmax = 0, mCmd = 0x01;
		try {
			PutTens(tag, mCmd, mVcmax, Tc, mNc, Td, Np);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Command 0x02, with all five caller values passed through unchanged.
	 */
	public void TensKnead(Tag tag, byte Vcmax, byte Tc, byte Nc, byte Td, byte Np) {
		final byte mCmd = 0x02;
		try {
			PutTens(tag, mCmd, Vcmax, Tc, Nc, Td, Np);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Command 0x03, taking the same parameters as TensKnead.
	 */
	public void TensPush(Tag tag, byte Vcmax, byte Tc, byte Nc, byte Td, byte Np) {	
		final byte mCmd = 0x03;
		try {
			PutTens(tag, mCmd, Vcmax, Tc, Nc, Td, Np);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frame is {0x02, Cmd, Vcmax, Tc, Nc, Td, Np}. Like PutPwr, it closes the connection afterwards
	 * and passes errors on to the callers' catch blocks.
	 */
	public void PutTens(Tag tag, byte Cmd, byte Vcmax, byte Tc, byte Nc, byte Td, byte Np) throws Exception {
	    byte[] wr_tens_cmd = new byte[] {(byte) 0x02, Cmd, Vcmax, Tc, Nc, Td, Np};
	    IsoDep tech = IsoDep.get(tag);
	    try {
	        if (!tech.isConnected())
	     	    tech.connect();
	        // send customer command
	        byte[] tens_response = tech.transceive(wr_tens_cmd);
	 
	        // if no Exception occurs here, that means the command exchange is
	        // successful. The response is a buffer in byte array.
	        // the response buffer contains SW1 and SW2 at the end, which indicate
	        // the final status of the exchange between terminal and card
	        final int len = tens_response.length;
	        if (((byte) tens_response[len - 1] != SW2_OK) || ((byte) tens_response[len - 2] != SW1_OK) )
                    throw new Exception();
	    } catch (Exception e) {
	        // handle exception case
	        e.printStackTrace();
	        throw e;
	    } finally {
	        if (tech.isConnected()) {
	            tech.close();
	        }
	    }
	}

	/**
	 * Sends {0x10} and returns the raw reply, with no status-word check; there is no catch, so
	 * exceptions reach the caller once the finally block has closed the link.
	 */
	public byte[] getTempReg(Tag tag) throws Exception {
	    final byte[] kj_real_msg = {0x10};
	    // Replaced by the array transceive returns, so the result has whatever length the tag
	    // sends, not 5.
	    byte[] kj_response = new byte[5];
              
        IsoDep tech = IsoDep.get(tag);
	    try {
		  if (!tech.isConnected())
		      tech.connect();
			// send customer command
		  kj_response = tech.transceive(kj_real_msg);
		} finally {
		  if (tech.isConnected()) {
		        tech.close();
		  }
		}
	     return kj_response;
	}

	public byte[] getTempReg_0(Tag tag) throws Exception {
		// Same as getTempReg, but the frame sent is zero bytes long.
		final byte[] kj_real_msg = {};
		byte[] kj_response = new byte[5];
		     		
		IsoDep tech = IsoDep.get(tag);
		try {
			if (!tech.isConnected())
	  		  tech.connect();
	  	    // send customer command
	  	    kj_response = tech.transceive(kj_real_msg);
	  	} finally {
	  	    if (tech.isConnected()) {
	  	        tech.close();
	  	    }
	  	}
	    return kj_response;
	}

	////////////////////////////////////////////////////////////////
	public byte[] putIDT(Tag tag, byte[] ID) throws Exception {
	    // A 13-byte frame: 0x58 followed by ID[0..11]. ID needs at least 12 elements, otherwise an
	    // index exception is thrown before any connection is made.
	    final byte[] wrIDTCmd = {0x58, ID[0], ID[1], ID[2], ID[3], ID[4], ID[5], ID[6], ID[7], ID[8], ID[9], ID[10], ID[11]};
		byte[] IDT_response = new byte[3];
		IsoDep tech = IsoDep.get(tag);
		
		// Connects without the isConnected check used earlier, and outside the try block, so a
		// failed connect propagates with no close attempt.
		tech.connect();
		try {
			// The 20 ms timeout is set after connecting here; the reply is returned raw, with no
			// status check.
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(wrIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}

	public byte[] getIDT(Tag tag) throws Exception {
		// getIDT, getIDT9, getIDT8 and getTempIDT2 send the identical frame {0x59} and each
		// returns the tag's reply as is; they differ only in the preset buffer size, which the
		// reply replaces.
		final byte[] rdIDTCmd = {0x59};
		byte[] IDT_response = new byte[16];
        IsoDep tech = IsoDep.get(tag);

		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(rdIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}


	public byte[] putIDT9(Tag tag, byte[] ID, byte[] LCD) throws Exception {
	    // Also a 13-byte frame with command 0x58, but only ID[0..8] is used and the last three
	    // bytes come from LCD[0..2].
	    final byte[] wrIDTCmd = {0x58, ID[0], ID[1], ID[2], ID[3], ID[4], ID[5], ID[6], ID[7], ID[8], LCD[0], LCD[1], LCD[2]};
		byte[] IDT_response = new byte[3];
		IsoDep tech = IsoDep.get(tag);
		
		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(wrIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}

	public byte[] getIDT9(Tag tag) throws Exception {
		final byte[] rdIDTCmd = {0x59};
		byte[] IDT_response = new byte[13];
        IsoDep tech = IsoDep.get(tag);

		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(rdIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}

	public byte[] putIDT8(Tag tag, byte[] ID, byte[] LCD) throws Exception {
	    // A 12-byte frame: 0x58, ID[0..7], then LCD[0..2].
	    final byte[] wrIDTCmd = {0x58, ID[0], ID[1], ID[2], ID[3], ID[4], ID[5], ID[6], ID[7], LCD[0], LCD[1], LCD[2]};
		byte[] IDT_response = new byte[3];
		IsoDep tech = IsoDep.get(tag);
		
		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(wrIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}

	public byte[] getIDT8(Tag tag) throws Exception {
		final byte[] rdIDTCmd = {0x59};
		byte[] IDT_response = new byte[12];
        IsoDep tech = IsoDep.get(tag);

		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    IDT_response = tech.transceive(rdIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return IDT_response;
	}

	public byte[] putTempID2(Tag tag, byte IDH, byte IDL) throws Exception {
	    // A 3-byte frame sharing command 0x58 with the putIDT methods; only its length and
	    // contents differ.
	    final byte[] wrTempIDCmd = {0x58, IDH, IDL};
		byte[] TempID_response = new byte[3];
		IsoDep tech = IsoDep.get(tag);
		
		tech.connect();
		try {
			tech.setTimeout(20);
		     // send customer command
		     TempID_response = tech.transceive(wrTempIDCmd);
		} finally {
		     if (tech.isConnected()) {
		         tech.close();
		     }
		}
		return TempID_response;
	}

	public byte[] getTempIDT2(Tag tag) throws Exception {
		final byte[] rdTempIDTCmd = {0x59};
		// The reply replaces this 6-byte buffer, as in the other 0x59 reads.
		byte[] TempIDT_response = new byte[6];
        IsoDep tech = IsoDep.get(tag);

		tech.connect();
		try {
			tech.setTimeout(20);
		    // send customer command
		    TempIDT_response = tech.transceive(rdTempIDTCmd);
		} finally {
		    if (tech.isConnected()) {
		        tech.close();
		    }
		}
		return TempIDT_response;
	}
}
