/*
 * Keeps the last system brightness read in a static field that every instance shares. It sets
 * brightness for one window only, leaving the system setting unchanged.
 */
package evvavik;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads the system screen brightness (0-255) into {@link #brightness} and applies a level to an
 * activity's window.
 */
public class Brightness {

    public static int brightness = 255;

    private final Activity activity;

    public Brightness(Activity activity) {
        this.activity = activity;
    }

    public int getScreenBrightness() {
        try {
            brightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // If the setting is missing, the previous value is returned, which is 255 at first.
            e.printStackTrace();
        }
        return brightness;
    }

    public void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a 0 to 1 fraction, so 128 gives about 0.502.
        lp.screenBrightness = value / 255.0f;
        activity.getWindow().setAttributes(lp);
    }
}
