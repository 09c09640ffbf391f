/*
 * Frames a command byte and a payload into a packet that ends in a one-byte checksum, and logs the
 * packet as hex. Each constructor computes the checksum first with setResult and then passes it to
 * setCmd, which lays out the bytes. Int payloads get a trailing 0x0D 0x0A and byte payloads do
 * not.
 */
package evvavik.misc;

import android.util.Log;

public class RayCRC {
    private byte result;
    private byte[] cmd;

    public RayCRC(byte cmd, int[] data) {
        setResult(data);
        setCmd(cmd, data, getResult());
    }

    public RayCRC(byte cmd, byte[] data) {
        setResult(data);
        setCmd(cmd, data, getResult());
    }

    public byte getResult() {
        return result;
    }

    public void setResult(int[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            byte value = (byte) data[i];
            sum = sum + (0x000000FF & (int) value);
        }
        // The checksum makes the payload sum plus the result a multiple of 256. Bytes 0x01 and
        // 0x02 sum to 3, giving 256-3=253 (0xFD). A sum of 0 gives 256, which the mask turns into
        // 0.
        result = (byte) (0xff & (256 - (sum & 0xff)));

    }

    public void setResult(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum = sum + (0x000000FF & (int) data[i]);
        }

        result = (byte) (0xff & (256 - (sum & 0xff)));


    }

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte fix, int[] data, byte result) {
        // The layout is fix, a length byte, two zero bytes, the payload, the checksum, CR and LF.
        // The length byte counts the payload plus three, and the byte cast wraps it for payloads
        // longer than 252.
        cmd = new byte[data.length + 4 + 1 + 2];
        cmd[0] = fix;
        cmd[1] = (byte) (data.length + 1 + 2);
        cmd[data.length + 4] = result;
        cmd[data.length + 4 + 1] = 0x0D;
        cmd[data.length + 4 + 2] = 0x0A;
        cmd[2] = 0x00;
        cmd[3] = 0x00;

        byte[] tmp = this.Int2ByteARRAY(data);
        System.arraycopy(tmp, 0, cmd, 4, data.length);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmd.length; i++) {
            // Byte arguments to %X print as unsigned hex, space-padded below 0x10.
            sb.append(String.format("%2X ", cmd[i]));
        }
        Log.i("BLE UART ", sb.toString());
    }

    public void setCmd(byte fix, byte[] data, byte result) {
        // Here the length byte counts the payload plus the checksum only, and no line terminator
        // follows.
        cmd = new byte[data.length + 4 + 1];
        cmd[0] = fix;
        cmd[1] = (byte) (data.length + 1);
        cmd[data.length + 4] = result;
        cmd[2] = 0x00;
        cmd[3] = 0x00;

        System.arraycopy(data, 0, cmd, 4, data.length);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmd.length; i++) {
            sb.append(String.format("%2X ", cmd[i]));
        }
        Log.i("BLE UART ", sb.toString());
    }

    private byte[] Int2ByteARRAY(int[] ii) {
        // Only the low 8 bits of each int are kept.
        byte[] rr = new byte[ii.length];
        for (int i = 0; i < ii.length; i++) {
            rr[i] = (byte) ii[i];
            rr[i] = (byte) (0xFF & rr[i]);
        }
        return rr;
    }
}
