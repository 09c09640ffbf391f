/*
 * Reads and writes tag memory through IsoDep with raw commands that each carry one 4-byte block.
 * WriteBlock and ReadBlock turn a block number into a two-byte byte address (block × 4) and pass
 * it to the multi-block helpers. Those helpers walk the data in 4-byte chunks, add 4 to the
 * address for each chunk and call the single-block senders, retrying a few times. The single-block
 * senders reopen the IsoDep connection for each exchange and mark success by returning an array
 * whose byte 0 is 0.
 */
package evvavik.com.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

public class SP_NFCCommand {
    private static final byte SW1_OK = (byte) 0x90;
    private static final byte SW2_OK = (byte) 0x00;
    public static boolean WriteBlock(int firstBlock, byte[] byteToWrite, Tag myTag) {
        // Example: block 70 gives byte address 280, sent as {0x01, 0x18}. An empty array writes
        // nothing and returns false, because the multi-block result keeps its initial 0x01.
        int blockAddress = firstBlock * 4;
        byte[] address = {(byte) (blockAddress / 256), (byte) (blockAddress % 256)};
        byte[] answ = SendWriteMultipleBlockCommand(myTag, address, byteToWrite);
        if (answ[0] != 0) return false;
        else return true;
    }

    public static byte[] SendWriteSingleBlockCommand(Tag myTag, byte[] address, byte[] dataToWrite) {
        int error = 1;
        int round = 1;
        byte[] SW1_SW2 = {(byte) 0xFF};
        // Layout: two command bytes, the two-byte address, then four data bytes, so dataToWrite
        // must hold at least four bytes.
        byte[] writeSingleBlock = {(byte) 0x56, (byte) 0x04, address[0], address[1], dataToWrite[0], dataToWrite[1], dataToWrite[2], dataToWrite[3],};
        while (error != 0) {
            try {
                IsoDep nfc = IsoDep.get(myTag);
                nfc.close();
                nfc.connect();
                SW1_SW2 = nfc.transceive(writeSingleBlock);
                // Only SW1 is compared with 0x90; a reply without it is returned as it came.
                if (SW1_SW2[SW1_SW2.length - 2] == SW1_OK) {
                    error = 0;
                    // Byte 0 is overwritten with 0 so that callers can test success by byte 0
                    // alone; for example {0x90, 0x00} becomes {0x00, 0x00}.
                    SW1_SW2[0] = 0;
                } else {
                    return SW1_SW2;
                }
            } catch (Exception e) {
                // round starts at 1, so the first exception returns at once. The result is {0xFF}
                // if nothing was received, or the raw reply if it was shorter than two bytes and
                // failed the index above.
                round = round + 1;
                if (round == 2) {
                    return SW1_SW2;
                }
            }
        }
        return SW1_SW2;
    }

    public static byte[] SendWriteMultipleBlockCommand(Tag myTag, byte[] address, byte[] dataToWrite) {
        byte[] answ = {0x01};
        int maxBlock = dataToWrite.length;
        // pad the data up to a multiple of 4 bytes with 0xFF
        while (maxBlock % 4 != 0) maxBlock++;
        // Example: the 6 bytes {a,b,c,d,e,f} become {a,b,c,d,e,f,0xFF,0xFF} and are written as two
        // chunks.
        byte[] realDataToWrite = new byte[maxBlock];
        for (int i = 0; i < maxBlock; i++) {
            if (i < dataToWrite.length) realDataToWrite[i] = dataToWrite[i];
            else realDataToWrite[i] = (byte) 0xFF;
        }
        for (int block = 0; block < (realDataToWrite).length; block += 4) {
            int x = 0;
            int blockAdd1 = (((address[0] & 0xFF) * 256) + (address[1] & 0xFF) + block) / 256;
            // The low byte relies on the (byte) cast dropping a multiple of 256: address {0x01,
            // 0x18} with block 8 gives 24 + 8 = 32, cast to 0x20, so byte address 0x0120 =
            // 288.
            int blockAdd2 = (address[1] & 0xFF) + block;
            byte[] addressToWrite = new byte[]{(byte) blockAdd1, (byte) blockAdd2};
            answ[0] = 1;
            // Up to three attempts per chunk, repeated while byte 0 is not 0.
            while (answ[0] != 0 && x <= 2) {
                byte[] byteToWrite = new byte[]{realDataToWrite[block], realDataToWrite[block + 1], realDataToWrite[block + 2],
                        realDataToWrite[block + 3]};

                answ = SendWriteSingleBlockCommand(myTag, addressToWrite, byteToWrite);
                x = x + 1;
            }
            // A chunk still failing stops the write, and later chunks are not sent.
            if (answ[0] != 0) return answ;
        }
        return answ;
    }

    public static byte[] ReadBlock(int firstBlock, int numberofBlock, Tag myTag) {
        int blockAddress = firstBlock * 4;
        byte[] address = {(byte) (blockAddress / 256), (byte) (blockAddress % 256)};
        byte[] answ = SendReadMultipleBlockCommandCustom(myTag, address, (byte) numberofBlock);
        return answ;
    }

    public static byte[] SendReadSingleBlockCommand(Tag myTag, byte[] address) {
        int error = 1;

        int round = 1;
        byte[] responseAPDU = {(byte) 0x0A};
        // A good reply is 4 data bytes plus SW1 and SW2, 6 bytes in all; only that length is
        // accepted as data.
        byte[] readSingleBlock = {(byte) 0x57, (byte) 0x04, address[0], address[1]};
        while (error != 0) {
            try {
                IsoDep nfc = IsoDep.get(myTag);
                nfc.close();
                nfc.connect();

                responseAPDU = nfc.transceive(readSingleBlock);
                if (responseAPDU[responseAPDU.length - 2] == SW1_OK) {
                    // Example: {d0,d1,d2,d3,0x90,0x00} becomes {0x00,d0,d1,d2,d3}, which is the
                    // 5-byte form that the multi-block reader indexes.
                    if (responseAPDU.length == 0x06) {
                        // prefix the 4 data bytes with a 0x00 status byte
                        byte[] tmpResponseAPDU = new byte[(responseAPDU.length - 2) + 1];
                        tmpResponseAPDU[0] = 0x00;
                        System.arraycopy(responseAPDU, 0, tmpResponseAPDU, 1, responseAPDU.length - 2);
                        responseAPDU = new byte[(tmpResponseAPDU).length];
                        System.arraycopy(tmpResponseAPDU, 0, responseAPDU, 0, tmpResponseAPDU.length);
                        error = 0;
                    } else {
                        // A 0x90 reply of any other length returns {10} on the first pass, the
                        // same marker as a rejected status.
                        round = round + 1;
                        if (round == 2) {
                            return new byte[]{10};
                        }
                    }
                } else {
                    return new byte[]{10};
                }
            } catch (Exception e) {
                // The first exception returns at once: {0x0A} if nothing was received, or the raw
                // reply if it was too short to index above.
                round = round + 1;
                if (round == 2) {
                    return responseAPDU;
                }
            }
        }
        return responseAPDU;
    }

    public static byte[] SendReadMultipleBlockCommandCustom(Tag myTag, byte[] address, byte numberOfBlocks) {
        int x = 0;
        // answ[0] is the overall status, and block n occupies answ[4n+1] to answ[4n+4]; two blocks
        // give a 9-byte array.
        byte[] answ = new byte[((numberOfBlocks * 4) + 1)];
        boolean allOkay = true;
        int i = 0;
        // i is the byte offset of each block. With 9 bytes the loop runs for 0 and 4 and stops at
        // 8, since 8 exceeds 5, so exactly numberOfBlocks reads are made.
        while (i <= answ.length - 4) {
            byte[] returnValue = null;

            int blockAdd1 = (((address[0] & 0xFF) * 256) + (address[1] & 0xFF) + i) / 256;
            int blockAdd2 = (address[1] & 0xFF) + i;
            byte[] addressToWrite = new byte[]{(byte) blockAdd1, (byte) blockAdd2};
            // Up to three reads per block, repeated while byte 0 is 0x01; x is reset to 0 after
            // each block.
            while (returnValue == null || (returnValue[0] == 0x01 && x <= 2)) {
                returnValue = SendReadSingleBlockCommand(myTag, addressToWrite);
                x += 1;
            }
            if (returnValue[0] != 0x00) allOkay = false;
            // The first block also copies its status byte into answ[0]; later blocks skip index 0
            // of their reply. A failed block fills its four data bytes with 0xFF.
            if (i == 0) {
                for (int k = 0; k <= 4; k++) {
                    if (returnValue[0] == 0x00) answ[k] = returnValue[k];
                    else answ[k] = (byte) 0xFF;
                }
            } else {
                for (int k = 1; k <= 4; k++) {
                    if (returnValue[0] == 0x00) answ[i + k] = returnValue[k];
                    else answ[i + k] = (byte) 0xFF;
                }
            }
            x = 0;
            i += 4;
        }
        // A single failed block sets the overall status to 0xAE, and the blocks that were read
        // keep their data.
        if (!allOkay) answ[0] = (byte) 0xAE;
        return answ;
    }

    public static byte[] SendCommandSingleByte(Tag myTag, byte commandToSend) {
        byte[] answ = new byte[1];
        byte[] commandToSendArray = {commandToSend};
        try {
            IsoDep nfc = IsoDep.get(myTag);
            nfc.close();
            nfc.connect();
            // The byte is sent alone, with no address or data, and the reply is returned
            // unchanged.
            answ = nfc.transceive(commandToSendArray);
        } catch (Exception e) {

            answ = null;
        }
        return answ;
    }
    
}
