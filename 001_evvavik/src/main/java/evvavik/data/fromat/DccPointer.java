package evvavik.data.fromat;

/**
 * The record pointer a DCC keeps at I2C address 0x6C (6 bytes): the index of its newest record,
 * big-endian, in bytes 0-1 (the other bytes are not read). Records start at 0xC0, 60 bytes each
 * on version 1 and 88 on later versions, and the I2C address has 16 bits, so a pointer is only
 * good while its record lies below 0x10000. 0xFF in byte 0 is an erased pointer.
 */
public class DccPointer {
	private static final int LENGTH = 6;
	private static final int BASE_ADDRESS = 0xC0;

	private int newPointer;

	/** This pointer filled from buff, or null when buff is no readable pointer. */
	public DccPointer format(int version, byte[] buff) {
		if (buff == null || buff.length != LENGTH || (buff[0] & 0xFF) == 0xFF)
			return null;
		int pointer = ((buff[0] & 0xFF) << 8) + (buff[1] & 0xFF);
		int recordLength = version == 1 ? 60 : 88;
		if (BASE_ADDRESS + (pointer + 1) * recordLength > 0x10000)
			return null;
		newPointer = pointer;
		return this;
	}

	public int getNewPointer() {
		return newPointer;
	}
}
