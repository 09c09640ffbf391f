/*
 * Wraps Android NFC foreground dispatch and a set of raw command frames sent over IsoDep to a tag
 * chip. The owning activity creates it and forwards its onResume and onPause, so NfcA tags are
 * dispatched to that activity while it is in front. The activity passes the intent it receives to
 * OpenTag to get the Tag. Each command method then takes that Tag, connects if needed, sends a
 * frame whose first byte is the command code, and closes the link in a finally block, so every
 * call is its own session and no connection is shared between calls. Most replies are checked for
 * a trailing 0x90 0x00 status word, and methods differ in whether a failure becomes false, a
 * sentinel value or a thrown exception.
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

public class NfcATagUtil {


    /**
     * Serves as the Context for the adapter lookup, as the target of the dispatch intent, and as
     * the activity passed to enable and disable foreground dispatch.
     */
    protected Activity activity;
    protected NfcAdapter mAdapter;
    /**
     * Built once in NfcInit and rebuilt in onResume; only the one built in onResume is handed to
     * enableForegroundDispatch.
     */
    protected PendingIntent mPendingIntent;
    /**
     * Together with mFilters and mTechLists this limits dispatch to ACTION_TECH_DISCOVERED intents
     * for tags that list NfcA among their technologies.
     */
    protected IntentFilter mTagDetected;
    protected IntentFilter[] mFilters;
    protected String[][] mTechLists;
    
    /**
     * SW1_OK and SW2_OK form the two-byte status word 0x90 0x00 that the checked methods expect as
     * the last two bytes of a reply.
     */
    private static final byte SW1_OK = (byte) 0x90;
    private static final byte SW2_OK = (byte) 0x00;


    /**
     * NfcAdapter.getDefaultAdapter returns null on a device without NFC, and then onResume and
     * onPause throw NullPointerException when they use mAdapter.
     */
    public NfcATagUtil(Activity activity) {
        this.activity = activity;
        NfcInit();

    }

    /**
     * Meant to be called from the activity's onResume. FLAG_ACTIVITY_SINGLE_TOP makes a tag
     * discovery reuse the running instance of the activity class instead of starting a new one.
     */
    public void onResume() {
        mPendingIntent = PendingIntent
                .getActivity(
                        activity,
                        0,
                        new Intent(activity, activity.getClass())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mAdapter.enableForegroundDispatch(activity, mPendingIntent, mFilters, mTechLists);
      }
      
      /**
       * Meant to be called from the activity's onPause, so that dispatch is turned off again
       * whenever onResume turned it on.
       */
      public void onPause() {
        mAdapter.disableForegroundDispatch(activity);
      }

      private void NfcInit() {
          mAdapter = NfcAdapter.getDefaultAdapter(activity);
          mPendingIntent = PendingIntent
                  .getActivity(
                          activity,
                          0,
                          new Intent(activity, getClass())
                                  .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
          mTagDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
          mFilters = new IntentFilter[] { mTagDetected };
          // A tag matches this tech list when NfcA is one of its technologies. The command methods
          // still reach the chip through IsoDep rather than through NfcA.
          mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
      }

      /**
       * Pulls the Tag parcelable out of a dispatched intent; if the intent has no extras,
       * getExtras() is null and this throws NullPointerException, and if the extra is absent the
       * result is null.
       */
      public Tag OpenTag(Intent intent){

          // EXTRA_TAG is a static constant of NfcAdapter, read here through the instance.
          Tag tag =  intent.getExtras().getParcelable(mAdapter.EXTRA_TAG);

          return tag;
      }
    //******************************************************************************
    // IC S08RFU Function
    //******************************************************************************
      //sends the chip check command and returns the two-byte reply (0xFF 0xFF if the reply has another length)
      public byte[] ChipID(Tag tag){
      // The check frame is the single byte 0x0F.
      byte CHK_CHIP=0x0F;
      byte [] check_cmd = {CHK_CHIP}; 
      // Starts as {0, 0}. That value is returned when an exception occurs before the copy, which
      // callers can tell apart from the {-1, -1} returned for a reply of the wrong length.
      byte [] rtnData = new byte[2];
      try{
          // IsoDep.get returns null for a tag without ISO-DEP; the NullPointerException from the
          // next call on tech is caught below, so the result is then {0, 0}.
          IsoDep tech = IsoDep.get(tag);
          byte[] chk_response;
          try{
              // Connects only when not already connected; the finally block closes the link, so
              // the tag is left disconnected after each call, whether it succeeded or not.
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              chk_response = tech.transceive(check_cmd);
            
              int len = chk_response.length;
              // A reply {0x12, 0x34} is copied as is. A one- or three-byte reply gives {-1, -1},
              // which is 0xFF 0xFF.
              if(len == 2){
                  rtnData[0] = chk_response[0];
                  rtnData[1] = chk_response[1];
              }else{
                  rtnData[0] = -1;
                  rtnData[1] = -1;
              }         
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return rtnData;
      } 
      
    //OutByte       ==== 0x03 OUTP ====
    public void OutByte(Tag tag, byte Data){
        // Sends the two-byte frame {0x03, Data}. The reply is not inspected and the method returns
        // nothing, so a failure shows only in the logged stack trace.
        byte WPO=3;
        byte [] wr_out_cmd = {WPO, Data};
        
        try{
            IsoDep tech = IsoDep.get(tag);
            byte [] out_response;
            try{
                if (!tech.isConnected()) {
                    tech.connect();
                }        
                out_response = tech.transceive(wr_out_cmd);
                
                int length = out_response.length;
                
            }finally {
                if (tech.isConnected()) {
                    tech.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        } 
    
      
      //InByte       ==== 0x04 INP ====
      public byte InByte(Tag tag){
          // Sends {0x04} and returns the first reply byte. An empty reply gives -1, while any
          // exception leaves the initial 0, so a returned 0 is either a read zero or a failed
          // exchange.
          byte RPI=4;
          byte [] rd_in_cmd = {RPI};
          byte rtnData = 0;
          
          try{
          IsoDep tech = IsoDep.get(tag);
          byte [] in_response;
          try{
              if (!tech.isConnected()) {
                  tech.connect();
              
              }        
              in_response = tech.transceive(rd_in_cmd); 	        
              int len = in_response.length;
              if(len > 0){
                  rtnData = in_response[0];
              }else{
                  rtnData = -1;
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
         }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return rtnData;
      } 
      
      //EEPMODE          0x05 EEPMODE
      public byte EEPMODE(Tag tag){
          // Same exchange and result rules as InByte, with command code 0x05.
          byte EEPMODE=5;
          byte [] rd_in_cmd = {EEPMODE};
          byte rtnData = 0;
          
          try{
          IsoDep tech = IsoDep.get(tag);
          byte [] in_response;
          try{
              if (!tech.isConnected()) {
                  tech.connect();
              
              }        
              in_response = tech.transceive(rd_in_cmd); 	        
              int len = in_response.length;
              if(len > 0){
                  rtnData = in_response[0];
              }else{
                  rtnData = -1;
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
         }
      } catch (Exception e) {
          e.printStackTrace();
      }
      return rtnData;
      } 
      
      //SW read and write
      //Write Byte         ==== 0x50 EEPROM WRITE ====
      public boolean WriteByte(Tag tag, byte eeAdr, byte eeData) throws Exception{
          // The frame is the three bytes {0x50, address, data}, so only one-byte addresses can be
          // reached with this command.
          byte WrCmd = (byte)0x50;
          byte wrEEtagCmd[] = {WrCmd, eeAdr, eeData};
          // Stays true unless something throws. A bad status, a reply shorter than two bytes or
          // any I/O error is logged and turned into false, so no exception reaches the caller
          // despite the throws clause.
          boolean res = true;
          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmd);
              int len = ee_response.length;
              // A reply shorter than two bytes gives a negative index here, and that exception is
              // handled the same way as a status mismatch.
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
      }
      catch (Exception e) {
          e.printStackTrace();
          res = false;
      }
      return res;
        }
    
        //ReadByte    ==== 0x51 EEPROM READ ====
        public  byte ReadByte(Tag tag,byte eeAdr) throws Exception{
      // The frame is {0x51, address}, and the data byte is taken from the reply as described
      // below.
      byte RdCmd = (byte)0x51;
      byte rdEEtagCmd[] = {RdCmd, eeAdr };
      // Returned only on the success path, because every failure in this method is thrown.
      byte rtnData = 0;
      try {
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }
              ee_response = tech.transceive(rdEEtagCmd);	
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
              throw new Exception();
              }
              // The data byte sits just before the status word. Every failure is passed on to the
              // caller.
              rtnData = ee_response[len-3];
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
        
        //WriteWord         ==== 0x52 EEPROM WRITE ARRAY ====
      public boolean WriteWord(Tag tag, byte eeAdr, short eeData) throws Exception{
          // Splits the word little-endian. For 0x1234, dataL is 0x34 and dataH is 0x12, giving the
          // frame {0x52, address, 0x02, 0x34, 0x12}. For -2 (0xFFFE), the shift sign-extends, but
          // the byte cast keeps the low 8 bits, so dataH is 0xFF and dataL is 0xFE.
          byte WrCmd = (byte) 0x52;
          byte Len=0x02;
          byte dataL = (byte) (eeData & 0x00FF);
          byte dataH = (byte) (eeData >> 8);
          byte wrEEtagCmdL[] = { WrCmd, eeAdr, Len, dataL, dataH};
          // Starts false and becomes true only after the finally block completes without an
          // exception. The outcome is the same as WriteByte's: failures are logged and reported as
          // false.
          boolean res=false;

          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmdL);
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          res = true;
          }
      catch (Exception e) {
          e.printStackTrace();
      }
      return res;
        }
        
      //ReadWord    ==== 0x53 EEPROM READ ARRAY ====
      public short ReadWord(Tag tag,byte eeAdrL) throws Exception{
      // The frame {0x53, address, 2} is the same as the one ReadByteArray builds when L is 2; only
      // the way the reply is decoded differs.
      byte RdAryCmd = (byte)0x53;
      byte Len=0x02;
      byte rdEEtagCmdL[] = { RdAryCmd, eeAdrL, Len};
      short rtnData = 0;
      try {
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          byte dataH, dataL;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }
              ee_response = tech.transceive(rdEEtagCmdL);	
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
              // The word is read from the two bytes in front of the status word, low byte first. A
              // reply {0x34, 0x12, 0x90, 0x00} gives dataL 0x34 and dataH 0x12, so the result is
              // 0x1234.
              dataH = ee_response[len-3];
              dataL = ee_response[len-4];
              // Masking with 0xff stops sign extension. Without it, a dataL of (byte)0xF0 would
              // widen to 0xFFFFFFF0 and its high bits would overwrite the high byte.
              rtnData = (short)( ( (0xff & dataH) << 8 ) | (0xff & dataL) );
          } finally {
              if (tech.isConnected()) {
                  tech.close();
          }
          }
      } catch (Exception e) {
          e.printStackTrace();
          // Rethrows the same exception object after logging it, so the caller sees the original
          // type.
          throw e;
      }
      return rtnData;
        }
        
        //WriteByteArray         ==== 0x52 EEPROM WRITE ARRAY ====
      //byte Length is Data's length
      public boolean WriteByteArray(Tag tag, byte eeAdr, byte L, byte[] Data) throws Exception{
          // Builds {0x52, address, L, Data[0..L-1]}, so L=3 gives a 6-byte frame. The frame is
          // built before the try, so a negative L (NegativeArraySizeException) or a Data array
          // shorter than L (ArrayIndexOutOfBoundsException) is thrown to the caller instead of
          // being turned into false.
          byte WrCmd = (byte) 0x52;
          byte[] wrEEtagCmd = new byte[3+L];
          // Same rule as WriteByte: only an exception inside the try turns the result to false.
          boolean res=true;
          
          wrEEtagCmd[0]=WrCmd;wrEEtagCmd[1]=eeAdr;wrEEtagCmd[2]=L;
          for(int i=0;i<L;i++)
          {
              wrEEtagCmd[i+3]=Data[i];
          }
          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmd);
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          }
      catch (Exception e) {
          e.printStackTrace();
          res = false;
      }
      return res;
        }
        
      //ReadByteArray    ==== 0x53 EEPROM READ ARRAY ====
      //byte Length is Read's length
          public byte[] ReadByteArray(Tag tag,byte eeAdr,byte L) throws Exception{
      // The result array is allocated outside the try, so a negative L throws
      // NegativeArraySizeException straight to the caller, with nothing logged. When the reply is
      // exactly L data bytes plus the status, copying from the start matches ReadWord. For
      // example, {a, b, 0x90, 0x00} gives {a, b} here and (b<<8)|a from ReadWord.
      byte RdCmd = (byte)0x53;
      byte wrEEtagCmd[] = { RdCmd, eeAdr, L};
          
      byte[] rtnData = new byte[L];
      byte[] ee_response;

      try {
          IsoDep tech = IsoDep.get(tag);
          try {
              // Sets a 20 ms transceive timeout before connecting.
              tech.setTimeout(20);

              if (!tech.isConnected()) {
                  tech.connect();
              }
              ee_response = tech.transceive(wrEEtagCmd);	
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                      throw new Exception();
              }
              // Data is copied from the start of the reply, not counted back from the status word.
              // If the reply holds fewer than L bytes before the status, the index
              // exception is passed on to the caller.
              for (int i=0;i<L;i++)
              {
              rtnData[i]=ee_response[i];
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
          
          
      //LWriteByte     ==== 0x54 LARGER EEPROM WRITE ====
      public boolean LWriteByte(Tag tag, byte eeAdrH, byte eeAdrL, byte eeData) throws Exception{
          // Carries a two-byte address, high byte first: {0x54, adrH, adrL, data}. An address
          // 0x0123 is passed as adrH 0x01 and adrL 0x23.
          byte WrCmd = (byte) 0x54;
          byte wrEEtagCmd[] = {WrCmd,eeAdrH, eeAdrL, eeData};
          // As in WriteByte, any failure is logged and reported as false rather than thrown.
          boolean res = true;

          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmd);
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          }
      catch (Exception e) {
          e.printStackTrace();
          res = false;
      }
      return res;
        }
        
      //LReadByte    ==== 0x55 LARGER EEPROM READ ====
      public byte LReadByte(Tag tag ,byte eeAdrH, byte eeAdrL) throws Exception{
      // The frame is {0x55, adrH, adrL}, and the data byte is read from just before the status
      // word, as in ReadByte.
      byte RdCmd = (byte)0x55;
      byte rdEEtagCmd[] = {RdCmd, eeAdrH, eeAdrL };
      byte rtnData = 0;
      try {
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }
              ee_response = tech.transceive(rdEEtagCmd);	
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
              rtnData = ee_response[len-3];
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
        
        //LWriteWord         ==== 0x56 LARGER EEPROM WRITE ARRAY ====
      public boolean LWriteWord(Tag tag, byte eeAdrH,byte eeAdrL, short eeData) throws Exception{
          // In these larger commands the length byte comes before the address, unlike the short
          // 0x52 and 0x53 frames. The frame is {0x56, 2, adrH, adrL, dataL, dataH}, with the word
          // split little-endian as in WriteWord.
          byte WrCmd = (byte) 0x56;
          byte L=0x02;
          byte dataL = (byte) (eeData & 0x00FF);
          byte dataH = (byte) (eeData >> 8);
          byte wrEEtagCmdL[] = { WrCmd, L, eeAdrH, eeAdrL, dataL, dataH};
          // Becomes true only once the exchange and its status check have passed; otherwise the
          // failure is logged and false is returned.
          boolean res=false;

          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmdL);
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          res = true;
          }
      catch (Exception e) {
      	e.printStackTrace();
      }
      return res;
        }
          
      //LReadWord    ==== 0x57 LARGER EEPROM READ ARRAY ====
      public short LReadWord(Tag tag ,byte eeAdrH, byte eeAdrL) throws Exception{
      // The frame is {0x57, 2, adrH, adrL}. The reply is decoded like ReadWord, with the low byte
      // at len-4 and the high byte at len-3.
      byte RdCmd = (byte)0x57;
      byte L=0x02;
      byte rdEEtagCmd[] = {RdCmd, L,eeAdrH, eeAdrL };
      short rtnData = 0;
      try {
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          byte dataH, dataL;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
          }
          ee_response = tech.transceive(rdEEtagCmd);	
          int len = ee_response.length;
          if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
              throw new Exception();
          }
          dataH = ee_response[len-3];
          dataL = ee_response[len-4];
          rtnData = (short)( ( (0xff & dataH) << 8 ) | (0xff & dataL) );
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
                
        //LWriteByteArray         ==== 0x56 LARGER EEPROM WRITE ARRAY ====
      public boolean LWriteByteArray(Tag tag, byte eeAdrH ,byte eeAdrL, byte L, byte[] Data) throws Exception{
          // The frame is L+4 bytes: {0x56, L, adrH, adrL, data...}. L=2 with Data {lo, hi} gives
          // the same frame as LWriteWord. As in WriteByteArray, a negative L or a short Data array
          // throws before the try and is not turned into false.
          byte WrCmd = (byte) 0x56;
          byte[] wrEEtagCmd = new byte[3+L+1];
          // Set to true at the end of the try only when the status check has passed.
          boolean res=false;
          
          wrEEtagCmd[0]=WrCmd;wrEEtagCmd[1]=L;wrEEtagCmd[2]=eeAdrH;wrEEtagCmd[3]=eeAdrL;
          for(int i=0;i<L;i++)
          {
              wrEEtagCmd[i+4]=Data[i];
          }
          try{
          IsoDep tech = IsoDep.get(tag);
          byte[] ee_response;
          try {
              if (!tech.isConnected()) {
                  tech.connect();
              }        
              ee_response = tech.transceive(wrEEtagCmd);
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          res = true;
          }
      catch (Exception e) {
          e.printStackTrace();
      }
      return res;
        }
        
      //LReadByteArray    ==== 0x57 LARGER EEPROM READ ARRAY ====
          public byte [] LReadByteArray(Tag tag,byte eeAdrH, byte eeAdrL,byte L) throws Exception{
      // The frame is {0x57, L, adrH, adrL}. Data is copied from the start of the reply, with the
      // same length rules as ReadByteArray.
      byte RdCmd = (byte)0x57;
      byte wrEEtagCmd[] = { RdCmd, L, eeAdrH, eeAdrL };
          
      byte[] rtnData = new byte[L];
      byte[] ee_response;

      try {
          IsoDep tech = IsoDep.get(tag);
          try {
              // The same 20 ms transceive timeout as in ReadByteArray, set before connecting.
              tech.setTimeout(20);

              if (!tech.isConnected()) {
                  tech.connect();
              }
              ee_response = tech.transceive(wrEEtagCmd);	
              int len = ee_response.length;
              if (ee_response[len-2] != SW1_OK || ee_response[len-1] != SW2_OK) {
                  throw new Exception();
              }
              for (int i=0;i<L;i++)
              {
                  rtnData[i]=ee_response[i];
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
          
        //******************************************************************************
    // IC S08RFU
    //******************************************************************************
      // ==== 0x01 TENS Enable ====
      public void PutPwr(Tag tag,byte pwr) throws Exception{

          // Like the EEPROM methods, this one and PutTens close the link before returning.
          byte [] wr_pwr_cmd = {0x01,pwr};
          
          IsoDep tech = IsoDep.get(tag);
          try{
          	if (!tech.isConnected()) {
              tech.connect();
             }
             

             // The frame is the two bytes {0x01, pwr}.
             byte [] pwr_response = tech.transceive(wr_pwr_cmd);
             int len= pwr_response.length;	

             // This is the same 0x90 0x00 check, with the bytes tested in the opposite order.
             // Every exception is logged here and passed on to the caller.
             if (pwr_response[len-1] !=0 || pwr_response[len-2] != SW1_OK) {
                 throw new Exception();
             }
          }catch (Exception e) {
     	     e.printStackTrace();
     	     throw e;
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
      }
      }

      // ==== 0x02 PUT TENS ====
     public void TensStop(Tag tag){
 	   	// With every field zero, the frame that PutTens sends is {0x02, 0, 0, 0, 0, 0, 0}. A
 	   	// failure is logged once in PutTens and again here, and no exception reaches the caller.
 	   	byte mCmd=0;
		byte INS=0;
		byte Np=0;
    	byte Tc=0;
    	byte Td=0;
    	byte Nc=0;
    	try{
    		PutTens(tag, mCmd, INS, Np, Tc, Td, Nc);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
     }

     /**
      * Mode 0x01 with zero in the Vcmax and Nc slots. Tc=5, Td=10 and Np=3 give the frame {0x02,
      * 0x01, 0x00, 0x05, 0x00, 0x0A, 0x03}. Failures are logged and swallowed, as in TensStop.
      */
     public void TensTap(Tag tag,byte Tc,byte Td,byte Np) {
		byte mCmd=0x01;
		byte INS=0;
		byte Nc=0;    	    

		try{
			PutTens(tag, mCmd, INS, Tc, Nc, Td, Np);
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
     
     /**
      * Mode 0x02; the five values are passed through in PutTens parameter order, and failures are
      * logged and swallowed.
      */
     public void TensKnead(Tag tag,byte Vcmax,byte Tc,byte Nc,byte Td,byte Np) {
 		byte mCmd=0x02;

 		try{
			PutTens(tag, mCmd, Vcmax, Tc, Nc, Td, Np);
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
     }

     /**
      * Differs from TensKnead only in the mode byte 0x03.
      */
     public void TensPush(Tag tag,byte Vcmax,byte Tc,byte Nc,byte Td,byte Np) {
		byte mCmd=0x03;

		try{
			PutTens(tag, mCmd, Vcmax, Tc, Nc, Td, Np);
		} catch (Exception e) {
			e.printStackTrace();
		}
     }

     /**
      * Sends the seven-byte frame {0x02, Cmd, Vcmax, Tc, Nc, Td, Np} and accepts only a reply
      * ending in 0x90 0x00. Every exception is logged and rethrown, and the link is closed in
      * finally.
      */
     public void PutTens(Tag tag,byte Cmd,byte Vcmax ,byte Tc,byte Nc ,byte Td,byte Np ) throws Exception{
	   byte [] wr_tens_cmd = {0x02, Cmd, Vcmax, Tc, Nc, Td, Np};
	   IsoDep tech = IsoDep.get(tag);
	   try{
		   if (!tech.isConnected()) {
			   tech.connect();
		   }

		   byte [] tens_response = tech.transceive(wr_tens_cmd);
		   int len= tens_response.length;	
		   if (tens_response[len-1] !=0 || tens_response[len-2] != SW1_OK) {
			   throw new Exception();
		   }
	   }catch (Exception e) {
  	     e.printStackTrace();
  	     throw e;
	   }finally {
		   if (tech.isConnected()) {
			   tech.close();
		   }
		}
     }
    
    //******************************************************************************
    // IC Unlock Function
    //******************************************************************************
     public byte[] getTempReg(Tag tag) throws Exception{
         // Sends {0x10} and returns the raw reply, including any status bytes, without checking
         // it. Exceptions are neither caught nor logged, so they reach the caller directly.
         byte[] kj_real_msg = {0x10};
         IsoDep tech = IsoDep.get(tag);
         byte[] kj_response;
         try{
             if (!tech.isConnected()) {
                 tech.connect();
             }       
             kj_response = tech.transceive(kj_real_msg);
         }finally {
             if (tech.isConnected()) {
                 tech.close();
         }
         }            
          return kj_response;
     }
     
     public byte[] getTempReg_0(Tag tag) throws Exception{
        // Sends a zero-length frame and returns whatever the tag replies, with no status check.
        byte[] kj_real_msg = {};
        IsoDep tech = IsoDep.get(tag);
        byte[] kj_response;
        try{
            if (!tech.isConnected()) {
                tech.connect();
            }       
            kj_response = tech.transceive(kj_real_msg);
        }finally {
            if (tech.isConnected()) {
                tech.close();
        }
        }            
         return kj_response;
    }
     
     public byte[] putIDT(Tag tag,byte[] ID) throws Exception{
          // Needs at least 12 bytes in ID and uses only the first 12, giving a 13-byte frame. A
          // shorter ID throws ArrayIndexOutOfBoundsException before any connection is made.
          byte wrIDTCmd[] = {(byte)0x58, ID[0],ID[1],ID[2],ID[3],ID[4],ID[5],ID[6],ID[7],ID[8],ID[9],ID[10],ID[11]};
          byte[] IDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          // Connects without first checking isConnected, and the connect call sits outside the
          // try, so a failed connect propagates without reaching the close in finally.
          tech.connect();
          try{
              // Here the 20 ms timeout is set after connecting, whereas the array reads set it
              // before connecting.
              tech.setTimeout(20);
              IDT_response = tech.transceive(wrIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          // The raw reply is returned unchecked, so the caller has to read any status bytes
          // itself.
          return IDT_response;
        }  
          
          public byte[] getIDT(Tag tag) throws Exception{
          // The one-byte frame {0x59}. getIDT9, getIDT8 and getTempIDT2 send the same frame and
          // return the raw reply in the same way.
          byte rdIDTCmd[] = {(byte)0x59};
          byte[] IDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              IDT_response = tech.transceive(rdIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return IDT_response;
        }     
          
          //IDT9,IDT8
          public byte[] putIDT9(Tag tag,byte[] ID, byte[] LCD) throws Exception{
          // Takes the first 9 ID bytes followed by 3 LCD bytes, giving a 13-byte frame with the
          // same 0x58 code and the same length as putIDT.
          byte wrIDTCmd[] = {(byte)0x58, ID[0],ID[1],ID[2],ID[3],ID[4],ID[5],ID[6],ID[7],ID[8],LCD[0],LCD[1],LCD[2]};
          byte[] IDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              IDT_response = tech.transceive(wrIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return IDT_response;
          } 
          
          
          public byte[] getIDT9(Tag tag) throws Exception{
          byte rdIDTCmd[] = {(byte)0x59};
          byte[] IDT_response;
                  
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              IDT_response = tech.transceive(rdIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return IDT_response;
          }   
          
          
          public byte[] putIDT8(Tag tag,byte[] ID, byte[] LCD) throws Exception{
          // Takes 8 ID bytes and 3 LCD bytes, giving a 12-byte 0x58 frame. Either array being too
          // short throws before connecting.
          byte wrIDTCmd[] = {(byte)0x58, ID[0],ID[1],ID[2],ID[3],ID[4],ID[5],ID[6],ID[7],LCD[0],LCD[1],LCD[2]};
          byte[] IDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              IDT_response = tech.transceive(wrIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return IDT_response;
      }   
          
          
      public byte[] getIDT8(Tag tag) throws Exception{
          byte rdIDTCmd[] = {(byte)0x59};
          byte[] IDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              IDT_response = tech.transceive(rdIDTCmd);  
              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return IDT_response;
      }      
      
      public byte[] putTempID2(Tag tag, byte IDH, byte IDL) throws Exception{
          // A three-byte 0x58 frame {0x58, IDH, IDL}; it shares the command code with the putIDT
          // methods and differs only in how many bytes follow.
          byte wrTempIDCmd[] = {(byte)0x58, IDH, IDL};
          byte[] TempID_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              TempID_response = tech.transceive(wrTempIDCmd);              
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return TempID_response;
          }   
          
      public byte[] getTempIDT2(Tag tag) throws Exception{
          byte rdTempIDTCmd[] = {(byte)0x59};
          byte[] TempIDT_response;
          
          IsoDep tech = IsoDep.get(tag);
          tech.connect();
          try{
              tech.setTimeout(20);
              TempIDT_response = tech.transceive(rdTempIDTCmd);               
          }finally {
              if (tech.isConnected()) {
                  tech.close();
              }
          }
          return TempIDT_response;
      } 
      
}
