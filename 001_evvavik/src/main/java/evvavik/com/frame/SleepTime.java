package evvavik.com.frame;

import evvavik.SCREEN_TYPE;

/**
 * Pause of the draw thread after each frame, per screen. Screens drawn on the canvas (measure
 * waves, results, the WHO chart, the BLE settings picture) are redrawn often; screens made of
 * views and lists only need the refresh pass that updates clock, user line and icons.
 */
public class SleepTime {

    public static int getDelay(int screenType) {
        if (screenType < 0 || screenType >= SCREEN_TYPE.values().length) {
            return 300;
        }
        switch (SCREEN_TYPE.values()[screenType]) {
            case PRODUCT:
                return 5;
            case MEASURE:
                return 30;
            case RESULT:
            case RESULT_AVG:
            case HISTORY_TO_RESULT:
            case TREND_WHO:
            case BLE_SETTING:
            case NOTIFICATIONS:
                return 100;
            default:
                return 300;
        }
    }
}
