/*
 * Runs tag operations for a DataDevice. Before most tag accesses it decodes the static
 * GetSystemInfoAnswer into the device, which sets the product name, the multi-read and memory-size
 * flags and the field layout. Only when that decoding succeeds does it send the matching
 * ST_NFCCommand. Most operations repeat their command up to 11 times while the result is null or
 * starts with 0x01, and report success when byte 0 is 0. With ProductRef.isUsbReadMode set,
 * ReadBlock and the byte-array WriteBlock go to UsbReader instead, and setD0config makes one
 * attempt.
 */
package evvavik.com.nfc;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.usb.UsbReader;
import evvavik.ou21010518.DataDevice;
import evvavik.pub.NFC_Interface;

public class ST implements NFC_Interface {
    public static final byte[] START_BMP = {0x32, 0x00, 0x00, 0x00};
    public static final byte[] STOP_BMP = {0x31, 0x00, 0x00, 0x00};
    public static final byte[] CLEAR_BMP = {0x00, 0x00, 0x00, 0x00};
    /**
     * Nothing in this class assigns it, so it must hold the latest system-info reply, status byte
     * first, before any method that decodes it is called.
     */
    public static byte[] GetSystemInfoAnswer; // static so that anyone can use it

    public static boolean TsetUnitReady(DataDevice currentDevice) {
        // Sends only an inventory command, with no decoding first; the result is true when byte 0
        // of the reply is 0.
        byte[] SW1_SW2 = ST_NFCCommand.SendInventoryCommand(currentDevice.getCurrentTag());
        if (SW1_SW2[0] != 0) return false;
        else return true;
    }

    /**
     * Fills currentDevice from GetSystemInfoAnswer; false when the reply status is not 0, it is
     * too short for the fields read, or a product below needs two-byte addressing it is not set for.
     */
    public static boolean DecodeGetSystemInfoResponse(DataDevice currentDevice) {

        //Decode manufacturer and product name
        if (GetSystemInfoAnswer[0] != 0 || GetSystemInfoAnswer.length < 12) return false;

        // Reply bytes 2 to 9 hold the UID least significant byte first. The loop reverses them, so
        // uid[0] is reply byte 9 and the hex string starts with the most significant byte.
        byte[] uid = new byte[8];
        String uidYouWant = "";

        for (int i = 1; i <= 8; i++) {
            uid[i - 1] = GetSystemInfoAnswer[10 - i];
            uidYouWant += Helper.ConvertHexByteToString(uid[i - 1]);
        }

        currentDevice.setUid(uidYouWant);

        // uid[0] selects the technology label and uid[1] the manufacturer label; any other value
        // gets an "Unknown" label rather than a failure.
        if (uid[0] == (byte) 0xE0) currentDevice.setTechno("ISO 15693");
        else if (uid[0] == (byte) 0xD0) currentDevice.setTechno("ISO 14443");
        else currentDevice.setTechno("Unknown techno");

        if (uid[1] == 0x02) currentDevice.setManufacturer("STMicroelectronics");
        else if (uid[1] == 0x04) currentDevice.setManufacturer("NXP");
        else if (uid[1] == 0x07) currentDevice.setManufacturer("Texas Instrument");
        else
            currentDevice.setManufacturer("Unknown manufacturer");

        // uid[2] picks the product. The comparisons are on signed bytes: ranges below 0x80 compare
        // as written, and 0xF8 to 0xFB become -8 to -5, which is still a correct range.
        if (uid[2] >= (byte) 0x04 && uid[2] <= (byte) 0x07) {
            // Only the 0xF8 to 0xFB branch and the final else set the two-byte flag. Every named
            // product keeps the value the device already had, and that value drives the early
            // exits and the field layout below.
            currentDevice.setProductName("LRI512");
            currentDevice.setMultipleReadSupported(false);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] >= (byte) 0x14 && uid[2] <= (byte) 0x17) {
            currentDevice.setProductName("LRI64");
            currentDevice.setMultipleReadSupported(false);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] >= (byte) 0x20 && uid[2] <= (byte) 0x23) {
            currentDevice.setProductName("LRI2K");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] == (byte) 0x26) {
            currentDevice.setProductName("ST25DV16K");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            // A device not already set for two-byte addressing ends decoding here with true, so
            // DSFID, AFI, memory size, block size and IC reference keep their earlier values.
            if (!currentDevice.isBasedOnTwoBytesAddress()) return true;
        } else if (uid[2] == (byte) 0x24) {
            currentDevice.setProductName("ST25DV04K");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);

        } else if (uid[2] >= (byte) 0x28 && uid[2] <= (byte) 0x2B) {
            currentDevice.setProductName("LRIS2K");
            currentDevice.setMultipleReadSupported(false);
            currentDevice.setMemoryExceed2048bytesSize(false);

        } else if (uid[2] >= (byte) 0x2C && uid[2] <= (byte) 0x2F) {
            currentDevice.setProductName("M24LR64");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
        } else if (uid[2] >= (byte) 0x40 && uid[2] <= (byte) 0x43) {
            currentDevice.setProductName("LRI1K");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] >= (byte) 0x44 && uid[2] <= (byte) 0x47) {
            currentDevice.setProductName("LRIS64K");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
        } else if (uid[2] >= (byte) 0x48 && uid[2] <= (byte) 0x4B) {
            currentDevice.setProductName("M24LR01E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] >= (byte) 0x4C && uid[2] <= (byte) 0x4F) {
            currentDevice.setProductName("M24LR16E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            // Here and in four branches below (M24LR32E, M24LR64E, M24LR128E, M24LR256E), a device
            // not set for two-byte addressing fails decoding, after its name and flags have
            // already been written.
            if (!currentDevice.isBasedOnTwoBytesAddress()) return false;
        } else if (uid[2] >= (byte) 0x50 && uid[2] <= (byte) 0x53) {
            currentDevice.setProductName("M24LR02E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(false);
        } else if (uid[2] >= (byte) 0x54 && uid[2] <= (byte) 0x57) {
            currentDevice.setProductName("M24LR32E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            if (!currentDevice.isBasedOnTwoBytesAddress()) return false;
        } else if (uid[2] >= (byte) 0x58 && uid[2] <= (byte) 0x5B) {
            currentDevice.setProductName("M24LR04E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
        } else if (uid[2] >= (byte) 0x5C && uid[2] <= (byte) 0x5F) {
            currentDevice.setProductName("M24LR64E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            if (!currentDevice.isBasedOnTwoBytesAddress()) return false;
        } else if (uid[2] >= (byte) 0x60 && uid[2] <= (byte) 0x63) {
            currentDevice.setProductName("M24LR08E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
        } else if (uid[2] >= (byte) 0x64 && uid[2] <= (byte) 0x67) {
            currentDevice.setProductName("M24LR128E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            if (!currentDevice.isBasedOnTwoBytesAddress()) return false;
        } else if (uid[2] >= (byte) 0x6C && uid[2] <= (byte) 0x6F) {
            currentDevice.setProductName("M24LR256E");
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
            if (!currentDevice.isBasedOnTwoBytesAddress()) return false;
        } else if (uid[2] >= (byte) 0xF8 && uid[2] <= (byte) 0xFB) {
            currentDevice.setProductName("detected product");
            // This range switches the device to two-byte addressing itself, so the fields below
            // are read in the 16-byte layout.
            currentDevice.setBasedOnTwoBytesAddress(true);
            currentDevice.setMultipleReadSupported(true);
            currentDevice.setMemoryExceed2048bytesSize(true);
        } else {
            currentDevice.setProductName("Unknown product");
            // Unknown products fall back to one-byte addressing and single-block access.
            currentDevice.setBasedOnTwoBytesAddress(false);
            currentDevice.setMultipleReadSupported(false);
            currentDevice.setMemoryExceed2048bytesSize(false);
        }

        // DSFID and AFI sit at bytes 10 and 11 in both layouts and are written before the length
        // check, so a short reply still updates them before returning false.
        currentDevice.setDsfid(Helper.ConvertHexByteToString(GetSystemInfoAnswer[10]));
        currentDevice.setAfi(Helper.ConvertHexByteToString(GetSystemInfoAnswer[11]));
        // Two-byte devices read up to byte 15 and need 16 bytes; one-byte devices read up to byte
        // 14 and need 15.
        if (GetSystemInfoAnswer.length < (currentDevice.isBasedOnTwoBytesAddress() ? 16 : 15)) return false;

        if (currentDevice.isBasedOnTwoBytesAddress()) {
            String memorySize = new String();
            // The two-byte memory size is stored low byte first, so the text of byte 13 is placed
            // before that of byte 12.
            memorySize += Helper.ConvertHexByteToString(GetSystemInfoAnswer[13]);
            memorySize += Helper.ConvertHexByteToString(GetSystemInfoAnswer[12]);
            currentDevice.setMemorySize(memorySize);
        } else
            currentDevice.setMemorySize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[12]));

        // In the two-byte layout each later field moves up one index: block size is byte 14
        // instead of 13, and IC reference is byte 15 instead of 14.
        if (currentDevice.isBasedOnTwoBytesAddress())
            currentDevice.setBlockSize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[14]));
        else
            currentDevice.setBlockSize(Helper.ConvertHexByteToString(GetSystemInfoAnswer[13]));

        if (currentDevice.isBasedOnTwoBytesAddress())
            currentDevice.setIcReference(Helper.ConvertHexByteToString(GetSystemInfoAnswer[15]));
        else
            currentDevice.setIcReference(Helper.ConvertHexByteToString(GetSystemInfoAnswer[14]));


        return true;
    }

    public static boolean checkDevice(int mode, DataDevice currentDevice) {
        byte[] SW1_SW2 = null;
        // A failed decode sends no password, which leaves SW1_SW2 null, so the result is false.
        if (DecodeGetSystemInfoResponse(currentDevice)) {
            int i = 0;
            // Up to four attempts, with i from 0 to 3, repeated while the reply is null or starts
            // with 0x01.
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 3) {
                // ProductRef.isIC16 chooses the IC16 command and code table; entry 1 of the table
                // is sent, and mode is narrowed to a byte.
                if (ProductRef.isIC16) {
                    SW1_SW2 = ST_NFCCommand.SendPresentPasswordCommandForIC16(currentDevice.getCurrentTag(), (byte) mode, APP.codeIC16[1], currentDevice);
                } else {
                    SW1_SW2 = ST_NFCCommand.SendPresentPasswordCommand(currentDevice.getCurrentTag(), (byte) mode, APP.code[1], currentDevice);
                }
                i++;
            }
        }
        if (SW1_SW2 == null || SW1_SW2[0] != 0) {
            return false;
        } else {
            return true;
        }
    }

    public static byte[] ReadBlock(int StartBlock, int NumberOfBlock, DataDevice currentDevice) throws UnexpectedNfcException {
        // USB mode skips decoding and the tag entirely and returns the UsbReader result unchanged.
        if (ProductRef.isUsbReadMode) {
            return UsbReader.readBlock(StartBlock, NumberOfBlock);
        } else {
            byte[] answ = null;
            // Start block and count are converted to two-byte form. When decoding fails, no
            // command is sent and null is returned.
            byte[] numBlockByteArrays = Helper.ConvertIntTo2bytesHexaFormat(NumberOfBlock);
            byte[] addressByteArrays = Helper.ConvertIntTo2bytesHexaFormat(StartBlock);
            if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
                // A single block, or a product without multiple read, goes through repeated
                // single-block reads in the else branch.
                if (currentDevice.isMultipleReadSupported() && Helper.Convert2bytesHexaFormatToInt(numBlockByteArrays) > 1) {
                    // Counts below 32 pass only the low count byte to the custom multi-read;
                    // counts of 32 or more use the variant that takes both bytes.
                    if (Helper.Convert2bytesHexaFormatToInt(numBlockByteArrays) < 32) {
                        int i = 0;
                        // Each path retries up to 11 times, with i from 0 to 10, while the result
                        // is null or starts with 0x01. The last result is returned whatever its
                        // status.
                        while ((answ == null || (answ[0] == 0x01)) && i <= 10) {
                            answ = ST_NFCCommand.SendReadMultipleBlockCommandCustom(currentDevice.getCurrentTag(), addressByteArrays, numBlockByteArrays[1], currentDevice);
                            i++;
                        }
                    } else {
                        int i = 0;
                        while ((answ == null || (answ[0] == 0x01)) && i <= 10) {
                            answ = ST_NFCCommand.SendReadMultipleBlockCommandCustom2(currentDevice.getCurrentTag(), addressByteArrays, numBlockByteArrays, currentDevice);
                            i++;
                        }
                    }
                } else {
                    int i = 0;
                    while ((answ == null || (answ[0] == 0x01)) && i <= 10) {
                        answ = ST_NFCCommand.Send_several_ReadSingleBlockCommands_NbBlocks(currentDevice.getCurrentTag(), addressByteArrays, numBlockByteArrays, currentDevice);
                        i++;
                    }
                }
            }
            return answ;
        }
    }

    public static boolean WriteBlock(int firstBlock, byte[] byteToWrite, DataDevice currentDevice) {


        if(ProductRef.isUsbReadMode){
            return UsbReader.writeBlock(firstBlock, byteToWrite);
        }else{
            // firstBlock is handed to ST_NFCCommand as a two-byte value, with no multiplication by
            // 4 here, unlike SP_NFCCommand.WriteBlock.
            byte[] Fisrt_block = Helper.ConvertIntTo2bytesHexaFormat(firstBlock);

            byte[] answ = null;

            if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields

                // One write call with no retry loop; when decoding fails, answ stays null and the
                // method returns false.
                answ = ST_NFCCommand.SendWriteMultipleBlockCommand(currentDevice.getCurrentTag(), Fisrt_block, byteToWrite, currentDevice);

            }

            // Logs the same outcome that is returned below.
            System.out.println("WriteBlock   " + (answ != null && answ[0] == 0));


            if (answ == null || answ[0] != 0) return false;
            else return true;
        }
    }

    /**
     * Writes value as one four-byte block, high byte first.
     */
    public static boolean WriteBlock(int firstBlock, int value, DataDevice currentDevice) {
        // Example: 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}; each cast keeps the low 8 bits of
        // the shifted value.
        return WriteBlock(firstBlock, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, currentDevice);
    }

    public static boolean WriteBlock(int firstBlock, int[] byteToWrite, DataDevice currentDevice) {
        byte[] Fisrt_block = Helper.ConvertIntTo2bytesHexaFormat(firstBlock);

        byte[] answ = null;
        // Each int keeps only its low 8 bits, so 300 becomes 0x2C. This overload has no USB
        // branch, so it always goes to the tag.
        byte[] byteToWriteByteArray = new byte[byteToWrite.length];
        for (int i = 0; i < byteToWrite.length; i++) {
            byteToWriteByteArray[i] = (byte) byteToWrite[i];
        }
        if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
            answ = ST_NFCCommand.SendWriteMultipleBlockCommand(currentDevice.getCurrentTag(), Fisrt_block, byteToWriteByteArray, currentDevice);
        }

        System.out.println("WriteBlock   " + (answ != null && answ[0] == 0));
        if (answ == null || answ[0] != 0) return false;
        else return true;
    }

    public static void SetEHconfig(byte config, DataDevice currentDevice) {
        if (DecodeGetSystemInfoResponse(currentDevice)) {
            byte[] SW1_SW2 = null;
            int i = 0;
            // Up to 11 attempts while the reply is null or starts with 0x01. Nothing is returned,
            // so a failed decode or command is not reported.
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 10) {
                SW1_SW2 = ST_NFCCommand.SendWriteEHconfigCommand(currentDevice.getCurrentTag(), config, currentDevice);
                i++;
            }
        }
    }

    public static boolean SetEHenable(DataDevice currentDevice) {
        byte[] SW1_SW2 = null;
        if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
            int i = 0;
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 10) {
                SW1_SW2 = ST_NFCCommand.SendSetEHenableCommand(currentDevice.getCurrentTag(), currentDevice);
                i++;
            }
        }
        // Null covers a failed decode, because no command was sent in that case.
        if (SW1_SW2 == null || SW1_SW2[0] != 0) return false;
        else return true;
    }

    public static boolean ResetEHenable(DataDevice currentDevice) {
        byte[] SW1_SW2 = null;
        if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
            int i = 0;
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 10) {
                // Same retry and result rule as SetEHenable, using the reset command.
                SW1_SW2 = ST_NFCCommand.SendResetEHenableCommand(currentDevice.getCurrentTag(), currentDevice);
                i++;
            }
        }
        if (SW1_SW2 == null || SW1_SW2[0] != 0) return false;
        else return true;
    }

    public static boolean CheckEHenable(DataDevice currentDevice) {
        byte[] SW1_SW2 = null;
        if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
            int i = 0;
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 10) {
                // A true result reports only that the check command got status 0; the rest of its
                // reply is not examined here.
                SW1_SW2 = ST_NFCCommand.SendCheckEHenableCommand(currentDevice.getCurrentTag(), currentDevice);
                i++;
            }
        }
        if (SW1_SW2 == null || SW1_SW2[0] != 0) return false;
        else return true;
    }

    public static boolean setD0config(byte config, DataDevice currentDevice) {
        byte[] SW1_SW2 = null;
        if (DecodeGetSystemInfoResponse(currentDevice)) { //get the info from the tag to get the address method we need (ONE OR TWO BYTE) since the Datadevice is pass by reference, it will fill the fields
            int i = 0;
            while ((SW1_SW2 == null || (SW1_SW2[0] == 0x01)) && i <= 10) {
                SW1_SW2 = ST_NFCCommand.SendWriteD0configCommand(currentDevice.getCurrentTag(), config, currentDevice);
                i++;
                // In USB mode the loop stops after the first attempt, whatever the reply.
                if (ProductRef.isUsbReadMode) break;
            }
        }
        // Null means decoding failed and no command was sent.
        if (SW1_SW2 == null) return false;
        if (SW1_SW2[0] != 0) return false;
        else return true;
    }


}
