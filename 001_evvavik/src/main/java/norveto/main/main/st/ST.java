/*
 * Static helpers that drive a tag through ST_NFCCommand for a DataDevice. Most of them first run
 * DecodeGetSystemInfoResponse, which parses the shared GetSystemInfoAnswer into the device's UID,
 * technology, manufacturer, product and capability flags, so that buffer must already hold the
 * current tag's Get System Info reply. If decoding fails no command is sent. Most commands are
 * resent while the reply is null or its status byte is 0x01, up to a fixed limit, and a status
 * byte of 0x00 counts as success.
 */
package norveto.main.main.st;

import evvavik.pub.NFC_Interface;

import evvavik.ou21010518.DataDevice;

public class ST implements NFC_Interface {

	public static final byte START_BMP[] = new byte[] { (byte) 0x32, (byte) 0x00, (byte) 0x00,(byte) 0x00 };
	public static final byte STOP_BMP[] = new byte[] { (byte) 0x31, (byte) 0x00, (byte) 0x00,(byte) 0x00 };
	public static final byte CLEAR_BMP[] = new byte[] { (byte) 0x0, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	/**
	 * Only read in this class; a caller must store the current tag's reply here, or a reply from
	 * an earlier tag is decoded as if current.
	 */
	public static byte[] GetSystemInfoAnswer;

	/**
	 * Success means the inventory reply's first, status byte is 0x00.
	 */
	public static boolean TsetUnitReady(DataDevice strdatadevice) {
		byte[] responseApdu;
		responseApdu = ST_NFCCommand.SendInventoryCommand(strdatadevice.getCurrentTag());
		if (responseApdu[0] == ((byte) 0x00))
			return true;
		return false;
	}

	/**
	 * Needs at least 12 bytes and status 0x00; it returns true after filling the device, except
	 * for the early returns of some products that lack two-byte addressing.
	 */
	public static boolean DecodeGetSystemInfoResponse(DataDevice strdatadevice) {
		// Decode the answer container of Get System Info command
		
		if ((GetSystemInfoAnswer != null)
				&& (GetSystemInfoAnswer.length >= 12)
				&& (GetSystemInfoAnswer[0] == (byte) 0x00)) {
			int counter;
			int uid = 0;
			byte[] uidversion = new byte[8];
			String uid_string = "";

			// Reply bytes 2-9 hold the UID least significant byte first; counter 1 reads byte 9
			// and counter 8 reads byte 2, so uidversion and uid_string run most significant first.
			for (counter = 1; counter <= 8; counter++) {
				uidversion[uid] = GetSystemInfoAnswer[10 - counter];
				uid_string = uid_string + Helper.ConvertHexByteToString(uidversion[uid]);
				uid++;
			}
			strdatadevice.setUid(uid_string);

			// After the reversal, index 0 selects the technology, index 1 the manufacturer code
			// and index 2 the product code.
			if (uidversion[0] == ((byte) 0xE0))
				strdatadevice.setTechno("ISO 15693");
			else if (uidversion[0] == ((byte) 0xD0))
				strdatadevice.setTechno("ISO 14443");
			else
				strdatadevice.setTechno("Unknown techno");

			if (uidversion[1] == ((byte) 0x02))
				strdatadevice.setManufacturer("STMicroelectronics");
			else if (uidversion[1] == ((byte) 0x04))
				strdatadevice.setManufacturer("NXP");
			else if (uidversion[1] == ((byte) 0x07))
				strdatadevice.setManufacturer("Texas Instrument");
			else
				strdatadevice.setManufacturer("Unknown manufacturer");

			// The (byte) casts keep both sides signed, so ranges above 0x7F, such as 0xF8-0xFB,
			// compare as -8 to -5 and still match.
			if ((uidversion[2] >= ((byte) 0x04))
					&& (uidversion[2] <= ((byte) 0x07))) {
				strdatadevice.setProductName("LRI512");
				strdatadevice.setMultipleReadSupported(false);
				strdatadevice.setMemoryExceed2048bytesSize(false);	
			}

			else if ((uidversion[2] >= ((byte) 0x14))
					&& (uidversion[2] <= ((byte) 0x17))) {
				strdatadevice.setProductName("LRI64");
				strdatadevice.setMultipleReadSupported(false);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			}

			else if ((uidversion[2] >= ((byte) 0x20))
					&& (uidversion[2] <= ((byte) 0x23))) {
				strdatadevice.setProductName("LRI2K");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			}

			else if ((uidversion[2] == ((byte) 0x26))) {

				strdatadevice.setProductName("ST25DV16K");
				System.out.println("jeric515"+strdatadevice.isBasedOnTwoBytesAddress());
				
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				// Without two-byte addressing this returns true before DSFID, AFI, memory size,
				// block size and IC reference are set.
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return true;
			}
			else if ((uidversion[2] == ((byte) 0x24))) {

				strdatadevice.setProductName("ST25DV04K");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			} else if ((uidversion[2] >= ((byte) 0x28))
					&& (uidversion[2] <= ((byte) 0x2B))) {
				strdatadevice.setProductName("LRIS2K");
				strdatadevice.setMultipleReadSupported(false);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			}

			else if ((uidversion[2] >= ((byte) 0x2C))

					&& (uidversion[2] <= ((byte) 0x2F))) {
				strdatadevice.setProductName("M24LR64");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			} else if ((uidversion[2] >= ((byte) 0x40))
					&& (uidversion[2] <= ((byte) 0x43))) {
				strdatadevice.setProductName("LRI1K");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			}

			else if ((uidversion[2] >= ((byte) 0x44))
					&& (uidversion[2] <= ((byte) 0x47))) {
				strdatadevice.setProductName("LRIS64K");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			}

			else if ((uidversion[2] >= ((byte) 0x48))
					&& (uidversion[2] <= ((byte) 0x4B))) {
				strdatadevice.setProductName("M24LR01E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			} else if ((uidversion[2] >= ((byte) 0x4C))
					&& (uidversion[2] <= ((byte) 0x4F))) {
				strdatadevice.setProductName("M24LR16E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				// Here and in the other branches with this check, a device not marked two-byte
				// returns false before DSFID and AFI are set.
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return false;
			}

			else if ((uidversion[2] >= ((byte) 0x50))
					&& (uidversion[2] <= ((byte) 0x53))) {
				strdatadevice.setProductName("M24LR02E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			} else if ((uidversion[2] >= ((byte) 0x54))
					&& (uidversion[2] <= ((byte) 0x57))) {
				strdatadevice.setProductName("M24LR32E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return false;
			}

			else if ((uidversion[2] >= ((byte) 0x58))&& (uidversion[2] <= ((byte) 0x5B))) {
				strdatadevice.setProductName("M24LR04E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			} else if ((uidversion[2] >= ((byte) 0x5C))
					&& (uidversion[2] <= ((byte) 0x5F))) {
				strdatadevice.setProductName("M24LR64E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return false;
			} else if ((uidversion[2] >= ((byte) 0x60))
					&& (uidversion[2] <= ((byte) 0x63))) {
				strdatadevice.setProductName("M24LR08E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			} else if ((uidversion[2] >= ((byte) 0x64))
					&& (uidversion[2] <= ((byte) 0x67))) {
				strdatadevice.setProductName("M24LR128E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return false;
			}

			else if ((uidversion[2] >= ((byte) 0x6C))
					&& (uidversion[2] <= ((byte) 0x6F))) {
				strdatadevice.setProductName("M24LR256E");
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
				if(!strdatadevice.isBasedOnTwoBytesAddress()) return false;
			}

			else if ((uidversion[2] >= ((byte) 0xF8))
					&& (uidversion[2] <= ((byte) 0xFB))) {
				strdatadevice.setProductName("detected product");
				// Only this branch and the next set the two-byte flag; every other product keeps
				// whatever value the device already had, which the early returns above depend on.
				strdatadevice.setBasedOnTwoBytesAddress(true);
				strdatadevice.setMultipleReadSupported(true);
				strdatadevice.setMemoryExceed2048bytesSize(true);
			} else {
				strdatadevice.setProductName("Unknown product");
				strdatadevice.setBasedOnTwoBytesAddress(false);
				strdatadevice.setMultipleReadSupported(false);
				strdatadevice.setMemoryExceed2048bytesSize(false);
			}

			strdatadevice.setDsfid(Helper.ConvertHexByteToString(GetSystemInfoAnswer[10]));
			strdatadevice.setAfi(Helper.ConvertHexByteToString(GetSystemInfoAnswer[11]));

			// The two-byte layout needs bytes 12-15 and the one-byte layout bytes 12-14, so the
			// length is checked again after the 12-byte check.
			int requiredLength = strdatadevice.isBasedOnTwoBytesAddress() ? 16 : 15;
			if (GetSystemInfoAnswer.length < requiredLength)
				return false;

			// get memory size of the tag
			if (strdatadevice.isBasedOnTwoBytesAddress()) {
				// 2 bytes addresses
				String numberHexa = new String();
				// Byte 13's text goes before byte 12's, so the little-endian size reads most
				// significant byte first; in this layout every later field sits one byte further
				// on, block size at 14 and IC reference at 15 instead of 13 and 14.
				numberHexa = numberHexa + Helper.ConvertHexByteToString(GetSystemInfoAnswer[13]);
				numberHexa = numberHexa + Helper.ConvertHexByteToString(GetSystemInfoAnswer[12]);
				strdatadevice.setMemorySize(numberHexa);
			} else {
				// 1 byte addresses
				strdatadevice.setMemorySize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[12]));
			}

			// get block size of the tag
			if (strdatadevice.isBasedOnTwoBytesAddress()) {
				// 2 bytes addresses
				strdatadevice.setBlockSize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[14]));
			} else {
				// 1 byte addresses
				strdatadevice.setBlockSize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[13]));
			}

			// get Ic reference of the tag
			if (strdatadevice.isBasedOnTwoBytesAddress()) {
				// 2 bytes addresses
				strdatadevice.setIcReference(Helper.ConvertHexByteToString(GetSystemInfoAnswer[15]));
			} else {
				// 1 byte addresses
				strdatadevice.setIcReference(Helper.ConvertHexByteToString(GetSystemInfoAnswer[14]));
			}

			return true;
		}

		else
			return false;
	}



	/**
	 * Returns true only when a password reply has status 0x00; if decoding fails no command is
	 * sent and it returns false.
	 */
	public static boolean checkDevice(int AddressedMode, DataDevice strdatadevice) {
		boolean cok = true;
		byte[] responseApdu = null;
		byte[] passwd = new byte[] { 0x00, 0x00, 0x00, 0x00 }; // tag password placeholder
		byte[] passwd2 = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		int retry = 0;
		byte[] uidcheck = new byte[8];
		String uid_checkstring = "";
		if (GetSystemInfoAnswer == null || GetSystemInfoAnswer.length < 10)
			return false;
		// The UID is rebuilt as in DecodeGetSystemInfoResponse so that the product code in
		// uidcheck[2] can choose the password command; the 10-byte check covers indexes 2-9.
		for (int counter = 1; counter <= 8; counter++) {
			uidcheck[counter - 1] = GetSystemInfoAnswer[10 - counter];
			uid_checkstring = uid_checkstring + evvavik.com.nfc.Helper.ConvertHexByteToString(uidcheck[counter - 1]);
		}

		if (DecodeGetSystemInfoResponse(strdatadevice)) {
			do {
				// Product codes 0x26 and 0x24, decoded as ST25DV16K and ST25DV04K, take the
				// command variant with an eight-byte password; every other product gets four
				// bytes.
				if ((uidcheck[2] != (byte) 0x26) && (uidcheck[2] != (byte) 0x24)) {
					responseApdu = ST_NFCCommand.SendPresentPasswordCommand(strdatadevice.getCurrentTag(), (byte) AddressedMode, passwd, strdatadevice);
				} else {
					responseApdu = ST_NFCCommand. SendPresentPasswordCommandForIC16(strdatadevice.getCurrentTag(), (byte) AddressedMode, passwd2, strdatadevice);

				}
				// Incrementing before the retry <= 3 test allows at most four sends; only a null
				// reply or status 0x01 causes a resend, and any other status ends the loop.
				retry++;
			} while (((responseApdu == null) || (responseApdu[0] == 0x01))
					&& (retry <= 3));
		}

		if (responseApdu != null && responseApdu[0] == 0)
			return cok;
		else
			return false;

	}

	

	/**
	 * Returns the last reply as is, so callers must check its status byte: it is null when
	 * decoding fails and may still carry an error status after the retries.
	 */
	public static byte[] ReadBlock(int StarBlock, int Blocks,DataDevice strdatadevice) throws UnexpectedNfcException {
		byte[] response = null;
		int retry = 0;
		byte[] blockNB = Helper.ConvertIntTo2bytesHexaFormat(Blocks);
		byte[] startA = Helper.ConvertIntTo2bytesHexaFormat(StarBlock);
		if (DecodeGetSystemInfoResponse(strdatadevice)) {			
			// Single-block reads are used when the tag lacks multiple-block reads or the count
			// read back from blockNB is not above 1.
			if (strdatadevice.isMultipleReadSupported() && Helper.Convert2bytesHexaFormatToInt(blockNB)>1) {
				// Below 32 blocks only blockNB[1] is passed as the count; larger counts pass both
				// bytes to the second custom command.
				if(Helper.Convert2bytesHexaFormatToInt(blockNB)<32){
					do {
						// Read Multi Block command
						response = ST_NFCCommand.SendReadMultipleBlockCommandCustom(strdatadevice.getCurrentTag(), startA, blockNB[1], strdatadevice);
						// The retry <= 10 test allows up to eleven sends, as in the other loops of
						// this method and in the EH and D0 helpers.
						retry++;
					} while (((response == null) || (response[0] == 0x01))
							&& (retry <= 10));
				}
				else{
					do{   
						response = ST_NFCCommand.SendReadMultipleBlockCommandCustom2(strdatadevice.getCurrentTag(), startA, blockNB, strdatadevice);
						retry++;
					}while (((response == null) || (response[0] == 0x01))
							&& (retry <= 10));
				}
			
			}

			else {
				do {
					// Read Single Block command
					response = ST_NFCCommand.Send_several_ReadSingleBlockCommands_NbBlocks(strdatadevice.getCurrentTag(), startA, blockNB, strdatadevice);
					retry++;
				} while (((response == null) || (response[0] == 0x01))
						&& (retry <= 10));
			}
		}
		return response;
	}



	/**
	 * One attempt with no retry; false also when decoding fails and nothing is sent.
	 */
	public static boolean WriteBlock(int StarBlock,byte[] blockData,DataDevice strdatadevice) {
		byte[] response = null;
		byte[] startA = Helper.ConvertIntTo2bytesHexaFormat(StarBlock);
		if (DecodeGetSystemInfoResponse(strdatadevice)) {
			response = ST_NFCCommand.SendWriteMultipleBlockCommand(strdatadevice.getCurrentTag(), startA, blockData,strdatadevice);
		}
		System.out.println("WriteBlock   "+(response != null && response[0]==0x00));
		if (response != null && response[0] == 0x00) return true;
		return false;
	}

	public static boolean WriteBlock(int StarBlock, int[] blockData,DataDevice strdatadevice) {
		// The cast keeps only the low 8 bits of each int: 300 becomes 44 and -1 becomes 0xFF.
		byte[] blockData_byte = new byte[blockData.length];
		for(int i=0; i< blockData.length;i++)
			blockData_byte[i] = (byte) blockData[i];

		byte[] response = null;
		byte[] startA = Helper.ConvertIntTo2bytesHexaFormat(StarBlock);

		if (DecodeGetSystemInfoResponse(strdatadevice)) {
			response = ST_NFCCommand.SendWriteMultipleBlockCommand ( strdatadevice.getCurrentTag(), startA, blockData_byte ,strdatadevice);
		}
		System.out.println("WriteBlock   "+(response != null && response[0]==0x00));
		if (response != null && response[0] == 0x00) return true;
		return false;
	}
	
	/**
	 * The final reply is neither checked nor returned, so the caller cannot see a failed write.
	 */
	public static void SetEHconfig(byte config, DataDevice strdatadevice) {
		// Decode the answer container of Get System Info command
		if (DecodeGetSystemInfoResponse(strdatadevice))
		{
			// dont loop forever
			byte[] EHenable_response = null;
			int retry = 0;
			do
			{
				EHenable_response = ST_NFCCommand.SendWriteEHconfigCommand(strdatadevice.getCurrentTag(), config,strdatadevice);
				retry++;
			}while (((EHenable_response == null) || (EHenable_response[0] == 0x01)) && (retry <= 10));
		}
	}
	
	public static boolean SetEHenable(DataDevice strdatadevice) {
		// Decode the answer container of Get System Info command
		boolean success = true;
		byte[] EHenable_response = null;
		if (DecodeGetSystemInfoResponse(strdatadevice)) {
			// dont loop forever
			int retry = 0;
			do {
				EHenable_response = ST_NFCCommand.SendSetEHenableCommand(strdatadevice.getCurrentTag(),strdatadevice);
				retry++;
			} while (((EHenable_response == null) || (EHenable_response[0] == 0x01))
					&& (retry <= 10));
		}
		// A null reply, which is also what a failed decode leaves, or any nonzero status gives
		// false.
		if (EHenable_response == null || EHenable_response[0] != 0x00)
			success = false;
		
		return success;
	}
	
	/**
	 * Same retry and status rules as SetEHenable, sending the reset command.
	 */
	public static boolean ResetEHenable(DataDevice strdatadevice) {
		// Decode the answer container of Get System Info command
		boolean success = true;
		byte[] EHenable_response = null;
		if (DecodeGetSystemInfoResponse(strdatadevice))
		{
			// dont loop forever
			int retry = 0;
			do
			{
				EHenable_response = ST_NFCCommand.SendResetEHenableCommand(strdatadevice.getCurrentTag(),strdatadevice);
				retry++;
			}while (((EHenable_response == null) || (EHenable_response[0] == 0x01)) && (retry <= 10));
		}
		if (EHenable_response == null || EHenable_response[0] != 0x00) success = false;
		
		return success;
	}
	
	/**
	 * Same retry and status rules as SetEHenable, sending the check command.
	 */
	public static boolean CheckEHenable(DataDevice strdatadevice) {
		// Decode the answer container of Get System Info command
		boolean success = true;
		byte[] EHenable_response = null;
		if (DecodeGetSystemInfoResponse(strdatadevice))
		{
			// dont loop forever
			int retry = 0;
			do
			{
				EHenable_response = ST_NFCCommand.SendCheckEHenableCommand(strdatadevice.getCurrentTag(),strdatadevice);
				retry++;
			}while (((EHenable_response == null) || (EHenable_response[0] == 0x01)) && (retry <= 10));
		}
		if (EHenable_response == null || EHenable_response[0] != 0x00) 
			success = false;
		
		return success;
	}
	
	/**
	 * Same retry and status rules as SetEHenable, sending the given D0 config byte.
	 */
	public static boolean setD0config(byte config, DataDevice strdatadevice)
	{
		// Decode the answer container of Get System Info command
		byte[] responseApdu = null;
		boolean success = true;
		if (DecodeGetSystemInfoResponse(strdatadevice)) {
			// dont loop forever
			int retry = 0;
			do {
				responseApdu = ST_NFCCommand.SendWriteD0configCommand(strdatadevice.getCurrentTag(), config,strdatadevice);
				retry++;
			} while (((responseApdu == null) || (responseApdu[0] == 0x01))
					&& (retry <= 10));
		}
		if (responseApdu == null || responseApdu[0] != 0x00) success = false;
		return success;
	}
	
}
