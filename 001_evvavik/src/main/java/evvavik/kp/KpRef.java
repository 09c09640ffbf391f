package evvavik.kp;

import java.util.ArrayList;

/**
 * Shared state of the blood-pressure (KP) product: the memory-read progress per device user, the
 * last readings used for the pressure wrap check, and the last result sent to a server. All
 * fields are static and shared by every page, task and service.
 */
public class KpRef {

	/**
	 * 0 reads only the device's current user, 1 reads every user; set from the SELECT_USER wheel.
	 */
	public static int SelectMode = 0;

	/**
	 * Device user ids in read order, the current user first. be_read_user indexes it.
	 */
	public static int[] beReadID = new int[1];
	public static int be_read_user = 0;
	/**
	 * Number of users the device reports.
	 */
	public static int max_user = 0;

	/**
	 * Records of the user being read: maxDataSize is the total, bmpDataTatalData the number still
	 * to read, so maxDataSize - bmpDataTatalData is the index of the next record.
	 */
	public static int maxDataSize = 0;
	public static int bmpDataTatalData = 0;

	/**
	 * The last (at most three) cuff pressures of a measurement; START and VALIDATION commands
	 * start a new list.
	 */
	public static ArrayList<Double> receviveList = new ArrayList<>();

	/**
	 * Goes into slots 3 and 7 of the LINK command.
	 */
	public static int switchType = 0;

	/**
	 * The result put into the server upload; resultIPD is 1 for an irregular pulse.
	 */
	public static int resultSystonic = 0;
	public static int resultDiastonic = 0;
	public static int resultHeartrate = 0;
	public static int resultIPD = 0;
	public static String resultTimeZone = "";
}
