/*
 * Decodes a device's memory-pointer read into counts for the current user and for each product
 * family. Each constructor drops the leading byte of the raw read, keeps a working array plus an
 * untouched clone, then combines byte pairs at fixed offsets: the current user's pair, 0–1 for KP,
 * 12–13 for KD, 14–15 for KI, 16–17 for KG, and 18–19 for KN or KS. Each pair is combined by the
 * byte order and max memory from EPromInfo or EPromInfoBLE. Above a threshold both bytes count;
 * otherwise only one does. clearUserData and getclearUserData zero a user's pair in the working
 * array, while the clone keeps the values as read.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.util.Arrays;

import evvavik.PID;
import evvavik.com.bluetooth.EPromInfoBLE;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.kd.KdRef;
import evvavik.ou21010518.EPromInfo;

public class LastMemFormat {

	private static final String TAG = "LastMemFormat";
	/**
	 * Count for the current user; setPointer may override it with max memory, the raw byte, or 1.
	 */
	private int pointer;
	private byte[] data;
	/**
	 * Clone taken at construction, so later clearUserData edits leave it as read.
	 */
	private byte[] originData;
	private int pointer4KP;
	private int pointer4KD;
	private int pointer4KI;
	private int pointer4KG;
	private int pointer4KN;
	private int pointer4KD2070;
	private int current4BBT;
	private int lastMemory4BBT;
	private boolean isValided = false;
	/**
	 * Filled only by the BLE constructor from pairs 0–11; index 0 holds user 1's count and index 5
	 * holds user 6's.
	 */
	private int[] pointer4KpUser;
	private int pointer4KI8186;

	private int pointer4KS;

	/**
	 * In the BLE constructor this is the same array as data, so setBuf(index, b) also changes what
	 * getData returns.
	 */
	private byte[] buf;

	public LastMemFormat(byte[] _data, EPromInfo info) {
		// Drops the first byte, so every offset below counts from the second byte of the read.
		_data = Arrays.copyOfRange(_data, 1, _data.length);
		int off = info.getCurUser();
		// User n's pair sits at bytes 2n-2 and 2n-1, so user 3 reads bytes 4 and 5; curUser must
		// be at least 1 to stay in range.
		setPointer(_data[(off - 1) * 2], _data[off * 2 - 1], info);
		setData(_data);
		setOriginData(_data.clone());
		setPointer4KP(_data[0], _data[1], info);
		setPointer4KD(_data[12], _data[13], info);
		setPointer4KI(_data[14], _data[15], info);

		setPointer4KG(_data[16], _data[17], info);
		// A DCC unit's breath-rate (KN) pointer follows, where the read holds it.
		if (_data.length >= 20)
			setPointer4KN(_data[18], _data[19], info);
		// Byte 2 is also user 2's first pointer byte; here it is read alone as an unsigned value.
		setPointer4KD2070(_data[2]);

	}

	public LastMemFormat(byte[] _data1, byte[] _data2, EPromInfoBLE info) {
		Log.v(TAG, "LastMemFormat data1 " + Helper.getHexStr(_data1) + " data2 " + Helper.getHexStr(_data2));
		// Both blocks are needed; if either is null the object stays invalid, data stays null and
		// every count stays 0.
		if (_data1 != null && _data2 != null) {
			setValided(true);
		} else {
			setValided(false);
			return;
		}
		// skip the leading byte of each block and join the rest
		byte[] _data = new byte[(_data1.length + _data2.length + 20)];
		System.arraycopy(_data1, 1, _data, 0, _data1.length - 1);
		// Block two starts right after block one's useful bytes; the 22 bytes past both stay zero,
		// so offsets up to 19 exist even for short blocks.
		System.arraycopy(_data2, 1, _data, _data1.length - 1, _data2.length - 1);
		Log.i("robb", "buf:" + Helper.ConvertHexByteArrayToString(_data));
		setBuf(_data);
		int off = info.getCurUser();
		setPointer(_data[(off - 1) * 2], _data[off * 2 - 1], info);
		setData(_data);
		setOriginData(_data.clone());
		// Bytes 0–1 feed both the BBT fields and KP.
		set4BBT(_data[0], _data[1]);
		setPointer4KP(_data[0], _data[1], info);
		setPointer4KD(_data[12], _data[13], info);
		setPointer4KI(_data[14], _data[15], info);

		setPointer4KG(_data[16], _data[17], info);
		// KS goes through getMemoryCount, so it always uses both bytes whatever max memory is.
		setPointer4KS(getMemoryCount(_data[18], _data[19], info));
		setPointer4KD2070(_data[2]);

		pointer4KpUser = new int[6];
		pointer4KpUser[0] = getMemoryCount(_data[0], _data[1], info);
		pointer4KpUser[1] = getMemoryCount(_data[2], _data[3], info);
		pointer4KpUser[2] = getMemoryCount(_data[4], _data[5], info);
		pointer4KpUser[3] = getMemoryCount(_data[6], _data[7], info);
		pointer4KpUser[4] = getMemoryCount(_data[8], _data[9], info);
		pointer4KpUser[5] = getMemoryCount(_data[10], _data[11], info);

	}

	private void setPointer4KG(byte b, byte c, EPromInfoBLE info) {
		// With max memory 300, bytes 0x01, 0x2C give 300; with 200, only 0x2C counts, giving 44.
		// KG and KI ignore byte order and always treat b as high.
		pointer4KG = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
	}

	private void setPointer4KI(byte b, byte c, EPromInfoBLE info) {
		pointer4KI = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
	}

	private void setPointer4KD(byte b, byte c, EPromInfoBLE info) {
		if (info.isBigEndian()) {
			pointer4KD = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			// Little-endian swaps the roles: b=0x2C, c=0x01 gives 300 above the threshold, or 44
			// from b alone below it.
			pointer4KD = (info.getMax_memory() > 250) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}
		System.out.println(b + " " + c + " pointer4KD " + pointer4KD);
	}

	private void setPointer4KP(byte b, byte c, EPromInfoBLE info) {
		if (info.isBigEndian()) {
			pointer4KP = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			pointer4KP = (info.getMax_memory() > 250) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}

	}

	private void setPointer(byte b, byte c, EPromInfoBLE info) {
		if (info.isBigEndian()) {
			// The pointer uses 255 as its threshold, not 250, so at max memory 252 it reads one
			// byte while KP reads two.
			pointer = (info.getMax_memory() > 255) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			pointer = (info.getMax_memory() > 255) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}
		// On a KI-2880, a set top bit in c marks the memory as full, and the pointer becomes max
		// memory.
		if (ProductRef.deviceName.equals("KI-2880") && (c & 0x80) == 0x80) {
			pointer = info.getMax_memory();
		}
	}

	public void clearUserData(int user) {
		// Zeroes the user's pair in data only; user 1 clears bytes 0 and 1.
		data[(user - 1) * 2] = 0x00;
		data[(user - 1) * 2 + 1] = 0x00;
	}

	public byte[] getclearUserData(int user) {
		byte[] buff = new byte[4];
		// Pairs are grouped four bytes at a time: users 1–2 form group 0 and users 3–4 form group
		// 1. So user 3 returns bytes 4–7 with its own half zeroed.
		int pos = (user - 1) / 2;
		data[(user - 1) * 2] = 0;
		data[(user - 1) * 2 + 1] = 0;
		// Copies that group's four bytes into buff.
		System.arraycopy(data, pos * 4, buff, 0, 4);
		return buff;
	}

	public int getPointer() {
		return pointer;
	}

	public void setPointer(byte b, byte c, EPromInfo info) {
		if (info.isBigEndian()) {
			pointer = (info.getMax_memory() > 255) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			pointer = (info.getMax_memory() > 255) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}

		// For a KD BBT unit, a set top bit of c means full (max memory); otherwise the raw byte b
		// is kept instead of the combined value.
		if (ProductRef.curPID == PID.KD && KdRef.getProduct() == KdRef.PRODUCT.BBT) {
			if ((c & 0x80) == 0x80) {
				pointer = info.getMax_memory();

			} else {
				pointer = b;
			}
		}
		// These models always get pointer 1, overriding every branch above.
		switch (ProductRef.ndefName) {
		case "KD-2181":
		case "KD-1340":
		case "KD-1300":
		case "KD-1540":
		case "KD-1501":
			pointer = 1;
			break;
		}

		Log.i("robb", "point:" + pointer);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getOriginData() {
		return originData;
	}

	private void setOriginData(byte[] originData) {
		this.originData = originData;
	}

	public int getPointer4KP() {
		return pointer4KP;
	}

	public int getPointer4KpUser(int index) {
		return pointer4KpUser[index];
	}

	public void setPointer4KP(byte b, byte c, EPromInfo info) {
		if (info.isBigEndian()) {
			pointer4KP = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			pointer4KP = (info.getMax_memory() > 250) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}
	}

	public int getPointer4KD() {
		return pointer4KD;
	}

	public void setPointer4KD(byte b, byte c, EPromInfo info) {
		System.out.println(b + "  " + c);
		// Unlike the BLE overload, this one ignores byte order and treats b as the high byte.
		pointer4KD = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
	}

	public int getPointer4KI() {
		return pointer4KI;
	}

	public void setPointer4KI(byte b, byte c, EPromInfo info) {
		pointer4KI = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);

	}

	public int getPointer4KG() {
		return pointer4KG;
	}

	public void setPointer4KG(byte b, byte c, EPromInfo info) {
		pointer4KG = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
	}

	public int getPointer4KN() {
		return pointer4KN;
	}

	/** Decoded as the KP pointer: byte order by the info, one byte while max memory is 250 or less. */
	public void setPointer4KN(byte b, byte c, EPromInfo info) {
		if (info.isBigEndian()) {
			pointer4KN = (info.getMax_memory() > 250) ? ((0x00ff & b) * 256) + (0x00ff & c) : (0x00ff & c);
		} else {
			pointer4KN = (info.getMax_memory() > 250) ? ((0x00ff & c) * 256) + (0x00ff & b) : (0x00ff & b);
		}
	}

	public int getLastMemory4BBT() {
		return lastMemory4BBT;
	}

	public int getCurrent4BBT() {
		return current4BBT;
	}

	public void set4BBT(byte b, byte c) {
		// current4BBT parses the hex text of b back in base 16; lastMemory4BBT keeps only the top
		// bit of c, so it is 0 or 128.
		current4BBT = Integer.valueOf(Helper.ConvertHexByteToString(b), 16);
		lastMemory4BBT = 0x80 & c;

	}

	public boolean isValided() {
		return isValided;
	}

	public void setValided(boolean isValided) {
		this.isValided = isValided;
	}

	public int getPointer4KD2070() {
		return pointer4KD2070;
	}

	public void setPointer4KD2070(byte b) {
		// Masked to unsigned, so byte 0xF0 gives 240 rather than -16.
		pointer4KD2070 = b & 0xff;
	}

	private int getMemoryCount(byte b, byte c, EPromInfoBLE info) {
		// Always sixteen bits with no max-memory threshold: bytes 0x01, 0x02 give 258 big-endian
		// and 513 little-endian.
		return info.isBigEndian() ? ((0x00ff & b) << 8) + (0x00ff & c) : ((0x00ff & c) << 8) + (0x00ff & b);
	}

	public int getPointer4KS() {
		return pointer4KS;
	}

	public void setPointer4KS(int pointer4ks) {
		pointer4KS = pointer4ks;
	}

	public void setPointer(byte pointer2) {

	}

	public byte[] getBuf() {
		return buf;
	}

	public void setBuf(byte[] buf) {
		this.buf = buf;
	}

	public void setBuf(int index, byte b) {
		buf[index] = b;
	}
}
