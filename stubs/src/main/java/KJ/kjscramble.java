// Stand-in for the proprietary KJ scrambler (not served here): a plain reversible XOR, not the real algorithm; a real lock will not accept its output.
package KJ;

public class kjscramble {

    private kjscramble() {
    }

    /**
     * Returns data.length + 1 bytes: each value's low byte XORed with the low byte of timeNum,
     * then timeNum itself, so the frame can be turned back by XORing with its last byte.
     */
    public static byte[] CmdScramble(short[] data, int timeNum) {
        byte key = (byte) timeNum;
        byte[] out = new byte[data.length + 1];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key);
        }
        out[data.length] = key;
        return out;
    }
}
