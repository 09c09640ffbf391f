/*
 * Handles incoming Firebase data messages in two kinds. A message with a body is an alert or chat
 * text. It may vibrate and play a ringtone, show a dialog over the foreground activity, and post a
 * notification that opens MAT_MESSENGER. Its text and time are then stored in SharedPrefsUtil. A
 * message without a body is a connection request. Its id, secret and source fields go into
 * SharedPrefsUtil, and a delayed confirm dialog is scheduled. The dialog's OK or Cancel reports
 * the choice to the server on a background task, using the stored id, secret and fbToken.
 */
package evvavik.com.mat;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvavik.dev.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.util.NotificationUtils;

public class MATFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "Firebase";
    private final String KEY_BODY = "body";
    private final String KEY_FROM = "From";
    private final String KEY_TIME = "Time";
    private final String KEY_ID = "id";
    private final String KEY_SECRET = "secret";
    private final String KEY_SOURCE_MODEL = "sourceModel";
    private final String KEY_SOURCE_NAME = "sourceName";
    /**
     * Holds the string form of the last payload that had any data.
     */
    String data = "";
    /**
     * Assigned only in onMessageReceived. isPlayMusic and the OK listener read it, so they need a
     * message to have arrived first.
     */
    SharedPreferences sharedPreferences;
    Context context;
    /**
     * Bound to the looper of the thread that constructs the service. The posted runnables run
     * there.
     */
    Handler handler = new Handler();
    /**
     * Built once in the constructor so removeCallbacks can cancel a pending instance before it is
     * posted again.
     */
    private Runnable ready;
    private Runnable messageDialog;

    public MATFirebaseMessagingService() {
        this.context = this;
        ready = new Runnable() {
            @Override
            public void run() {
                // Reads the source name when the runnable runs, not when it is posted, so the
                // dialog shows the latest request's name.
                MyDialog.connectPhone(SharedPrefsUtil.messagerSourceName, MAT_MESSENGER.activity);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferences.getInt(KEY_ID, 0);
                        // Resets the stored id to 0 before reporting acceptance.
                        sharedPreferences.edit().putInt(KEY_ID, 0).apply();
                        new MessagerConnectClickOk().execute();
                        new SaveResult(context).MessagerUserDate(new Date(System.currentTimeMillis()));
                        MyDialog.cancel(getMessengerActivity());
                    }
                });

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MessagerConnectClickCancel().execute();
                        MyDialog.cancel(getMessengerActivity());
                    }
                });
            }
        };

        messageDialog = new Runnable() {
            @Override
            public void run() {
                // Redraws the conversation only while the app is foreground inside MAT_MESSENGER,
                // then closes any open dialog.
                if (!SharedPrefsUtil.isBackground && SharedPrefsUtil.isInMessenger) {
                    MAT_MESSENGER.drawBody();
                    MyDialog.cancel(getMessengerActivity());
                }
            }
        };
    }

    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Mode 0 opens the "data" preferences privately.
        sharedPreferences = this.getSharedPreferences("data", 0);
        String msgStr = remoteMessage.getData().get(KEY_BODY);
        String msgFrom = remoteMessage.getData().get(KEY_FROM);
        if (msgStr != null) {

            // The dialog text prefixes the sender. The stored and notified text further down is
            // the body alone.
            final String msg = msgFrom + "\n" + msgStr;

            int resId = R.drawable.not_found;
            // Matches the body text exactly. The three sensor alerts vibrate and play the ringtone
            // and keep the not_found icon. Low battery and reconnect failure only swap the icon.
            // Any other text clears the icon to 0.
            switch (msgStr) {
                case "Movement is too small.":
                    Log.d(TAG, "PLAY AFM");
                    isPlayMusic("AFM");
                    break;

                case "Temperature variation is too high.":
                case "Temperature variation is too low.":
                    Log.d(TAG, "PLAY AFT");
                    isPlayMusic("AFT");
                    break;

                case "You should renew the diaper.":
                    Log.d(TAG, "PLAY AFH");
                    isPlayMusic("AFH");
                    break;

                case "Low Battery":
                    resId = R.drawable.low_battery;
                    break;

                case "Bluetooth reconnecting failed":
                    resId = R.drawable.dialog_link_fail;
                    break;

                default:
                    resId = 0;
                    break;
            }

            // Dialogs appear only while the app is in the foreground. The messenger screen is
            // chosen over the main activity when the user is in it.
            if (!SharedPrefsUtil.isBackground && context != null) {
                Activity activity;
                if(SharedPrefsUtil.isInMessenger){
                    activity = MAT_MESSENGER.activity;
                }else{
                    activity = EvvaVikActivity.activity;
                }

                final int resIdFinal = resId;
                // onMessageReceived runs off the main thread, so the dialog is handed to the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyDialog.showErrMsgMATAlertForMessenger(activity, resIdFinal, msg);
                    }
                });
            }
        }
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released at once, so it only
        // wakes the device and holds nothing.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"app:tagformomisure");
        wl.acquire();
        wl.release();
        String msg = remoteMessage.getData().get(KEY_BODY);
        if (msg != null) {
            Intent notificationIntent = new Intent(context, MAT_MESSENGER.class );
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MAT_MESSENGER.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent, updated in place.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils.getInstance(context).sendMomiSureFCMNotification(msg, pendingIntent);
        }

        // Caps the notification counter by wrapping it to 0 once it reaches 100.
        if(SharedPrefsUtil.notifyId >= 100) {
            SharedPrefsUtil.notifyId = 0;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload keys: " + remoteMessage.getData().keySet());

            // A payload without a body is treated as a connection request.
            if ( msg == null) {
                SharedPrefsUtil.messagerDeviceId = remoteMessage.getData().get(KEY_ID);
                SharedPrefsUtil.messagerFirebaseId = SharedPrefsUtil.messagerDeviceId;
                SharedPrefsUtil.messagerSecret = remoteMessage.getData().get(KEY_SECRET);
                SharedPrefsUtil.messagerSourceModel = remoteMessage.getData().get(KEY_SOURCE_MODEL);
                SharedPrefsUtil.messagerSourceName = remoteMessage.getData().get(KEY_SOURCE_NAME);

                handler.removeCallbacks(ready);
                // Debounces requests. Two requests 500 ms apart cancel the first post, so one
                // dialog opens 1 s after the second.
                handler.postDelayed(ready, 1000);

            } else if (msg != null) {
                // The sender's Time value must match this pattern. Otherwise parse throws and the
                // date is not saved.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SharedPrefsUtil.messagerMsg = msg;
                SharedPrefsUtil.messagerFirebaseId = msgFrom;
                SharedPrefsUtil.messagerTime = remoteMessage.getData().get(KEY_TIME);

                try {
                    if (!SharedPrefsUtil.isBackground && SharedPrefsUtil.isInMessenger) {
                        handler.removeCallbacks(messageDialog);
                        handler.post(messageDialog);
                    }

                    if (SharedPrefsUtil.messagerTime != null) {
                        Date date = sdf.parse(SharedPrefsUtil.messagerTime);
                        SaveResult sr = new SaveResult(this);
                        sr.messagerWithDate(date);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            data = remoteMessage.getData().toString();
        }
    }
    // [END receive_message]

    public void isPlayMusic(String musicConent) {
        // A fresh player per alert. stop and reset on it only make sure it is idle before
        // setDataSource.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            final Vibrator vibrator = (Vibrator)this.getSystemService(this.VIBRATOR_SERVICE);
            vibrator.vibrate(1500);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // When MAT_RINGTONE holds a path, it is played as a local file. Otherwise the bundled
            // mat_ringtone resource is used.
            if(!sharedPreferences.getString("MAT_RINGTONE", "").equals("")){
                mediaPlayer.setDataSource(this.context,
                        Uri.parse("file://"+sharedPreferences.getString("MAT_RINGTONE", "")));
            } else {
                mediaPlayer.setDataSource(this.context,
                        Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mat_ringtone));
            }
            // The player releases itself when playback ends. The IOException path below releases
            // it when setup fails.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    mediaplayer.stop();
                    mediaplayer.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }

    /**
     * Falls back to ProductRef.cur_activity whenever the messenger screen has no activity set.
     */
    public static Activity getMessengerActivity(){
        if(MAT_MESSENGER.activity!=null)
            return MAT_MESSENGER.activity;
        else
            return ProductRef.cur_activity;
    }

    /**
     * Sends the rejection off the UI thread. Failures are only printed, and the result is always
     * null.
     */
    private class MessagerConnectClickCancel extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                ConnectServerN.clickCancel(SharedPrefsUtil.messagerDeviceId, SharedPrefsUtil.fbToken, SharedPrefsUtil.messagerSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bmp) {
            super.onPostExecute(bmp);
        }
    }

    /**
     * Sends the acceptance off the UI thread with the same device id, token and secret. Errors are
     * printed and otherwise ignored.
     */
    private class MessagerConnectClickOk extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                ConnectServerN.clickOk(SharedPrefsUtil.messagerDeviceId, SharedPrefsUtil.fbToken, SharedPrefsUtil.messagerSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bmp) {
            super.onPostExecute(bmp);
        }
    }
}
