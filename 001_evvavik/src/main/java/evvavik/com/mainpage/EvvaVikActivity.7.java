package evvavik.com.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evvavik.dev.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.DialogSwitch;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.language.OtherLangItem;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface,
        KP_Interface {
    public static EvvaVikActivity activity;
    static SharedPreferences sharedPreferences;

    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private static Toast toast;
    private void setTimerTask() {
        // Sends what=1 to matSendTimeHandler every 1000, starting after 1000. TimerTask runs on
        // the Timer's thread, hence the handler hop. matTimer must be set before this is called.
        matTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                matSendTimeHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }
    public static boolean shoot(Activity act) {
        return savePic(takeScreenShot(act), "sdcard/EvvaVik.png");
    }
    private static void makeTextAndShow(Context context, String s, int duration) {
        // One shared Toast is reused, so a new message replaces the visible one instead of
        // queueing behind it.
        if (toast == null) {
            toast = Toast.makeText(context, s, duration);
        } else {
            toast.setText(s);
            toast.setDuration(duration);
        }
        toast.show();
    }
    public void readTime() {
        // Runs only when FIRST50 and FIND58 are both 1 and the product is DTT.
        if (SharedPrefsUtil.FIRST50 == 1 && KdRef.getProduct()== KdRef.PRODUCT.DTT&&SharedPrefsUtil.FIND58==1) {
            // Cleared before the loop, so this sync runs once per setting of FIRST50 and FIND58.
            SharedPrefsUtil.FIRST50 = 0;
            SharedPrefsUtil.FIND58 = 0;
            ProductRef.cmd_status = CMD_STATUS.SYNCHRONIZEDTIME;
            COMMAND command = COMMAND.SYNCHRONIZEDTIME;

            // Up to 20 sends. The wait grows by 100 per attempt (0, 100, ..., 1900, totalling
            // 19000). FIRST54 is checked before each send, so a nonzero value stops further
            // attempts.
            for (int a = 0; a < 20; a++) {
                delay(a * 100);
                if (SharedPrefsUtil.FIRST54 != 0)
                    break;
                try {
                    mAudioCmdTaskGrad = new AudioCmdTaskGrad(EvvaVikActivity.this, getResources(), (AudioManager) getSystemService(Context.AUDIO_SERVICE), command);
                    mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR);
                } catch (Exception e2) {
                    mAudioCmdTaskGrad.cancel(true);
                }

            }

                // Reset so the next sync starts its early-stop check from zero.
                SharedPrefsUtil.FIRST54 = 0;

            return;
        }
    }


    public void getSDPath(){

        // The presence of this file marks the language pack as downloaded.
        if (!new File("/sdcard/Android/data/com.evvavik.EvvaVik/files/raw/1").exists()){
            ProductRef.select_other_language = 1;

            ConnectivityManager manager = (ConnectivityManager)   getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String[] CONTRTY_URI = getResources().getStringArray(R.array.CONTRTY_URI);
                String[] CONTRTY_NAME = getResources().getStringArray(R.array.CONTRTY_NAME);
                int[] CONTRTY_ID = getResources().getIntArray(R.array.CONTRTY_ID);
                // Index 1 is used in all three arrays, so CONTRTY_NAME, CONTRTY_URI and CONTRTY_ID
                // must stay parallel.
                itemLanguage.setLanguage(CONTRTY_NAME[1]);
                itemLanguage.setUrl(CONTRTY_URI[1]);
                itemLanguage.setLangType(CONTRTY_ID[1]);
                errDialog(POP.DOWNLOAD_TW.ordinal());
            } else {
                if (null==networkInfo) {
                    DialogSwitch.info(this, POP.INTERNET_ERR.ordinal());
                    return;
                }
            }
        }else{
            System.out.println("已有下載華語");
        }
    }
    public void isPlayMusic(String typ) {
        Log.d(TAG, "isPlayMusic: " + typ);
        // Plays while the activity is in the foreground, and in the background only on the MEASURE
        // screen.
        if (!SharedPrefsUtil.isBackground || SharedPrefsUtil.isBackground && ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {

            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1500);
                SharedPrefsUtil.isMATAlarmPlaying = true;
                // Each call replaces the mediaPlayer field with a new player; the previous one is
                // not released here.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // UNPLUG always uses the bundled sound. Other types use the MAT_RINGTONE file path
                // when one is stored, else the bundled default.
                if (typ.equals("UNPLUG")) {
                    Log.d(TAG, "isPlayMusic: setDataResource");
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/2131492866"));
                } else if (!sharedPreferences.getString("MAT_RINGTONE", "").equals("")){
                    Uri uri = Uri.parse("file://" + sharedPreferences.getString("MAT_RINGTONE", ""));
                    mediaPlayer.setDataSource(context, uri);
                } else {
                    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/2131492865"));
                }
                // For AFH, AFM and AFT, DIALOG_MSG is set even when that alarm's flag is off;
                // sound starts only when the flag is on, otherwise the player stays unprepared.
                switch (typ) {
                    case "AFH":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFH_ON) {
                            // Restarts on completion so the alarm loops while both AFH_ON and
                            // isMATAlarmPlaying stay true; clearing either stops it after the
                            // current pass.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFH_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFM":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFM_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFM_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "AFT":
                        SharedPrefsUtil.DIALOG_MSG = R.drawable.not_found;
                        if (SharedPrefsUtil.AFT_ON) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.isMATAlarmPlaying) {
                                        mediaPlayer.start();
                                    } else {
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        mediaPlayer.stop();
                                    }
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                        break;
                    case "UNPLUG":
                            // UNPLUG loops on isMATAlarmPlaying alone. The listener acts on the
                            // mediaPlayer field, not on the player passed in.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    if (SharedPrefsUtil.isMATAlarmPlaying) {
                                        Log.d(TAG, "onCompletion: isPlaying -- start");
                                        EvvaVikActivity.this.mediaPlayer.start();
                                    } else {
                                        Log.d(TAG, "onCompletion: isNotPlaying -- stop");
                                        SharedPrefsUtil.isMATAlarmPlaying = false;
                                        EvvaVikActivity.this.mediaPlayer.stop();
                                    }
                                }
                            });
                            Log.d(TAG, "isPlayMusic: Start isPlaying = " + mediaPlayer.isPlaying());
                            // The loop exits only once isPlaying reports true; there is no attempt
                            // limit.
                            do {
                                Log.d(TAG, "isPlayMusic: Middle isPlaying = " + mediaPlayer.isPlaying());
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } while (!mediaPlayer.isPlaying());
                            Log.d(TAG, "isPlayMusic: Final isPlaying = " + mediaPlayer.isPlaying());
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Any failure setting the default ringtone is ignored, leaving the player's source unchanged.
     */
    private void Default() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer.setDataSource(context, notification);
        } catch (Exception e) {
        }
    }

    public MediaPlayer mediaPlayer = new MediaPlayer();
    public void sendNotifiMsg() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int i;
            for (i = 0; i < 5; i++) {
                // Up to five recipient slots, 0 to 4, keyed by slot and userId. Each stored slot
                // gets its own task.
                if (sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null) != null) {
                    new sendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(i));
                }
            }
        } else {
            // Offline: keep the alarm to send it later
            if (SharedPrefsUtil.UNNET<100) {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET] = dateFormat.format(date);
                // Later checks overwrite earlier ones, so precedence is AFT over AFM over LOWBAT
                // over BLE. With no flag set, the slot keeps its previous message.
                if (SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Bluetooth reconnecting failed";

                }
                if (SharedPrefsUtil.LOWBAT) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Low Battery";

                }
                if (SharedPrefsUtil.AFM_ON) {
                    SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Movement is too small.";

                }
                if (SharedPrefsUtil.AFT_ON) {
                    // High is checked first, so it wins when both AFT_H_ON and AFT_L_ON are set.
                    if (SharedPrefsUtil.AFT_H_ON) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too high.";

                    } else if (SharedPrefsUtil.AFT_L_ON) {
                        SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET] = "Temperature variation is too low.";

                    }
                }

                // UNNET is both the stored count and the next free index, so the entry just
                // written is at UNNET-1.
                SharedPrefsUtil.UNNET++;
                System.out.println("*****************  "+SharedPrefsUtil.MAT_DATE[SharedPrefsUtil.UNNET-1]+"   "+SharedPrefsUtil.MAT_MSG[SharedPrefsUtil.UNNET-1]);
            }
        }
    }
    public void Notify(){
        if(ProductRef.NOTIFY) {
            sendNotifiMsg();
            // Notifications go out whenever NOTIFY is set. The dialog and the REMUSIC resets are
            // skipped after a failed Bluetooth reconnect.
            if (!SharedPrefsUtil.BLE_RECONNECTING_FAILED) {
                // Removing first keeps a single pending matDialog when alarms arrive in quick
                // succession.
                handler_matd.removeCallbacks(matDialog);
                handler_matd.post(matDialog);
                SharedPrefsUtil.AFT_REMUSIC=false;
                SharedPrefsUtil.AFM_REMUSIC=false;
                SharedPrefsUtil.AFH_REMUSIC=false;
            }
        }
    }
    private Context context = this;
    private ImageView adImage;
    private Handler handler = new Handler();
    private Handler handler_matd = new Handler();

    public OtherLangItem itemLanguage = new OtherLangItem();

    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.MAT_ERR.ordinal());
        }
    };
    private Timer matTimer;

    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };
    Intent intent;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // No request codes are handled; every result is ignored.
        switch (requestCode) {
            default:
                break;
        }
    }
    private class sendMsg extends AsyncTask<String,Integer,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {

                String id = strings[0];
                System.out.println("============== 1 "+ sharedPreferences.getString("NOTIFI_ID" + id+ProductRef.userId, ""));
                ConnectServerN.sendMsg(sharedPreferences.getString("NOTIFI_ID" + id+ ProductRef.userId, ""), sharedPreferences.getString("NOTIFI_SECRET" + id+ ProductRef.userId, ""),false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
        }
    }

    public static class sendUnNetworkMsg extends AsyncTask<String,Integer,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String id =  strings[0];
            try {

                // Replays every buffered alarm to the one recipient slot given in strings[0].
                for (int i = 0; i < SharedPrefsUtil.UNNET; i++) {
                    System.out.println(id+"  =============   UP  UP "+SharedPrefsUtil.MAT_DATE[i]);
                    ConnectServerN.sendUnNetworkMsg(sharedPreferences.getString("NOTIFI_ID" + id+ ProductRef.userId, ""), sharedPreferences.getString("NOTIFI_SECRET" + id+ ProductRef.userId, ""), SharedPrefsUtil.MAT_MSG[i],SharedPrefsUtil.MAT_DATE[i]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when a send throws, so failed entries are not retried. MAT_MSG and
            // MAT_DATE must be reassigned before sendNotifiMsg stores another offline alarm.
            SharedPrefsUtil.MAT_MSG = null;
            SharedPrefsUtil.MAT_DATE = null;
            SharedPrefsUtil.UNNET = 0;
            return null;
        }

    }

    private class waitRecord extends AsyncTask<String, Integer, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... strings) {
            // The check's outcome is read from SharedPrefsUtil.T. The result runnable is posted
            // through handler, which was created with the activity, so it runs there, not on this
            // worker thread.
            ConnectServerN.ouChick(SharedPrefsUtil.ID, SharedPrefsUtil.secret);
            if (!SharedPrefsUtil.READY) {
                // Removing first keeps at most one pending result runnable. "YES" selects success;
                // any other value selects failure.
                handler.removeCallbacks(SharedPrefsUtil.T.equals("YES") ? success : failure);
                handler.postDelayed(SharedPrefsUtil.T.equals("YES") ? success : failure,100);
            }

            return null;
        }



        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
        }
    }

    private class DataBaseInit extends AsyncTask<String,Integer,Void>{
        @Override
        protected Void doInBackground(String... strings) {
            // The only work here is moving to the UI thread; initData and the view setup run in
            // onProgressUpdate.
            publishProgress(0);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

                EvvaVikActivity.this.initData();
                // Cases are SCREEN_TYPE ordinals
                int screen = SCREEN_TYPE.values()[ProductRef.screen_type].ordinal();
                // screen_type must be a valid SCREEN_TYPE ordinal; values()[...] throws otherwise.
                // Reordering SCREEN_TYPE changes which branch each screen takes, and unlisted
                // ordinals change no view.
                switch (screen) {
                    case 4:
                    case 7:
                    case 9:
                    case 10:
                    case 14:
                    case 15:
                    case 18:
                    case 21:
                    case 23:
                    case 42:
                    case 46:
                    case 48:
                        Log.d("rob", "new SparseBooleanArray");
                        // Selection state is reset only for this group of screens.
                        ProductRef.isSelected = new SparseBooleanArray();
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                    case 16:
                    case 17:
                    case 38:
                    case 39:
                    case 40:
                        setListView(0);
                        langList.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                    case 11:
                    case 25:
                    case 29:
                    case 30:
                    case 32:
                    case 35:
                    case 36:
                    case 37:
                        setListView(lebelH);
                        langList.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                    case 34:
                    case 44:
                    case 45:

                        PID.values()[ProductRef.select_type].ordinal();
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                    case 31:
                        System.out.println("setListView ");
                        if (isPortrait) {
                            // Portrait offsets the list by half of lebelH; landscape uses no
                            // offset.
                            setListView(lebelH / 2);
                        } else {
                            setListView(0);
                        }
                        langList.setVisibility(View.VISIBLE);
                        break;
                    case 22:
                        setListView(0);
                        langList.setVisibility(View.VISIBLE);
                        break;
                    case 26:
                        System.out.println("SCAN_QR_CODE");
                        // Shows the camera view instead of a list; langList visibility is left as
                        // it was.
                        setCameraView();
                        break;

                }



        }
    }

    public static class AdDialog extends Fragment{

        public static final String TAG = "EvvaVikActivity$AdDialog";
        private ImageView adImage;
        private int background;

        public static AdDialog newInstance() {
            AdDialog adDialog = new AdDialog();
            return adDialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ad_dialog_layout, container);
            adImage = (ImageView) view.findViewById(R.id.adImage);
            adImage.setOnClickListener(adLink);
            return view;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            RequestQueue queue = Volley.newRequestQueue(activity);
            // Volley treats max width and height of 0 as no scaling. RGB_565 uses 2 bytes per
            // pixel instead of 4.
            ImageRequest imageRequest = new ImageRequest(ProductRef.IMAGE_URL,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            adImage.setImageBitmap(bitmap);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On load failure the image is hidden rather than left blank.
                            adImage.setVisibility(View.INVISIBLE);
                        }
                    });
            queue.add(imageRequest);
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        protected View.OnClickListener adLink = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager manager = (ConnectivityManager) AdDialog.this.getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // Tapping the image opens ProductRef.LINK with ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductRef.LINK));
                startActivity(intent);
            }
        };
    }

}
