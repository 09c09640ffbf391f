package evvavik.kw;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import evvavik.PID;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * State of the OUWATCH card/watch, which carries readings of other products. The user ticks the
 * products in use on the product selector page; the selection is stored as names followed by
 * commas, e.g. "KG,KP,".
 */
public class KwRef {

	/**
	 * Products an OUWATCH can stand for, in selector order. BBT and CBT are KD thermometers.
	 */
	public enum PRODUCT {
		KG, BBT, KB, KP, KI, CBT
	}

	private static final String SELECTED_PRODUCT = "kw_selected_product";

	private static Context mContext;
	private static String selectedProduct = "";

	/**
	 * Must run before the selection is read or written.
	 */
	public static void init(Context context) {
		mContext = context;
		selectedProduct = SharedPrefsUtil.getValue(context, SELECTED_PRODUCT, "");
	}

	public static String getSelectedProduct() {
		return selectedProduct;
	}

	public static void setSelectedProduct(String value) {
		selectedProduct = value;
		SharedPrefsUtil.putValue(mContext, SELECTED_PRODUCT, value);
	}

	/**
	 * The first selected product in PRODUCT order, or null when none is selected.
	 */
	public static PRODUCT getCurProduct() {
		List<String> names = Arrays.asList(selectedProduct.split(","));
		for (PRODUCT p : PRODUCT.values()) {
			if (names.contains(p.toString()))
				return p;
		}
		return null;
	}

	/**
	 * The PID whose pages show the current product, or null when none is selected.
	 */
	public static PID getCurPid() {
		PRODUCT product = getCurProduct();
		if (product == null)
			return null;
		switch (product) {
			case KG:
				return PID.KG;
			case KB:
				return PID.KB;
			case KP:
				return PID.KP;
			case KI:
				return PID.KI;
			default:
				return PID.KD;
		}
	}
}
