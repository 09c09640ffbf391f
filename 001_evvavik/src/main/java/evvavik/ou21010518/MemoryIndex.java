/*
 * Holds a memory index block as unsigned ints and exposes one entry as the current pointer, chosen
 * by the constructor's type argument as a position in the block. clearPoint zeroes both the
 * pointer and a chosen entry. getIndexBuf returns the block without its first element, narrowed
 * back to bytes.
 */
package evvavik.ou21010518;

public
class MemoryIndex {
    private int[] buf;
    private int point;

    public
    MemoryIndex(byte[] byteBuf, int type) {

        int[] buf = new int[byteBuf.length];
        for (int i = 0; i < byteBuf.length; i++)
            buf[i] = (int) byteBuf[i] & 0xff;

        setBuf(buf);
        // type must be a valid index; for example, bytes {0x05, 0xFF, 0x10} with type 1 give point
        // 255.
        setPoint(buf[type]);
    }

    public
    int[] getBuf() {
        return buf;
    }

    public
    void setBuf(int[] buf) {
        this.buf = buf;
    }

    public
    int getPoint() {
        return point;
    }

    public
    void setPoint(int point) {
        this.point = point;
    }

    public
    void clearPoint(int offset) {

        this.point = 0;
        this.buf[offset] = 0;
    }

    public
    byte[] getIndexBuf() {
        // Drops element 0, so the example above yields {0xFF, 0x10}; an empty block makes the
        // array size negative and throws.
        byte[] result = new byte[buf.length - 1];
        for (int i = 0; i < buf.length - 1; i++) {
            result[i] = (byte) buf[i + 1];
        }
        return result;
    }
}
