package evvavik.kb;

/**
 * A body-composition reading of the VScale, in the 16-byte layout of its sibling KfFormat:
 * after the header byte, big-endian pairs for weight, fat, water, bone and muscle, one byte of
 * visceral fat, then pairs for BMR and BMI; 0xFFFF (0xFF for visceral fat) means no value and
 * reads as 0.
 */
public class VscaleFormat {
	private int weight;
	private int fat;
	private int water;
	private int bone;
	private int muscle;
	private int visfat;
	private int bmr;
	private int bmi;

	public VscaleFormat(byte[] status) {
		int[] buf = new int[status.length];
		for (int i = 0; i < status.length; i++)
			buf[i] = status[i] & 0xff;
		weight = pair(buf, 1);
		fat = pair(buf, 3);
		water = pair(buf, 5);
		bone = pair(buf, 7);
		muscle = pair(buf, 9);
		visfat = buf[11] != 0xff ? buf[11] : 0;
		bmr = pair(buf, 12);
		bmi = pair(buf, 14);
	}

	private static int pair(int[] buf, int at) {
		int v = buf[at] * 256 + buf[at + 1];
		return v != 0xffff ? v : 0;
	}

	public int getWeight() {
		return weight;
	}

	public int getFat() {
		return fat;
	}

	public int getWater() {
		return water;
	}

	public int getBone() {
		return bone;
	}

	public int getMuscle() {
		return muscle;
	}

	public int getVisfat() {
		return visfat;
	}

	public int getBmr() {
		return bmr;
	}

	public int getBmi() {
		return bmi;
	}
}
