/*
 * Decodes a tag header of record pointers. After the first raw byte is dropped, bytes 0-11 hold a
 * two-byte pointer for each of six users, and the pairs at 12-19 hold the KD, KI, KG and KN
 * pointers. How a pair becomes a number depends on the EPromInfo passed in: its max memory chooses
 * between one and two bytes, and for the current-user, KP and KN pointers its endianness decides
 * which byte is high. The decoded header is kept as data, which the clear methods edit in place.
 */
package norveto.main.main.st;

public class LastMemFormat {
    private static final String TAG = "LastMemFormat";
    private int pointer;

    private byte[] data;
    private int pointer4KP;
    private int[] pointer4KpUser;

    private int pointer4KD;
    private int pointer4KI;
    private int pointer4KG;
    private int pointer4KN;
    private int pointer4KS;
    private int pointer4KD2070;
    /**
     * Separate from data and from the constructor's local buf; it stays null until setBuf(byte[])
     * is called, so setBuf(int, byte) throws NullPointerException before that.
     */
    private byte buf [];
    /**
     * User ids start at 1: user 1 owns bytes 0-1 and user 6 bytes 10-11, in the same array getData
     * returns.
     */
    public void clearUserData(int userId) {  // zeroes the two pointer bytes of the given user
        data[ (userId-1) * 2] = 0;
        data[ (userId-1) * 2 + 1] = 0;
    }

    public byte[] getclearUserData(int userId) {  // zeroes the two pointer bytes of the given user
        byte clearUserData[] = new byte[4];
        data[ (userId-1) * 2] = 0;
        data[ (userId-1) * 2 + 1] = 0;
        // Integer division pairs the users: user 3 zeroes bytes 4-5 and copies bytes 4-7, which
        // also hold user 4's pointer, while users 1 and 2 both copy bytes 0-3.
        System.arraycopy(data,(userId-1)/2*4,clearUserData,0,4);//把指定的user的数据拷贝到clearUserData的0到4的数据存储区
        return clearUserData;
    }

    public int getPointer() {
        return pointer;
    }

    /**
     * Two bytes are used above 255 here but above 250 in the other decoders. With two bytes, 0x01,
     * 0x2C gives 300 big-endian and 0x2C01 = 11265 little-endian; with one byte only the second
     * (big-endian) or first (little-endian) byte counts.
     */
    public void setPointer(byte firstByte, byte secondByte,EPromInfo epi) {
        //确定大小端
        if (epi.isBigEndian()) {
            if (epi.getMax_memory() > 255) {
                pointer = (firstByte & 0xFF ) * 256+ (secondByte & 0xFF );
            } else {
                pointer = (secondByte & 0xFF);
            }
        } else {
            if (epi.getMax_memory() > 255) {
                pointer = (secondByte & 0xFF) *256+ (firstByte & 0xFF);
            } else {
                pointer = (firstByte & 0xFF);
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPointer4KP() {
        return pointer4KP;
    }

    /**
     * Zero-based: index 0 is user 1, so valid indexes are 0-5.
     */
    public int getPointer4KpUser(int user){
        return pointer4KpUser[user];
    }

    public int getPointer4KN() {
        return pointer4KN;
    }

    /**
     * Decodes exactly as setPointer4KP, into pointer4KN.
     */
    public void setPointer4KN(byte firstByte, byte secondByte,EPromInfo epi) {
        //确定大小端
        if (epi.isBigEndian()) {
            if (epi.getMax_memory() > 250) {
                pointer4KN = (firstByte & 0xFF) * 256 + (secondByte & 0xFF);
            } else {
                pointer4KN = (secondByte & 0xFF);
            }
        } else {
            if (epi.getMax_memory() > 250) {
                pointer4KN = ( secondByte & 0xFF) * 256+(firstByte & 0xFF);
            } else {
                pointer4KN = (firstByte & 0xFF);
            }
        }
    }
    public void setPointer4KP(byte firstByte, byte secondByte,EPromInfo epi) {
        //确定大小端
        if (epi.isBigEndian()) {
            if (epi.getMax_memory() > 250) {
                pointer4KP = (firstByte & 0xFF) * 256 + (secondByte & 0xFF);
            } else {
                pointer4KP = (secondByte & 0xFF);
            }
        } else {
            if (epi.getMax_memory() > 250) {
                pointer4KP = ( secondByte & 0xFF) * 256+(firstByte & 0xFF);
            } else {
                pointer4KP = (firstByte & 0xFF);
            }
        }
    }

    public int getPointer4KD() {
        return pointer4KD;
    }

    /**
     * Unlike the KP and KN decoders, KD, KI and KG ignore endianness and always take the first
     * byte as high.
     */
    public void setPointer4KD(byte firstByte, byte secondByte,EPromInfo epi) {
        System.out.println(firstByte+ "  "+secondByte);
        if (epi.getMax_memory() > 250) {
            pointer4KD = (firstByte & 0xFF) * 256 + (secondByte & 0xFF);
        } else {
            pointer4KD = (secondByte & 0xFF);
        }
    }

    public int getPointer4KI() {
        return pointer4KI;
    }

    public void setPointer4KI(byte firstByte, byte secondByte,EPromInfo epi) {
        if (epi.getMax_memory() > 250) {
            pointer4KI = (firstByte & 0xFF) * 256 + (secondByte & 0xFF);
        } else {
            pointer4KI = (secondByte & 0xFF);
        }
    }


    public int getPointer4KG() {
        return pointer4KG;
    }

    public void setPointer4KG(byte firstByte, byte secondByte,EPromInfo epi) {
        if (epi.getMax_memory() > 250) {
            pointer4KG= (firstByte & 0xFF) * 256 + (secondByte & 0xFF);
        } else {
            pointer4KG = (secondByte & 0xFF);
        }
    }


    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }

    /**
     * The constructor does not set it, so it stays false until setValided is called.
     */
    private boolean isValided = false;

    /**
     * raw must hold at least 21 bytes because buf is read up to index 19, and getCurUser must be
     * at least 1, since 0 gives index -2 and throws.
     */
    public LastMemFormat(byte[] raw, EPromInfo epi) {
        // skip the first byte of raw
        byte[] buf = new byte[raw.length - 1];
        System.arraycopy(raw, 1, buf, 0, buf.length);
        // User n's pair sits at bytes 2n-2 and 2n-1; user 2 reads bytes 2 and 3.
        setPointer(buf[(epi.getCurUser() - 1) * 2], buf[epi.getCurUser() * 2 - 1], epi);
        setData(buf);
        // The KP pointer of each of the six users, from the pairs at bytes 0-11: index 0 is user 1.
        pointer4KpUser = new int[6];
        for (int i = 0; i < pointer4KpUser.length; i++) {
            setPointer4KP(buf[i * 2], buf[i * 2 + 1], epi);
            pointer4KpUser[i] = pointer4KP;
        }
        // The loop leaves pointer4KP at user 6's value, so this resets it to user 1's pair.
        setPointer4KP(buf[0], buf[1],epi);
        System.out.println("180525: buf[0] = " + buf[0] + ", buf[1] = " + buf[1]);
        setPointer4KD(buf[12], buf[13],epi);
        setPointer4KI(buf[14], buf[15],epi);
        setPointer4KG(buf[16], buf[17],epi);
        setPointer4KN(buf[18], buf[19],epi);
        // A single byte, which is also the first byte of user 2's pair, read as 0-255.
        setPointer4KD2070(buf[2]);
    }

    public int getPointer4KD2070() {
        return pointer4KD2070;
    }

    public void setPointer4KD2070(byte pointer4KD2070) {
        this.pointer4KD2070 = pointer4KD2070 & 0xFF;
    }


    public int getPointer4KS() {
        return pointer4KS;
    }

    public void setPointer4KS(int pointer4KS) {
        this.pointer4KS = pointer4KS;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public void setBuf(int index,byte buf) {
        this.buf[index] = buf;
    }
}
