/*
 * Runs a live camera preview, feeds each preview frame to a zbar scanner, and accepts any Code 128
 * barcode whose text passes the ID checksum. The camera is opened in onResume and released in
 * onPause, while the scanner lives from onCreateView to onDestroyView. Frames and autofocus
 * results arrive through the two callback fields, and a handler re-arms autofocus a second after
 * each pass. A valid ID goes to the target fragment as an activity result, is shown by the
 * navigation fragment and is kept in the static rocId, after which the scanner leaves with a back
 * press.
 */
package norveto.main.main.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evvavik.dev.R;

import norveto.main.main.fragments.ActionFragment;
import norveto.main.main.fragments.NavFragment;
import norveto.main.main.fragments.OUFragment;
import norveto.main.main.ui.CameraPreview;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import evvavik.ou21010518.SharedPrefsUtil;

public class BarcodeScanFragment
        extends OUFragment {

    public static final String TAG = "BarcodeScanFragment";

    /**
     * Holds a code for each of the 26 uppercase letters. Every letter is present, so a string that
     * passes the pattern in checkRocId always finds its entry here.
     */
    private static HashMap<String, Integer> sRocEng = new HashMap<>();
    /**
     * Holds the last accepted ID; it is written only when sendRocId finds the navigation fragment.
     */
    public static String rocId;

    public static final String EXTRA_ROC_ID = "com.evvavik.barcode.scan.EXTRA_ROC_ID";

    private Camera mCamera;
    private CameraPreview mCameraPreview;
    private FrameLayout mFrameLayout;

    private ImageScanner mImageScanner;

    /**
     * Created in onCreate on the fragment's thread, so the autofocus re-arm also runs on that
     * thread.
     */
    private Handler mHandler;

    static {
        // The zbar native scanner depends on iconv, so iconv is loaded before any ImageScanner is
        // created; where there is none (the JVM's zbar stand-in needs none) the scanner goes on.
        try { System.loadLibrary("iconv"); } catch (UnsatisfiedLinkError e) { }
        // Letter codes used by the ROC ID checksum
        sRocEng.put("A", 10);
        sRocEng.put("B", 11);
        sRocEng.put("C", 12);
        sRocEng.put("D", 13);
        sRocEng.put("E", 14);
        sRocEng.put("F", 15);
        sRocEng.put("G", 16);
        sRocEng.put("H", 17);
        sRocEng.put("I", 34);
        sRocEng.put("J", 18);
        sRocEng.put("K", 19);
        sRocEng.put("L", 20);
        sRocEng.put("M", 21);
        sRocEng.put("N", 22);
        sRocEng.put("O", 35);
        sRocEng.put("P", 23);
        sRocEng.put("Q", 24);
        sRocEng.put("R", 25);
        sRocEng.put("S", 26);
        sRocEng.put("T", 27);
        sRocEng.put("U", 28);
        sRocEng.put("V", 29);
        sRocEng.put("W", 32);
        sRocEng.put("X", 30);
        sRocEng.put("Y", 31);
        sRocEng.put("Z", 33);
    }

    public static BarcodeScanFragment newInstance() {
        BarcodeScanFragment fragment = new BarcodeScanFragment();
        return fragment;
    }

    public BarcodeScanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Resets a shared flag on each view creation; sendRocId later clears
        // SharedPrefsUtil.DCCNFC as well.
        SharedPrefsUtil.isOrderFromDCC = false;
        lockScreenOrientation(getActivity());

        // Fills the action bar with three blank icons while scanning. A missing action fragment is
        // only logged.
        ActionFragment af =
                (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
        if (af != null) {
            af.initActionIcon();
            af.addActionIcon(R.drawable.button_empty, null, null);
            af.addActionIcon(R.drawable.button_empty, null, null);
            af.addActionIcon(R.drawable.button_empty, null, null);
        } else {
            Log.e(TAG, getString(R.string.error_action_fragment_not_found));
        }

        mImageScanner = new ImageScanner();
        // Symbol 0 applies the setting to all symbologies. A density of 3 makes zbar scan every
        // third row and column, so it scans fewer lines per frame.
        mImageScanner.setConfig(0, Config.X_DENSITY, 3);
        mImageScanner.setConfig(0, Config.Y_DENSITY, 3);

        // The frame layout is only a holder; openCamera and releaseCamera add and remove the
        // preview view as the camera comes and goes.
        mFrameLayout = new FrameLayout(getActivity());

        return mFrameLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseCamera();
        // The scanner is made in onCreateView, so it is freed here and not on every pause.
        mImageScanner.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Camera.open takes the first back-facing camera. Any exception, such as the camera already
     * being in use, is swallowed and null is returned.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void openCamera() {
        // Guarded so that an onResume without a matching onPause does not open the camera a second
        // time.
        if (mCamera == null) {
            mCamera = getCameraInstance();

            // When no camera can be had, the user is told and the fragment is left with a back
            // press.
            if (mCamera == null) {
                Toast.makeText(getActivity(), R.string.camera_cannot_use, Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }

            // Drops any preview left from an earlier open before a new one is attached to the new
            // camera.
            mFrameLayout.removeView(mCameraPreview);

            mCameraPreview = new CameraPreview(getActivity(), mCamera);
            mCameraPreview.setPreviewCallback(mPreviewCallback);
            mCameraPreview.setAutoFocusCallback(mAutoFocusCallback);

            mFrameLayout.addView(mCameraPreview);
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping so that no frame reaches the scanner
            // during release. mCamera is nulled so that the autofocus re-arm and openCamera both
            // see the camera as gone.
            mFrameLayout.removeView(mCameraPreview);
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters p = camera.getParameters();
            Camera.Size s = p.getPreviewSize();
            // Y800 makes zbar read the buffer as 8-bit grayscale, one byte per pixel over width
            // times height.
            Image b = new Image(s.width, s.height, "Y800");
            b.setData(data);

            int barcodeScanError = mImageScanner.scanImage(b);

            // Results are read only for a nonzero return. Each Code 128 symbol is logged with its
            // checksum result, and each one that passes is sent on.
            if (barcodeScanError != 0) {
                SymbolSet syms = mImageScanner.getResults();
                for (Symbol sym : syms) {
                    if (sym.getType() == Symbol.CODE128) {
                        Log.v(TAG, "RocId \"" + sym.getData() + "\"");
                        Log.v(TAG, "ROCCHECK " + checkRocId(sym.getData()));
                    }

                    if (sym.getType() == Symbol.CODE128
                            && checkRocId(sym.getData())) {
                        Log.v(TAG, "RocId " + sym.getData());
                        sendRocId(sym.getData());
                    }
                }
            }
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus pass, successful or not, schedules the next one a second later.
            // Once releaseCamera has nulled mCamera, the chain stops.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mCamera != null) {
                        mCamera.autoFocus(mAutoFocusCallback);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    };

    // Validates the check digit of an ROC ID: letter code plus weighted digits
    private boolean checkRocId(String rocId) {
        // Worked example for A123456789: A maps to 10, so n is 1 + 0*9 = 1. Digits 1 to 8,
        // weighted 8 down to 1, sum to 120, so s1 is 121 and x is (10 - 1) % 10 = 9. That matches
        // the last digit, so the ID passes. Any string other than one letter followed by nine
        // digits returns false.
        if (rocId.matches("^([A-Z])\\d{9}$")) {
            char[] chars = rocId.toCharArray();
            String ch = String.valueOf(chars[0]);
            int e = sRocEng.get(ch);

             Log.e(TAG, "1 " + e);
            // Adds the tens digit to nine times the units digit of the letter code; I (34) gives 3
            // + 36 = 39.
            int n = e / 10 + (e % 10) * 9;
             Log.e(TAG, "2 " + n);

            int x;
            int s1 = 0;
            // Positions 1 to 8 get weights 8 down to 1; position 9 is the check digit and is left
            // out of the sum.
            for (int i = 1; i < 9; i++) {
                s1 += ((chars[i] - '0') * (9 - i));
            }
             Log.e(TAG, "3 " + s1);
            s1 = s1 + n;
             Log.e(TAG, "4 " + s1);
            // The outer modulo turns a sum that ends in 0 into check digit 0 rather than 10.
            x = (10 - (s1 % 10)) % 10;
             Log.e(TAG, "5 " + x);

            if (x != (chars[9] - '0')) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void sendRocId(String rocId) {
        SharedPrefsUtil.DCCNFC = false;
        // The target receives the ID under EXTRA_ROC_ID, along with its target request code and
        // result code RESULT_CANCELED, through a direct call rather than through the activity.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent scanIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_ROC_ID, rocId);
            scanIntent.putExtras(bundle);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, scanIntent);
        }

        NavFragment nf = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
        if (nf != null) {
            nf.setUserName(rocId);
            BarcodeScanFragment.rocId = rocId;
        }

        // Leaves the scanner after every accepted ID, whether or not a target or navigation
        // fragment was found.
        getActivity().onBackPressed();
    }
}
