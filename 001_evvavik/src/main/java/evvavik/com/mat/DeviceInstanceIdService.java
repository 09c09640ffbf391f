/*
 * Copies each refreshed Firebase instance token into the shared static SharedPrefsUtil.fbToken.
 * The messaging service's server calls read it from there.
 */
package evvavik.com.mat;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import evvavik.ou21010518.SharedPrefsUtil;

public class DeviceInstanceIdService extends FirebaseInstanceIdService {

    private final String TAG = "Firebase";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        SharedPrefsUtil.fbToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "onTokenRefresh: ");
    }
}
