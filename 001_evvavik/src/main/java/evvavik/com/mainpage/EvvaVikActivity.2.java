package evvavik.com.mainpage;
import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.evvavik.dev.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.COMMAND;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.usb.UsbRef;
import evvavik.hospital.HospitalRef;
import evvavik.kb.KbRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.WaveMoveTask;
import evvavik.kw.KwRef;
import evvavik.misc.SaveFile;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.KbFilterHistory;
import evvavik.ui.history.KdFilterHistory;
import evvavik.ui.history.KeFilterHistory;
import evvavik.ui.history.KgFilterHistory;
import evvavik.ui.history.KiFiltetHistory;
import evvavik.ui.history.KlHistory;
import evvavik.ui.history.KpFilterHistory;
import evvavik.ui.history.KwFilterHistory;
import evvavik.ui.language.OtherLangItem;

public class EvvaVikActivity extends UiListFrame implements
        SubFunctionBar, MainFunctionBar, ViewFunction,
        NFC_Interface, KP_Interface {

    public static EvvaVikActivity activity;
    private static AudioCmdTaskGrad mAudioCmdTaskGrad;
    private static long onDestroyAt;
    private static long onStartAt;
    static SharedPreferences sharedPreferences;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private Timer matTimer;
    private boolean selectAllValue;

    int close = 0;
    int memorycount = 0;
    private Context context = this;
    private Handler handler2 = new Handler();
    private DeletePage deletePage = null;
    private HistoryPage historyPage = null;
    /**
     * Slot 3 is null, so a lookup at that index returns no history page.
     */
    private final HistoryPage[] Page_Filter_history = new HistoryPage[]{
            new KpFilterHistory(this), new KdFilterHistory(this), new KgFilterHistory(this),
            null, new KiFiltetHistory(this), new KeFilterHistory(this), new KlHistory(this),
            new KbFilterHistory(this), new KwFilterHistory(this)};
    private final int[] bmi_history_icon = new int[]{
            R.drawable.view_weight, R.drawable.view_bmi, R.drawable.view_fat,
            R.drawable.view_visfat, R.drawable.view_bone, R.drawable.view_water,
            R.drawable.view_muscle, R.drawable.view_bmr};
    private int background_id = 0;


    Boolean readMemStatus = false;

    public OtherLangItem itemLanguage = new OtherLangItem();

    // Select or clear every row of the result list at once
    CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Acting only when the value really changes keeps a repeated event with the same state
            // from rebuilding the list.
            if (button.getId() == R.id.checkBoxAll && isChecked != selectAllValue) {
                selectAllValue = isChecked;
                for (int index = 0; index < ProductRef.resultDataAdpter.getCount(); index++) {
                    ProductRef.isSelected.put(index, isChecked);
                }
                // Setting the adapter again redraws every row with its new selection state.
                setListAdapter(ProductRef.resultDataAdpter);
            }
        }
    };

    private Runnable success = new Runnable() {
        @Override
        public void run() {
            // Keys join pos and userId, so each pairing is stored per position and per user.
            sharedPreferences.edit()
                    .putString("NOTIFI_ID" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.ID)
                    .putString("NOTIFI_SECRET" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.secret)
                    .putString("NOTIFI_NAME" + ProductRef.pos + ProductRef.userId, SharedPrefsUtil.sourceName).apply();
            // Clearing the ID after saving keeps it from being written again by a later success
            // without a new pairing.
            SharedPrefsUtil.ID = "";
            MyDialog.getResultSuccessfully("Pairing\nSuccessful!");
        }
    };

    private Runnable failure = new Runnable() {
        @Override
        public void run() {
            MyDialog.getResultSuccessfully("Pairing\nFailed!");
        }
    };

    private Runnable waitReaback = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.PROGRESS_BAR2.ordinal());
            // Removing first leaves at most one pending copy, then polling starts after one
            // second.
            handler2.removeCallbacks(waitReaback);
            handler2.postDelayed(failNumber, 1000L);
        }
    };

    // Polls every second until the server reports an unknown number
    private Runnable failNumber = new Runnable() {
        @Override
        public void run() {
            if (SharedPrefsUtil.status404) {
                // The flag is cleared so the next poll cycle does not report the same response
                // twice.
                SharedPrefsUtil.status404 = false;
                MyDialog.setProgressPercent("fail number!");
            } else {
                // Removing before reposting keeps exactly one poll pending.
                handler2.removeCallbacks(failNumber);
                handler2.postDelayed(failNumber, 1000L);
            }
        }
    };

    // Shows memory read progress and re-requests records that were lost during transfer
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            if (SharedPrefsUtil.READDTT <= SharedPrefsUtil.ALLMEMORY && close == 0) {
                MyDialog.setProgressPercent("Read..." + SharedPrefsUtil.READDTT + "/" + SharedPrefsUtil.ALLMEMORY);
                // Reschedules itself every 100 ms while the read is in range and close is 0.
                handler2.postDelayed(this, 100L);
                for (int index = 0; index < 9; index++) {
                    if (SharedPrefsUtil.LOSTMEMORY[index] != 0) {
                        SharedPrefsUtil.READBACKLOST = 1;
                        for (int attempt = 0; attempt < 2; attempt++) {
                            SharedPrefsUtil.WAIT50 = 1;
                            long deadline = System.currentTimeMillis() + 2000L;
                            // Wait up to 2 seconds for the previous response
                            while (SharedPrefsUtil.FIRST50 == 0 && System.currentTimeMillis() <= deadline) {}
                            // Cleared after the wait so the second attempt waits for a fresh
                            // response instead of seeing the old one.
                            SharedPrefsUtil.FIRST50 = 0;
                            COMMAND command = COMMAND.ReadspecificMemory;
                            // Slots 0 to 8 hold lost record numbers; slot 9 carries the record for
                            // the current ReadspecificMemory command, so it must be set before the
                            // task is created.
                            SharedPrefsUtil.LOSTMEMORY[9] = SharedPrefsUtil.LOSTMEMORY[index];
                            mAudioCmdTaskGrad = new AudioCmdTaskGrad(context, getResources(),
                                    (AudioManager) getSystemService(Context.AUDIO_SERVICE), command);
                            mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);
                            memorycount++;
                        }
                        // Clearing the slot stops the same record from being requested again on
                        // the next 100 ms pass.
                        SharedPrefsUtil.LOSTMEMORY[index] = 0;
                        // Each lost record is requested twice, so memorycount grows by 2 per
                        // record and is halved here. Example: ALLMEMORY 50, READDTT 48, one lost
                        // record gives 48 + 2/2 = 49 and reading goes on; two lost records give 48
                        // + 4/2 = 50 and the read is closed.
                        if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount / 2) {
                            SharedPrefsUtil.RESAVE = 1;
                            // The error toast appears only when the count is not exact; close is
                            // set either way and ends the progress loop.
                            if (SharedPrefsUtil.READDTT != SharedPrefsUtil.ALLMEMORY) {
                                makeTextAndShow(EvvaVikActivity.this, "Read-Memory Error occurred!!", 2000);
                            }
                            close = 1;
                        }
                    }
                }
            }
            // This check adds memorycount without halving, so it can pass before the check above.
            // Example: ALLMEMORY 50, READDTT 48, memorycount 2 gives 50 and schedules the finish.
            // It is evaluated on every pass, in or out of the loop.
            if (SharedPrefsUtil.ALLMEMORY <= SharedPrefsUtil.READDTT + memorycount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProductRef.isTransfer = false;
                        ProductRef.screen_type = SCREEN_TYPE.HISTORY3.ordinal();
                        MyDialog.cancel();
                        // Resetting the counters after the finish delay makes the next memory read
                        // start from zero.
                        SharedPrefsUtil.READDTT = 0;
                        memorycount = 0;
                    }
                }, 2000L);
            }
        }
    };

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The count stops at 22: it increments only while the value is 21 or less.
            if (SharedPrefsUtil.AFT_TIME <= 21) {
                SharedPrefsUtil.AFT_TIME++;
            }
        }
    };

    private TimerTask fiveMin = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVEMIN = true;
        }
    };

    private TimerTask fivtySec = new TimerTask() {
        @Override
        public void run() {
            SharedPrefsUtil.FIVTYSEC = true;
        }
    };

    private TimerTask threeSec = new TimerTask() {
        @Override
        public void run() {
            // THREESEC is raised only while movement is abnormal; this task never lowers it.
            if (SharedPrefsUtil.isMoveAbnormal) {
                SharedPrefsUtil.THREESEC = true;
            }
        }
    };

    private Runnable matDialog = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.MAT_ERR.ordinal());
        }
    };

    private Runnable matDialogLowbat = new Runnable() {
        @Override
        public void run() {
            errDialog(POP.BAT_ERR.ordinal());
        }
    };

    public View.OnClickListener KdRfcHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((ImageView) view).setImageResource(KdRef.getKdRfcTypeDrawableRes(true));
            // On the delete screen the delete page reloads; every other screen reloads the history
            // page.
            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                case DELETE:
                    deletePage.initData();
                    break;
                default:
                    historyPage.initData();
                    break;
            }
            // Animal mode shows moisture level; all other modes show the record with °C when Scale
            // is true and °F otherwise.
            if (ProductRef.KdRfcType == KdRef.MODE.ANIMMAL.ordinal()) {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Moisture");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit)).setText("Level");
            } else {
                ((TextView) listTitleView.findViewById(R.id.textViewSys)).setText("Record");
                ((TextView) listTitleView.findViewById(R.id.textViewUnit))
                        .setText(String.format("( %s )", ProductRef.Scale ? "\u2103" : "\u2109"));
            }
        }
    };

    // Counts the mat usage time as hours, minutes and seconds
    private Handler matSendTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                ProductRef.matUseTimeSec++;
                // Rolls 60 seconds into a minute and 60 minutes into an hour; 0:59:59 plus one
                // tick becomes 1:00:00. Hours have no upper limit. Messages other than 1 are
                // ignored.
                if (ProductRef.matUseTimeSec > 59) {
                    ProductRef.matUseTimeSec = 0;
                    ProductRef.matUseTimeMin++;
                }
                if (ProductRef.matUseTimeMin > 59) {
                    ProductRef.matUseTimeMin = 0;
                    ProductRef.matUseTimeHr++;
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        activity = this;
        List<String> permissionList = new ArrayList<>();
        matTimer = new Timer();
        setTimerTask();
        String[] permissions = {
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,

                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, //檢查網路狀態
                Manifest.permission.NFC,

                Manifest.permission.ACCESS_WIFI_STATE,   //取WIFI資訊
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(p);
            }
        }

        // Only missing permissions are requested, under code 300. The request is asynchronous, so
        // onCreate carries on before the user answers.
        if (permissionList.size() != 0) {
            String[] need_permission = new String[permissionList.size()];
            for (int index = 0; index < permissionList.size(); index++) {
                need_permission[index] = permissionList.get(index);
            }
            ActivityCompat.requestPermissions(this, need_permission, 300);
        }

            UsbRef.initial(this);

        SharedPrefsUtil.device = Build.DEVICE;
        SharedPrefsUtil.model = Build.MODEL;


        networkConnectChangedIntent=new Intent(context,NetworkConnectChangedReceiver.class);
        // From API 26 a started service must be launched as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(networkConnectChangedIntent);
        } else {
            startService(networkConnectChangedIntent);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            super.onCreate(savedInstanceState);
            Log.d(TAG, "onCreate");

            sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
            int display = sharedPreferences.getInt("display", 0);
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // getSDPath runs only for a Chinese locale while "display" is 0, which is also its
            // default when absent.
            if (language.equals("zh") && display == 0) {
                getSDPath();
            }
            SharedPrefsUtil.languageOther = SharedPrefsUtil.getValue(context, "other_language_name5", "Others");
            chickLang();
            DataDevice.PROPERTY_ID = getString(R.string.ga_trackingId);
            String phoneName = Build.MODEL;
            //只取出開頭所有與SMG相符的樣式
            if ((phoneName.charAt(0) == 'S' && phoneName.charAt(1) == 'M' && phoneName.charAt(3) == 'G')) {
                if ((phoneName.charAt(4) == '9' && phoneName.charAt(5) == '5')) {
                    SharedPrefsUtil.SMN = 1;
                }
                SharedPrefsUtil.PHONENAME = "SMG";
            } else if ((phoneName.charAt(0) == 'S' && phoneName.charAt(1) == 'M' && phoneName.charAt(3) == 'N' && phoneName.charAt(4) == '9' && phoneName.charAt(5) == '0')) {
                SharedPrefsUtil.SMN = 1;
                SharedPrefsUtil.Threshold = 600;
            } else if(phoneName.charAt(0) == 'G' && phoneName.charAt(1) == 'T' && phoneName.charAt(3) == 'I'){
                SharedPrefsUtil.Threshold = 600;
            }else {
                SharedPrefsUtil.PHONENAME = phoneName;
            }
            // Only exact model names reach these cases through the last branch above. Example:
            // "SM-N910U" has '1' at position 5, misses the N90 test, becomes PHONENAME and matches
            // here; the SMG family is stored as "SMG" and matches none.
            switch (SharedPrefsUtil.PHONENAME) {
                case "SM-N910U":
                case "SM-N930F":
                case "SM-N930FD":
                case "SM-N5100":
                    SharedPrefsUtil.SMN = 1;
                    SharedPrefsUtil.Threshold = 600;
                    break;
                case "SM-N9208":
                    SharedPrefsUtil.MEMORYRANGE3 = 3;
                    break;
            }
            WaveMoveTask.waveLoop = false;
            ProductRef.isLiteVersion = SharedPrefsUtil.getValue(this, "Basic", true);
            ProductRef.KGUNIT = SharedPrefsUtil.getValue(getApplicationContext(), "kgunit", true);
            Evvavik.InitScreenIcon(this);

            // 啟動BLE Service
            if (ProductRef.BLEsupport) {
                bleServiceIntent = new Intent(this, MyServiceWithBle.class);
            } else {
                bleServiceIntent = new Intent(this, MyService.class);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(bleServiceIntent);
            } else {
                startService(bleServiceIntent);
            }
            // 初始化Ref
            SaveFile sf = new SaveFile(this);
            ProductRef.rawFileDir = sf.toRaw();

            // Voice status is stored per user, defaulting to on.
            ProductRef.voiceStatus = SharedPrefsUtil.getValue(getApplicationContext(), "voice_status" + ProductRef.userId, true);
            ProductRef.cur_activity = this;

            ConnectServer.init(getBaseContext());
            KwRef.init(getApplicationContext());
            KdRef.init(getApplicationContext());
            KbRef.init(getApplicationContext());
            HospitalRef.init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        matTimer.cancel();
        // The delayed shutdown runs only on API 26 and above; on older versions only the timer is
        // cancelled.
        if (Build.VERSION.SDK_INT >= 26) {
            onDestroyAt = System.currentTimeMillis();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The process is stopped only if no newer start stamp exists; a start 1000 ms
                    // after the destroy gives a difference of 1000 and skips the exit, while an
                    // onStartAt of 0 always exits.
                    if ((onStartAt - onDestroyAt) < 0) {
                        APP.RestoreStreamVolume(activity);
                        // 關閉BLE Service
                        if (ProductRef.BLEsupport) {
                            // The same BLE check as in onCreate picks the service class, so
                            // stopService names the class that was started.
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyServiceWithBle.class);
                        } else {
                            SurfaceDrawActivity.bleServiceIntent = new Intent(activity, MyService.class);
                        }
                        stopService(SurfaceDrawActivity.bleServiceIntent);
                        stopService(SurfaceDrawActivity.networkConnectChangedIntent);
                        System.exit(0);
                    }
                    // Both stamps are reset so the next destroy compares against fresh values.
                    onStartAt = 0;
                    onDestroyAt = 0;
                }
            }, 3000);

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        PackageManager pm = getPackageManager();

        LocationManager service;
        service = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (service != null) {
            if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                errDialog(POP.TURN_ON_DEVICE_LOCATION.ordinal());
            }
        }

        if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            ProductRef.deviceWithNFC = true;
            mAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mAdapter != null && mAdapter.isEnabled()) {
                // SINGLE_TOP makes a new tag come back to this instance through onNewIntent.
                mPendingIntent = PendingIntent.getActivity(
                        this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                mFilters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
                };
                // Setup a tech list for IsoDep and NfcV cards
                mTechLists = new String[][]{
                        new String[]{IsoDep.class.getName()},
                        new String[]{NfcV.class.getName()}
                };
                try {
                    // Any exception from resolveIntent is ignored so resume still enables
                    // foreground dispatch.
                    resolveIntent(getIntent());
                } catch (Exception ex) {
                }
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            } else {
                System.out.println("Trur on NFC");
                // The flag is cleared here, so the prompt appears at most once while it stays
                // false.
                if (ProductRef.check_turn_on_nfc) {
                    ProductRef.check_turn_on_nfc = false;
                    errDialog(POP.TURN_ON_NFC.ordinal());
                }
            }
        }
        // DCC measure mode is recomputed on every resume from the intent action.
        HospitalRef.setDccMeasureMode(getIntent() != null
                && getIntent().getAction() != null
                && getIntent().getAction().equals("com.evvavik.dcc.MEASURE"));
        if (HospitalRef.isDccMeasureMode()) {
            // DCC measure mode needs BLE; without it the activity closes and nothing else in
            // resume runs.
            if (!ProductRef.BLEsupport) {
                finish();
                return;
            }

            if (!((BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
                //請求開啟 Bluetooth
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 identifies the enable-Bluetooth result.
                this.startActivityForResult(intent, 1);
                ProductRef.bleTEST = true;
            }

            // Forces the hospital result screen unless hospital is already selected away from the
            // product screen.
            if (ProductRef.select_type != PID.HOSPITAL.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.PRODUCT.ordinal()) {
                ProductRef.select_type = PID.HOSPITAL.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            }
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            resolveIntent(intent);
        } catch (Exception ex) {
        }
    }

    private void resolveIntent(Intent intent) {
        //插入NFC或接觸訊號時
        Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = IsoDep.get(t);
        NfcV nfcV = NfcV.get(t);
        Ndef ndefTag = Ndef.get(t);

        // The protocol id is reset before each tag so a previous value is never reused.
        ProductRef.prorcol_id = -1;

        // Tags are ignored while the realtime task runs.
        if (!ProductRef.RealtimeTaskRun) {
            if (ndefTag != null)
                System.out.println("NDEF3");
            // NfcV takes precedence; IsoDep is tried only when no NfcV tag is present or an NfcV
            // read is already running.
            if (nfcV != null && !ProductRef.isReadNFCV) {
                System.out.println("NDEF2");
                nfcvIntent(intent);
            } else {
                boolean readSuccess = isoDep != null;
                if (!ProductRef.isReadISODEP & readSuccess) {
                    System.out.println("NDEF1");
                    isodepIntent(intent);
                }
            }
        }
    }

}
