package evvavik.data.fromat;

import android.util.Log;

import evvavik.com.nfc.Helper;

/**
 * Decodes a body-composition record of at least 16 bytes, made of big-endian 16-bit pairs plus a
 * single byte for VISfat. A shorter array throws ArrayIndexOutOfBoundsException.
 */
public class KfFormat {
    private static final String TAG = "KfFormat";

	private int weight;
	private int fat;
	private int water;
	private int bone;
	private int muscle;
	private int visfat;
	private int bmr;
	private int bmi;

	/*
	 * status[0] 硬體Byte00 Header
	 * status[1] 硬體Byte01 weight 體重記錄（高位）
	 * status[2] 硬體Byte02 weight 體重記錄（低位）
	 * status[3] 硬體Byte03 fat 體脂肪記錄（高位）
	 * status[4] 硬體Byte04 fat 體脂肪記錄（低位）
	 * status[5] 硬體Byte05 water 體水分記錄（高位）
	 * status[6] 硬體Byte06 water 體水分記錄（低位）
	 * status[7] 硬體Byte07 bone 體骨骼記錄（高位）
	 * status[8] 硬體Byte08 bone 體骨骼記錄（低位）
	 * status[9] 硬體Byte09 muscle 體肌肉記錄（高位）
	 * status[10] 硬體Byte10 muscle 體肌肉記錄（低位）
	 * status[11] 硬體Byte11 VISfat 內臟脂肪記錄
	 * status[12] 硬體Byte12 BMR 基礎代謝記錄（高位）
	 * status[13] 硬體Byte13 BMR 基礎代謝記錄（低位）
	 * status[14] 硬體Byte14 BMI（高位）
	 * status[15] 硬體Byte15 BMI（低位）
	 * 0xffff (0xff for VISfat) means no value
	 */
	public KfFormat(byte[] status) {
		Log.i(TAG, "data "+Helper.getHexStr(status));
		
		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++) {
			buf[i] = status[i] & 0xff;
			System.out.println(i + " " + buf[i]);
		}

		// Each setter reads only its own bytes, so the call order does not matter.
		setBmi(buf);
		setBmr(buf);
		setBone(buf);
		setFat(buf);
		setMuscle(buf);
		setVisfat(buf);
		setWater(buf);
		setWeight(buf);
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int[] buf) {
		// Example: bytes 0x02, 0x9A give 2 * 256 + 154 = 666.
		this.weight = buf[1] * 256 + buf[2];
		// The no-value marker becomes 0, so a missing reading and a real zero look the same to
		// callers.
		this.weight = this.weight != 0xffff ? this.weight : 0;
	}

	public int getFat() {
		return fat;
	}

	public void setFat(int[] buf) {
		this.fat = buf[3] * 256 + buf[4];
		this.fat = this.fat != 0xffff ? this.fat : 0;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int[] buf) {

		this.water = buf[5] * 256 + buf[6];
		this.water = this.water != 0xffff ? this.water : 0;
	}

	public int getBone() {
		return bone;
	}

	public void setBone(int[] buf) {

		this.bone = buf[7] * 256 + buf[8];
		this.bone = this.bone != 0xffff ? this.bone : 0;
	}

	public int getMuscle() {
		return muscle;
	}

	public void setMuscle(int[] buf) {
		this.muscle = buf[9] * 256 + buf[10];
		this.muscle = this.muscle != 0xffff ? this.muscle : 0;
	}

	public int getVisfat() {
		return visfat;
	}

	public void setVisfat(int[] buf) {
		this.visfat = buf[11];
		this.visfat = this.visfat != 0xff ? this.visfat : 0;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int[] buf) {
		this.bmr = buf[12] * 256 + buf[13];
		this.bmr = this.bmr != 0xffff ? this.bmr : 0;
	}

	public int getBmi() {
		return bmi;
	}

	public void setBmi(int[] buf) {
		this.bmi = buf[14] * 256 + buf[15];
		this.bmi = this.bmi != 0xffff ? this.bmi : 0;
	}

	/**
	 * Sets the value directly, with no marker handling.
	 */
	public void setBmi(int bmi) {
		this.bmi = bmi;
	}
}
