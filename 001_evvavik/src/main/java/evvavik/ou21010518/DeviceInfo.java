/*
 * Decodes a device header from a raw byte block into identifiers and memory-layout numbers,
 * computed once in the constructor and read back through getters. Bytes are widened to unsigned
 * ints first. The product id read from bytes 1 and 2 then decides whether the later multi-byte
 * fields are read high byte first or low byte first. The result is marked valid only when the
 * final id lies in 1..499.
 */
package evvavik.ou21010518;

public
class DeviceInfo {
    private int pid;
    private int blockLengrh;
    private int startBkAdr;
    private int app_type;
    private int max_users;
    private int cur_user;
    private int max_Mem;
    private int mem_index;
    int[]buf;
    private boolean isValided;


    public
    DeviceInfo(byte[] byteBuf) {

        pid=0;
        blockLengrh=0;
        startBkAdr=0;
        app_type=0;
        max_users=0;
        cur_user=0;
        max_Mem=0;
        mem_index=0;
        isValided=false;


        // Masking with 0xff turns signed bytes into 0..255; for example, byte -1 becomes 255.
        int []intBuf= new int[byteBuf.length];

        for (int i=0;i<byteBuf.length;i++)
            intBuf[i]=(int)byteBuf[i]&0xff;
         // Read high byte first: bytes 0x6B, 0x00 give 0x6B00.
         pid=intBuf[1]*0x100+ intBuf[2];

         // Byte 9 here, and the start address below, are divided by 4 with integer truncation.
         blockLengrh=intBuf[9]/4;
         app_type=intBuf[10];
         max_users=intBuf[3];
         cur_user=intBuf[4];
         // some devices store these fields little-endian
         switch (pid)
         {
             // Swapping the bytes turns 0x6B00 into 0x006B = 107, inside the valid range; the
             // big-endian reading of 27392 would fail the check below.
             case 0x6B00:
                 pid=intBuf[2]*0x100 + intBuf[1];
                 startBkAdr=(intBuf[12]*0x100 + intBuf[11])/4;
                 mem_index=intBuf[8]*0x100 +intBuf[7];
                 max_Mem=intBuf[6]*0x100 + intBuf[5];
                 break;

              // 0x0100 becomes 0x0001 = 1. In this case max_Mem is a single byte and mem_index
              // stays 0.
              case 0x100:
                 pid=intBuf[2]*0x100 + intBuf[1];
                 startBkAdr=(intBuf[12]*0x100 + intBuf[11])/4;
                 max_Mem=intBuf[5];
                 break;

             // Reads up to byte 14, so the buffer needs at least 15 bytes here; the swapped cases
             // need 13.
             default:
                 startBkAdr=(intBuf[11]*0x100 + intBuf[12])/4;
                 mem_index=intBuf[13]*0x100 +intBuf[14];
                 max_Mem=intBuf[5]*0x100 + intBuf[6];
                 break;
         }
         // Any id outside 1..499, including 0, clears the flag.
         if (pid>0 && pid<=499)
             setValided(true);
         else
             setValided(false);

    }

    public int getPID()
    {
        return pid;
    }
    public int getBlockLength()
    {
        return blockLengrh;
    }
    public int getStartBlockAddress()
    {
        return startBkAdr;
    }
    public int getAppType()
    {
        return app_type;
    }
    public int getMax_users()
    {
        return max_users;
    }
    public int getCur_user()
    {
        return cur_user;
    }
    public int getMax_Mem()
    {
        return max_Mem;
    }
    public int getMem_index()
    {
        return mem_index;
    }

    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean valided) {
        isValided = valided;
    }
}
