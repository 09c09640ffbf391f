package evvavik.data.fromat;

/**
 * The KP's answer to the UART user-number command: an 11-byte frame as BLE4UartTask's
 * ReadDataByUart returns it (header 45 at [0], 65 at [6], all bytes summing to 0 mod 256).
 *
 * <pre>
 * frame[1] number of users
 * frame[2] frame[3] memory size in records, big-endian
 * frame[4] frame[5] records stored (the next record index), big-endian
 * </pre>
 * Valid when the frame is there, checks out and holds no more records than the memory size.
 */
public class KpUartInfoFormat {
	private boolean vailed;
	private int max_user;
	private int max;
	private int point;

	public KpUartInfoFormat(byte[] frame) {
		if (!KpFormat_uart.isFrame(frame)) {
			vailed = false;
			return;
		}
		max_user = frame[1] & 0xFF;
		max = ((frame[2] & 0xFF) << 8) + (frame[3] & 0xFF);
		point = ((frame[4] & 0xFF) << 8) + (frame[5] & 0xFF);
		vailed = point <= max;
	}

	public boolean isVailed() {
		return vailed;
	}

	public int getMax_user() {
		return max_user;
	}

	public int getMax() {
		return max;
	}

	public int getPoint() {
		return point;
	}
}
