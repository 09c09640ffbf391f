/*
 * Runs as an Android service that listens for connectivity broadcasts from creation until
 * destruction. On connect it sets the shared SharedPrefsUtil.NETWORK flag and, when MAT_MSG[0] is
 * set, starts one EvvaVikActivity.sendUnNetworkMsg task per stored notification slot for the
 * current user. On disconnect it clears the flag, sets networkStatus to 0 and rebroadcasts that
 * under NETWORKSTATE. A static helper separately reports whether any network is CONNECTED.
 */
package evvavik;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.util.NotificationUtils;

public class NetworkConnectChangedReceiver extends Service {

    SharedPreferences sharedPreferences;
    /**
     * Static and shared by every instance; the shown code only ever assigns 0, which is sent as
     * the "networkStatus" extra on disconnect.
     */
    public static int networkStatus;
    /**
     * Receivers of the disconnect broadcast must filter on exactly this action string.
     */
    public static final String NETWORKSTATE = "com.text.android.network.state";
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reread on every broadcast from the "data" preferences file in mode 0, which is
            // MODE_PRIVATE.
            sharedPreferences = context.getSharedPreferences("data", 0);
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // getSystemService here is the enclosing Service's method, not the receiver's
                // context.
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    SharedPrefsUtil.NETWORK = true;
                    // Pending messages are resent only when the first MAT_MSG entry is non-null.
                    if(SharedPrefsUtil.MAT_MSG[0]!=null) {
                        // Slots 0 to 4 are checked; keys join the prefix, slot and
                        // ProductRef.userId, so slot 2 reads "NOTIFI_NAME2" followed by the user
                        // id. Empty slots are skipped, and each filled slot gets its own
                        // thread-pool task, so sends may run concurrently.
                        for (int i = 0; i < 5; i++) {
                            String MSG = sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null);
                            if (MSG != null) {
                                (new EvvaVikActivity.sendUnNetworkMsg()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                            }
                        }
                    }
                    System.out.println("網路已連線～");
                } else {
                    // Reached both when there is no active network (null) and when the active one
                    // is not connected.
                    SharedPrefsUtil.NETWORK = false;
                    networkStatus = 0;
                    System.out.println("沒網路～");
                    Intent intentnet = new Intent();
                    intentnet.putExtra("networkStatus", networkStatus);
                    // 設置intentnet的action
                    intentnet.setAction(NETWORKSTATE);
                    // 發送給BroadcastReceiver
                    sendBroadcast(intentnet);
                }
            }
        }
    };

    /**
     * The receiver registered here stays live until onDestroy unregisters it, so the two must stay
     * paired.
     */
    public void onCreate() {
        super.onCreate();
        NotificationUtils util = NotificationUtils.getInstance(this);
        util.createChannel2StartService(this);
        IntentFilter filter = new IntentFilter();
        // This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
        // compares against.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mReceiver, filter);
    }
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        stopForeground(true);
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true at the first network in state CONNECTED; a null array or no connected entry
     * gives false. It ignores SharedPrefsUtil.NETWORK.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        if (netinfo != null)
        {
            for (int i = 0; i < netinfo.length; i++)
            {
                if (netinfo[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
