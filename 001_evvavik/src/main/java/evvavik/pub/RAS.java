/*
 * Turns a string into six ints. Each character minus 64 is raised to e=7 and then to d=3, both
 * modulo 33. Encode then packs the results three characters to a slot.
 */
package evvavik.pub;

public class RAS {
	public static int[] getPw(String psw) {
		// RSA Key
		int[] encrypt = new int[psw.length()];
		int[] pubEncrypt = new int[psw.length()];
		int e = pick_e(20);
		int d = inv(e, 20) ;// get d by (d*e)%20 == 1
		int n = 33;
		for (int i = 0; i < psw.length(); i++) {
			encrypt[i] = encrypt((int) (psw.charAt(i) - 64), e, n);
		}
		for (int i = 0; i < psw.length(); i++) {
			pubEncrypt[i] = encrypt(encrypt[i], d, n);
		}
		return encode(pubEncrypt);
	}
	
	/**
	 * Slot k gets the sum of elements 3k and 3k+1, and every element 3k+2 is dropped. Input longer
	 * than 18 elements makes k reach 6 and throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] encode(int[] integers) {
		int[] encoded = new int[6];
		for (int i = 0; i < integers.length; i++) {
			switch (i % 3) {
			case 0:
				encoded[i / 3] = integers[i];
				break;
			case 1:
				encoded[i / 3] += integers[i];
				break;
			}
		}
		return encoded;
	}
	
	/**
	 * Counts i up from 0 until i*a mod n is 1, so inv(7, 20) returns 3. The loop never ends when a
	 * and n share a factor.
	 */
	private static int inv(int a, int n) {
		int i = 0;
		while (((i * a) % n) != 1)
			i++;
		return i;
	}
	private static int encrypt(int plainText, int e, int n) {
		// IEEEremainder can return a negative value, so negative results get n added.
		int result = (int) (Math.IEEEremainder(Math.pow(plainText, e), n) + 0.5);
		if(result<0)result = n + result;
		return result;
	}
	private static int pick_e(int n) {
		return 7;
	}
}
