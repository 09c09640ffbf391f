package evvavik.ke;

import com.evvavik.dev.R;

/**
 * State of the KE thermometer. SelectMode (stored under "ke_type") is a MODE ordinal; the mode
 * name is part of the result database name, and itemResid gives the mode icon in the same order.
 */
public class KeRef {

	public enum MODE {
		FOREHEAD,
		OBJECT
	}

	public static final int[] itemResid = {
			R.drawable.view_forhead,
			R.drawable.view_home,
	};

	public static int SelectMode = MODE.FOREHEAD.ordinal();
}
