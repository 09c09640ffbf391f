/*
 * Keeps a static set of five function-button image views and applies an image, id, visibility,
 * alpha and listeners to one of them by index. init must be called first to set the default
 * listeners and a fresh slot array; initBtn must then register each view before any setBtn call
 * reaches it.
 */
package evvavik.pub;

import android.view.View;
import android.widget.ImageView;

public class FuncBtnHandler {
    public static final int TYPE_HIDEEN = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DISABLE = 2;
    private static ImageView[] mFuncBtnIv = new ImageView[5];
    private static View.OnClickListener mDefaultOcl = null; 
    private static View.OnTouchListener mDefaultOtl = null;
    
    public static void init(View.OnClickListener defaultOcl, View.OnTouchListener defaultOtl) {
	// Discards any views registered earlier, so initBtn calls must follow every init.
	mFuncBtnIv = new ImageView[5];
	mDefaultOcl = defaultOcl;
	mDefaultOtl = defaultOtl;
    }
    
    public static void initBtn(int idx, ImageView v) {
	mFuncBtnIv[idx] = v;
    }
    
    public static ImageView getBtn(int idx) {
	return mFuncBtnIv[idx];
    }
    
    public static void setBtn(int idx, int resource_id) {
	setBtn(idx, resource_id, TYPE_NORMAL, null);
    }
    
    public static void setBtn(int idx, int resource_id, int type) {
	setBtn(idx, resource_id, type, null);
    }
    
    public static void setBtn(int idx, int resource_id, View.OnClickListener ocl) {
	setBtn(idx, resource_id, TYPE_NORMAL, ocl);
    }
    
    /**
     * A null listener falls back to the default given to init, and the image resource id also
     * becomes the view id. Hidden and disabled buttons lose both listeners, while an unrecognised
     * type changes only the image and id. idx must be 0 to 4 and already registered.
     */
    public static void setBtn(int idx, int resource_id, int type, View.OnClickListener ocl) {
	if (ocl == null) {
	    ocl = mDefaultOcl;
	}
	
	getBtn(idx).setImageResource(resource_id);
	getBtn(idx).setId(resource_id);
	switch (type) {
	case TYPE_HIDEEN:
	    getBtn(idx).setOnClickListener(null);
	    getBtn(idx).setOnTouchListener(null);
	    getBtn(idx).setVisibility(View.INVISIBLE);
	    getBtn(idx).setAlpha(1.0f);
	    break;
	case TYPE_DISABLE:
	    getBtn(idx).setOnClickListener(null);
	    getBtn(idx).setOnTouchListener(null);
	    getBtn(idx).setVisibility(View.VISIBLE);
	    getBtn(idx).setAlpha(0.4f);
	    break;
	case TYPE_NORMAL:
	    getBtn(idx).setOnClickListener(ocl);
	    getBtn(idx).setOnTouchListener(mDefaultOtl);
	    getBtn(idx).setVisibility(View.VISIBLE);
	    getBtn(idx).setAlpha(1.0f);
	    break;
	}
    }
}
