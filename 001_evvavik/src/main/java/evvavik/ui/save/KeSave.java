package evvavik.ui.save;

import android.app.ListActivity;

/**
 * Entry page for one KE temperature record; the rows are those of KiSave, with the KE keys of the
 * temperature dialog and the KE range (32.0 to 43.9 ℃, 89.6 to 111.0 ℉).
 */
public class KeSave extends KiSave {
	public KeSave(ListActivity c) {
		super(c);
	}

	@Override
	protected String keyC() {
		return "ke_save_temper";
	}

	@Override
	protected String keyF() {
		return "ke_save_temper_f";
	}

	@Override
	protected int[][] limits() {
		return new int[][]{{320, 439, 375}, {896, 1110, 995}};
	}
}
