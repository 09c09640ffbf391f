/*
 * Collects OUDigital values in order and treats each one as a single hexadecimal digit: getValue
 * shifts four bits per element, toString prints each element with %x, and getBytes packs
 * consecutive pairs into bytes. Every push overload appends to the list and returns this, so calls
 * can be chained.
 */
package evvavik.pub;

import java.util.ArrayList;
import java.util.List;

public class OUDigitalList {
	private List<OUDigital> list = new ArrayList<OUDigital>();

	public OUDigitalList() {
	}

	public OUDigitalList push(OUDigital d) {
		this.list.add(d);
		return this;
	}

	public OUDigitalList push(List<OUDigital> list) {
		this.list.addAll(list);
		return this;
	}

	public OUDigitalList push(OUDigitalList list) {
		this.list.addAll(list.list);
		return this;
	}

	public OUDigitalList push(byte b) {
		list.addAll(OUDigital.valueOf(b));
		return this;
	}

	public OUDigitalList push(int i) {
		list.addAll(OUDigital.valueOf(i));
		return this;
	}

	public OUDigitalList push(byte[] data) {
		for (byte b : data) {
			list.addAll(OUDigital.valueOf(b));
		}
		return this;
	}

	/**
	 * Each character is parsed as a base-16 digit, so "a3" pushes two elements; a non-hex
	 * character throws NumberFormatException.
	 */
	public OUDigitalList push(String data) {
		for (int i = 0; i < data.length(); i++) {
			push(OUDigital.valueOf(Integer.valueOf(data.substring(i, i + 1), 16), 0));
		}
		return this;
	}

	/**
	 * begin is inclusive and end is exclusive; an index beyond the list throws.
	 */
	public OUDigitalList subList(int begin, int end) {
		OUDigitalList ret = new OUDigitalList();
		for (int i = begin; i < end; i++) {
			ret.push(this.list.get(i));
		}
		return ret;
	}

	public OUDigital indexOf(int index) {
		return list.get(index);
	}

	/**
	 * Byte i takes elements 2i and 2i+1, and any position past the end is passed as null; for
	 * example, three elements with size 2 give bytes from (0,1) and (2,null).
	 */
	public byte[] getBytes(int size) {
		byte[] ret = new byte[size];
		for (int i = 0; i < size; i++) {
			int index1 = i * 2;
			OUDigital h = index1 < list.size() ? list.get(index1) : null;
			OUDigital l = ++index1 < list.size() ? list.get(index1) : null;
			ret[i] = OUDigital.getByte(h, l);
		}
		return ret;
	}

	/**
	 * For example, elements with values 1, 2 and 3 give ((1<<4)+2)<<4)+3 = 0x123 = 291; past eight
	 * elements, the earliest ones are shifted out of the int.
	 */
	public int getValue() {
		int ret = 0;
		for (OUDigital d : list) {
			ret = ret << 4;
			ret += d.getValue();
		}
		return ret;
	}

	@Override
	public String toString() {
		String ret = "";
		for (OUDigital d : list) {
			ret += String.format("%x", d.getValue());
		}
		return ret;
	}
}
