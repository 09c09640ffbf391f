/*
 * Maps the device's current SIM state to a short text label, reading TelephonyManager on every
 * call.
 */
package evvavik.misc;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCardCheck {
    private TelephonyManager mTelephonyManager;
    Activity context;

    public SimCardCheck(Activity ctx) {
        this.context = ctx;
    }

    public String getStatus() {
        // Because the service is fetched on each call, each label reflects the state at that
        // moment.
        mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int iSimState;

        // States with no case below return this empty string.
        String strStatus = "";
        iSimState = mTelephonyManager.getSimState();
        // The switch compares against TelephonyManager constants and returns only the label text,
        // so callers that compare strings must use these exact spellings.
        switch (iSimState) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                strStatus = "unknow";
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                strStatus = "No Sim Care";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                strStatus = "PIN Lock";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                strStatus = "PUN Lock";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                strStatus = "NetworkPIN Locked";
                break;
            case TelephonyManager.SIM_STATE_READY:
                strStatus = "Ready";
                break;
            default:
                break;
        }
        return strStatus;
    }
}
