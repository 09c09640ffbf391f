/*
 * Shows a patient's vital signs from a measuring station and uploads them to a server for the
 * scanned or entered patient ID. Card, blood pressure, breath and temperature readings arrive as
 * local broadcasts, are cached in fields and drawn into text views. Once a reading arrives while
 * the navigation fragment holds a patient ID, openItem rebuilds the action bar with an upload
 * button. That button starts UpDateTask on a shared thread pool, which packs the cached readings
 * into one request, resolves the server user id and token, posts the data, and reports progress
 * through MyDialog. A breath count typed into a wheel or keyboard dialog and a breath reading from
 * a broadcast replace each other, so only one of them is uploaded.
 */
package norveto.main.dcc.fragments.contents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvavik.dev.R;

import norveto.main.dcc.formats.TyvhCardFormat;
import norveto.main.dcc.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import norveto.main.dcc.misc.DccBroadcastConstants;
import evvavik.com.mainpage.ProductRef;
import norveto.main.main.fragments.ActionFragment;
import norveto.main.main.fragments.NavFragment;
import norveto.main.main.fragments.OUFragment;
import norveto.main.main.fragments.contents.IntegerKeyboardFragment;
import norveto.main.main.fragments.dialogs.BarcodeScanFragment;
import norveto.main.main.fragments.dialogs.IntegerWheelDialogFragment;
import evvavik.com.frame.MyDialog;
import norveto.main.main.misc.Helper;
import norveto.main.main.st.KdFormatdcc;
import norveto.main.main.st.KnFormat;
import norveto.main.main.st.KpFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import evvavik.com.cloud.GlobalConnectServer;
import evvavik.data.fromat.KiFormat;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Fragment screen whose cached reading fields are written on the main thread by the receiver and
 * onActivityResult and read later by the background upload task.
 */
public class DccMeasureFragment extends OUFragment implements DccBroadcastConstants {

    public static final String TAG = DccMeasureFragment.class.getSimpleName();

    // Scan ROC ID fragment
    private static final int SCAN_ROC_ID_REQUEST_CODE = 0;

    private TextView mSysTv;
    private TextView mDiaTv;
    private TextView mPulseTv;
    private TextView mTemperatureTv;
    private TextView mMrnTv;
    private TextView mGenderTv;

    private TextView mAgeTv;
    private TextView mBedNumTv;

    private RelativeLayout mBreathSectionRl;
    private TextView mBreathTv;
    private ImageView breathIv;
    private AnimationDrawable mBreathAnimationDrawable;

    public static DccMeasureFragment newInstance() {
        return new DccMeasureFragment();
    }

    SharedPreferences sharedPreferences;

    ActionFragment actionFragment;

    private Float temp;
    private Integer pulse;
    private Integer dia;
    private Integer sys;

    /**
     * Breath count entered by hand; it is null whenever a device breath reading (mDCCKnFormat) has
     * been received since the last manual entry, and the reverse also holds.
     */
    Integer mBreathTimes;
    TyvhCardFormat mCard;
    KiFormat mDCCKiFormat;
    KdFormatdcc mDCCKdFormat;
    KpFormat mDCCKpFormat;
    KnFormat mDCCKnFormat;
    private String rocId;
    TyvhCardFormat tyvhCardFormat = new TyvhCardFormat();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the shared static flag each time the view is created.
        SharedPrefsUtil.isOrderFromDCC = true;
        View view = inflater.inflate(R.layout.fragment_dcc_measure, container, false);

        mSysTv = (TextView) view.findViewById(R.id.tv_sys_value);
        mSysTv.setTypeface(ouFont);
        mDiaTv = (TextView) view.findViewById(R.id.tv_dia_value);
        mDiaTv.setTypeface(ouFont);

        mPulseTv = (TextView) view.findViewById(R.id.tv_pulse_value);
        mPulseTv.setTypeface(ouFont);
        mTemperatureTv = (TextView) view.findViewById(R.id.tv_temperature_value);
        mTemperatureTv.setTypeface(ouFont);

        mMrnTv = (TextView) view.findViewById(R.id.tv_mrn);
        mGenderTv = (TextView) view.findViewById(R.id.tv_gender);
        mAgeTv = (TextView) view.findViewById(R.id.tv_age);
        mBedNumTv = (TextView) view.findViewById(R.id.tv_bed_num);

        sharedPreferences = getActivity().getSharedPreferences("data",
                Context.MODE_PRIVATE);

        // The action bar and navigation bar are sibling fragments looked up in the same fragment
        // manager; when the action fragment is absent no icons are built here.
        actionFragment = (ActionFragment) getFragmentManager().findFragmentById(R.id.actionLayout);
        if (actionFragment != null) {
            actionFragment.initActionIcon();
            actionFragment.addActionIcon(R.drawable.button_empty, null, null);

            NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);

            // The patient ID is read from the navigation fragment and kept in rocId for the upload
            // task.
            this.rocId = navFragment.getRocId();
            if (rocId == null || rocId.isEmpty()) {
                navFragment.setUserName(null);
            } else {
                // The views were just inflated, so this compares their initial text with the
                // placeholders; while both still show placeholders, the upload icon is only added
                // as a disabled image.
                if(mTemperatureTv.getText().toString().equals("---.-") && mSysTv.getText().toString().equals("---")) {
                    actionFragment.addDisabledActionIcon(R.drawable.function_server);
                } else {
                    // Otherwise the icon row is cleared and rebuilt so the upload button comes
                    // before the barcode button, the same order openItem uses.
                    actionFragment.initActionIcon();
                    actionFragment.addActionIcon(R.drawable.button_empty, null, null);
                    actionFragment.addActionIcon(R.drawable.function_server, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             upDateTask = new UpDateTask(getActivity());
                            upDateTask.executeOnExecutor(FULL_TASK_EXECUTOR);
                        }
                    }, null);
                }
            }

            // The barcode scanner returns its result to this fragment through setTargetFragment.
            actionFragment.addActionIcon(R.drawable.barcodereaduser, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = BarcodeScanFragment.newInstance();
                    fragment.setTargetFragment(DccMeasureFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                    changeChildFragment(fragment, BarcodeScanFragment.TAG, 1);
                }
            }, null);

        }

        mBreathSectionRl = (RelativeLayout) view.findViewById(R.id.rl_breath_section);
        mBreathSectionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel opens at the last manual count, or 15 when none was entered, with a
                // range of 0 to 100.
                IntegerWheelDialogFragment integerWheelDialogFragment = IntegerWheelDialogFragment.newInstance(
                        mBreathTimes != null ? mBreathTimes : 15, 0, 100);
                // The wheel, the keyboard and the scanner all use the same request code, so
                // onActivityResult tells them apart only by the "number" extra.
                integerWheelDialogFragment.setTargetFragment(DccMeasureFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                integerWheelDialogFragment.show(getFragmentManager(), "");
            }
        });
        mBreathSectionRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Fragment fragment = IntegerKeyboardFragment.newInstance();
                fragment.setTargetFragment(DccMeasureFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                changeChildFragment(fragment, IntegerKeyboardFragment.TAG, 1);
                return false;
            }
        });
        mBreathTv = (TextView) view.findViewById(R.id.tv_breath);
        mBreathTv.setTypeface(ouFont);
        breathIv = (ImageView) view.findViewById(R.id.iv_breath);
        // Assumes the layout's breath image is an AnimationDrawable; onStart and onStop start and
        // stop it.
        mBreathAnimationDrawable = (AnimationDrawable) breathIv.getDrawable();

        MyDialog.setContext(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, so readings broadcast
        // while the screen is paused are not received.
        IntentFilter myfintent = makeBroadcastIntentFilter();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, myfintent);

        // Cached readings are drawn again on every resume; each show method returns at once on
        // null, so nothing is drawn for a value that was never received.
        showCardInfo(mCard);
        showKpInfo(mDCCKpFormat);
        showKiInfo(mDCCKiFormat);
        showKdInfo(mDCCKdFormat);
        showKnInfo(mDCCKnFormat);
        showBreathTimes(mBreathTimes);
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        mBreathAnimationDrawable.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBreathAnimationDrawable.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The breath animation is restarted whenever a child returns, whether or not its value is
        // accepted.
        mBreathAnimationDrawable.start();

        // Expects a non-null Intent whenever the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("number")) {
            int times = data.getIntExtra("number", -1);
            // Values outside 0 to 100 are rejected with a toast and leave the previous count in
            // place; for example 120 shows the toast, while 18 is stored and displayed.
            if (times < 0 || times > 100) {
                Toast.makeText(getActivity(), R.string.breath_times_out_of_range,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            mBreathTimes = times;
            // Clearing the device breath reading makes the manual count the one that UpDateTask
            // uploads.
            mDCCKnFormat = null;
            showBreathTimes(mBreathTimes);
        }
    }


    /**
     * Lists the five actions handled by mReceiver; an action added here also needs a case in its
     * switch.
     */
    private IntentFilter makeBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evvavik.dcc.ACTION_GET_TYVH_CARD");
        intentFilter.addAction("com.evvavik.dcc.ACTION_GET_TMM");
        intentFilter.addAction("com.evvavik.dcc.ACTION_GET_KD");
        intentFilter.addAction("com.evvavik.dcc.ACTION_GET_BPM");
        intentFilter.addAction("com.evvavik.dcc.ACTION_GET_BN");
        return intentFilter;
    }

    /**
     * Stores each incoming reading from the broadcast extras in its cache field before drawing it,
     * so onResume and the upload task see the latest value.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.evvavik.dcc.ACTION_GET_TYVH_CARD":
                    mCard = (TyvhCardFormat) bundle.getSerializable("com.evvavik.dcc.EXTRA_TYVH_CARD");
                    showCardInfo(mCard);
                    break;

                case "com.evvavik.dcc.ACTION_GET_TMM":
                    mDCCKiFormat = (KiFormat) bundle.getSerializable("com.evvavik.dcc.EXTRA_TMM");
                    showKiInfo(mDCCKiFormat);
                    break;
                case "com.evvavik.dcc.ACTION_GET_KD":
                    mDCCKdFormat = (KdFormatdcc) bundle.getSerializable("com.evvavik.dcc.EXTRA_KD");
                    showKdInfo(mDCCKdFormat);
                    break;


                case "com.evvavik.dcc.ACTION_GET_BPM":
                    mDCCKpFormat = (KpFormat) bundle.getSerializable("com.evvavik.dcc.EXTRA_BPM");
                    showKpInfo(mDCCKpFormat);
                    break;
                case "com.evvavik.dcc.ACTION_GET_BN":
                    mDCCKnFormat = (KnFormat) bundle.getSerializable("com.evvavik.dcc.EXTRA_BN");

                    // A device breath reading discards any manual count, the reverse of
                    // onActivityResult.
                    if (mBreathTimes != null)
                        mBreathTimes = null;
                    showKnInfo(mDCCKnFormat);

                    break;
                default:
                    break;
            }
        }


    };


    /**
     * Draws the patient card: MRN, gender symbol and colour, age from the birthday, and bed
     * number, then puts the card's name in the navigation bar.
     */
    private void showCardInfo(TyvhCardFormat cardFormat) {
        if (cardFormat == null)
            return;

        mMrnTv.setText(cardFormat.getMrn());
        // Gender 1 shows the male symbol in blue, 2 the female symbol in red, and any other value
        // a circle in black.
        mGenderTv.setText(cardFormat.getGender() == 1 ? R.string.male_symbol
                : (cardFormat.getGender() == 2 ? R.string.female_symbol : R.string.circle_symbol));
        mGenderTv.setTextColor(cardFormat.getGender() == 1 ? Color.BLUE
                : (cardFormat.getGender() == 2 ? Color.RED : Color.BLACK));
        String age = String.format(getResources().getString(R.string.format_age),
                Helper.getAge(cardFormat.getBirthday()));
        mAgeTv.setText(age);
        mBedNumTv.setText(cardFormat.getBedNum());


        NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
        if (navFragment != null)
            navFragment.setUserName(cardFormat.getName());

    }

    /**
     * Fills the systolic, diastolic and pulse views with the three-digit format, then enables the
     * upload button when a patient ID is set.
     */
    private void showKpInfo(KpFormat kp) {
        if (kp == null)
            return;

        String sys = String.format(getResources().getString(R.string.format_value_3), kp.getSystolic());
        String dia = String.format(getResources().getString(R.string.format_value_3), kp.getDiastolic());
        String pulse = String.format(getResources().getString(R.string.format_value_3), kp.getPulse());
        mSysTv.setText(sys);
        mDiaTv.setText(dia);
        mPulseTv.setText(pulse);

        NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
        this.rocId = navFragment.getRocId();
        if (rocId != null && !rocId.isEmpty()){
            openItem();
        }
    }

    /**
     * Breath rates below 10 show "L" and above 60 show "H" without enabling upload; for example 8
     * gives "L", while 20 is formatted and can enable upload through openItem.
     */
    private void showKnInfo(KnFormat kn) {
        if (kn == null)
            return;

        if(kn.getrr() < 10){
            mBreathTv.setText("L");
        }
        else if(kn.getrr() > 60){
            mBreathTv.setText("H");
        }
        else {
            String rr = String.format(getResources().getString(R.string.format_value_3), kn.getrr());
            mBreathTv.setText(rr);

            NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
            this.rocId = navFragment.getRocId();
            if (rocId != null && !rocId.isEmpty()){
                openItem();
            }
        }

    }

    /**
     * The value is divided by 10, so a raw reading of 365 is shown as 36.5 through
     * format_value_4_1.
     */
    private void showKiInfo(KiFormat ki) {
        if (ki == null) return;
        String temperature = String.format(getResources().getString(R.string.format_value_4_1), ki.getTemperature() / 10f);
        mTemperatureTv.setText(temperature);

        NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
        this.rocId = navFragment.getRocId();
        if (rocId != null && !rocId.isEmpty()){
            openItem();
        }
    }

    /**
     * Shares the temperature view with showKiInfo but divides by 100, so a raw 3650 is also shown
     * as 36.5; whichever reading arrives last is what the view shows.
     */
    private void showKdInfo(KdFormatdcc kd) {
        if (kd == null) return;
        String temperature = String.format(getResources().getString(R.string.format_value_4_1), kd.getTemperature() / 100f);
        Log.d("ddddd", String.format("%s", temperature));
        mTemperatureTv.setText(temperature);
        NavFragment navFragment = (NavFragment) getFragmentManager().findFragmentById(R.id.navLayout);
        this.rocId = navFragment.getRocId();
        if (rocId != null && !rocId.isEmpty()){
            openItem();
        }
    }

    /**
     * Shows the manual breath count as a plain number.
     */
    private void showBreathTimes(Integer times) {
        if (times == null)
            return;

        mBreathTv.setText(String.valueOf(times));
    }

    /**
     * Shared by every UpDateTask; SimpleDateFormat is not thread-safe and the cached pool can run
     * several tasks at once, so its uses are wrapped in synchronized.
     */
    private static final DateFormat ISO_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
            Locale.getDefault());
    /**
     * Cached pool so that each press of the upload button gets its own thread instead of waiting
     * behind other AsyncTasks.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs one upload off the main thread; progress code 1 means started, 2 means a result carried
     * a status, and 3 means failure.
     */
    private class UpDateTask extends AsyncTask<Void, Integer, Void> {
        private Context mContext;

        private UpDateTask(Context context) {
            mContext = context;
        }


        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(1);

            Map<String, UploadAllDataReq.Bpm> bpmMap = new HashMap<>();
            Map<String, UploadAllDataReq> uploadAllDataMap = new HashMap<>();
            Map<String, List<UploadAllDataReq.Bpm>> bpmMap1 = new HashMap<>();
            Map<String, List<UploadAllDataReq.Tmm>> tmmMap1 = new HashMap<>();
            // The request is stored under rocId, which may still be null here; HashMap allows a
            // null key, and the null case is reported after the readings are packed.
            if (!uploadAllDataMap.containsKey(rocId))
                uploadAllDataMap.put(rocId, new UploadAllDataReq());
            if (!bpmMap1.containsKey(rocId))
                bpmMap1.put(rocId, new ArrayList<UploadAllDataReq.Bpm>());

            long timeStamp = System.currentTimeMillis();
            Date date = new Date(timeStamp);

            synchronized (ISO_FMT) {

            // Blood pressure, breath and KD temperature entries are stamped with the current time,
            // while the KI temperature uses its own measurement time.
            if (mDCCKpFormat != null && mDCCKpFormat.getDate() != null) {
                uploadAllDataMap.get(rocId).getData().add(new UploadAllDataReq.Bpm(
                        "", ISO_FMT.format(System.currentTimeMillis()),
                        mDCCKpFormat.getSystolic(), mDCCKpFormat.getDiastolic(),
                        mDCCKpFormat.getPulse(), mDCCKpFormat.isIPD()));
            }

            if (mDCCKnFormat != null && mDCCKnFormat.getDate() != null) {
                uploadAllDataMap.get(rocId).getData().add(new UploadAllDataReq.Rr(
                        "", ISO_FMT.format(System.currentTimeMillis()), mDCCKnFormat.getrr()));
            }

            // The manually entered breath count is queued only while no device breath reading is held.
            if (mBreathTimes != null && mDCCKnFormat == null) {
                uploadAllDataMap.get(rocId).getData().add(new UploadAllDataReq.Rr(
                        "", ISO_FMT.format(System.currentTimeMillis()), mBreathTimes));
            }

            if (mDCCKiFormat != null) {
                uploadAllDataMap.get(rocId).getData().add(new UploadAllDataReq.Tmm(
                        "", ISO_FMT.format(mDCCKiFormat.getMeasuredAt()), mDCCKiFormat.getTemperature() / 10f));
            }

            if (mDCCKdFormat != null) {
                uploadAllDataMap.get(rocId).getData().add(new UploadAllDataReq.Tmm(
                        "", ISO_FMT.format(System.currentTimeMillis()), mDCCKdFormat.getTemperature() / 100f));
            }
            }
            // With no patient ID the task reports failure before any network call.
            if (rocId == null) {
                publishProgress(3);
                return null;
            }
            String rocId1 = rocId;
            UploadAllDataReq request;
            String userId;
            String addtime = null;

            // Birthday and name come from preferences saved under keys built from the ID,
            // defaulting to "2000-01-01" and an empty name.
            addtime = sharedPreferences.getString("Dcc" + rocId + "Userbirthday", "2000-01-01");
            String name = sharedPreferences.getString("Dcc" + rocId + "Username", "");

            Log.d(TAG, "wheel" + name + " " + addtime);

            if (!SharedPrefsUtil.DCCNFC) {
                // The second character of the ID is parsed in base 10 and passed as the last
                // constructor argument; for "A123456789" that is 1, and a non-digit there throws
                // NumberFormatException.
                UploadUserInfoReq userData = new UploadUserInfoReq(null, name, rocId, addtime, Integer.valueOf(rocId.substring(1, 2), 10));
                request = uploadAllDataMap.get(rocId1);
                userId = getId(userData);
            } else {
                // In this branch the card ID saved for the patient is looked up and sent to
                // GlobalConnectServer instead of posting the user info.
                rocId1 = sharedPreferences.getString("Dcc" + rocId + "CardID", null);
                request = uploadAllDataMap.get(rocId);
                userId = GlobalConnectServer.getId(rocId1, 1, 175, addtime);
            }
            Log.d(TAG, "response " + userId);


            JSONObject response = null;
            JSONObject response1 = null;
            String id = null, data = null;

            try {
                // The "id" comes from the JSON decoded from the second dot-separated segment of
                // the response text, while "data" comes from the response JSON itself and is later
                // sent as the bearer token.
                response = new JSONObject(JWTdecoded(userId));
                System.out.println("********  jsonTotal " + response);
                // JSONObject.get throws on a missing key, so a missing field or an empty response
                // lands in the catch and leaves the later fields null.
                if (response.get("id") != null) {
                    id = response.get("id").toString();
                } else {
                    id = null;
                }

                response1 = new JSONObject(userId);
                System.out.println("========  jsonTotal received");
                if (response1.get("data") != null) {
                    data = response1.get("data").toString();
                } else {
                    data = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty id, including one left null by the catch above, reports failure and
            // stops.
            if (id == null || id.isEmpty()) {
                publishProgress(3);
                Log.w(TAG, "Can't get UID by " + rocId);
                return null;
            }

            // With no readings packed there is nothing to send, so failure is reported without a
            // request.
            if(request.getData().size() == 0){
                publishProgress(3);
                return null;
            }

            Log.i("rob", "id:" + String.valueOf(id));
            UploadAllDataRes response2 = uploadAllData(data, id, request);
            if (response2 == null || response2.getData() == null) {
                publishProgress(3);
                Log.w(TAG, "Can't upload all data by " + rocId);
                return null;
            }

            // Success is published once for each result that carries a status, so several results
            // show the success dialog several times; if none has a status, no further update
            // follows the in-progress dialog.
            ArrayList<UploadAllDataRes.Result> arrayList = response2.getData();
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getStatus() != null) {
                    publishProgress(2);
                }
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            switch (values[0]) {
                case 1:
                    MyDialog.cancel();
                    MyDialog.showErrMsgStrAlert(" ", "上傳中", 80);
                    MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyDialog.cancel();
                        }
                    });
                    break;

                case 2:
                    MyDialog.cancel();
                    MyDialog.showErrMsgStrAlert(" ", "上傳成功", 80);
                    MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyDialog.cancel();
                        }
                    });
                    break;

                case 3:
                    MyDialog.cancel();
                    MyDialog.showErrMsgStrAlert(" ", "上傳失敗", 80);
                    MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyDialog.cancel();
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    }


    private UpDateTask upDateTask;

    /**
     * Posts the user info as JSON to the users endpoint and returns the first line of a 200
     * response as JSON text; any other status, an IO error or unparsable JSON returns an empty
     * string.
     */
    public static String getId(UploadUserInfoReq info) {

        HttpsURLConnection conn = null;
        try {
            System.out.println("================  " + info.getName() + "  " + info.getBirthday() + "   " + info.getROCId() + "   " + info.getGender() + "  " + info.getCardId());
            String requestBody = info.toJSON();
            URL url = new URL(ProductRef.URL_PREFIX + "/users/_v1");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            // The body is written and the writer closed before getResponseCode, which sends the
            // request and waits for the reply.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(requestBody);
            wr.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Only the first line of the body is read, so a response spread over several lines
                // fails to parse and is caught below.
                JSONObject jsonTotal = new JSONObject(in.readLine());
                Log.i("rob", "jsonpack received");
                return jsonTotal.toString();
            } else {
                Log.i("rob", "status:" + responseCode);

            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            // The connection is closed on every path, including after a successful return.
            if (conn != null)
                conn.disconnect();
        }


        return "";
    }

    /**
     * Posts the packed readings to the user's data endpoint with the token as a bearer header;
     * returns the parsed response on 200 and null on any other status or error.
     */
    public static UploadAllDataRes uploadAllData(String token, String id, UploadAllDataReq request) {

        HttpsURLConnection conn = null;
        try {
            String requestBody = request.toJSON();
            URL url = new URL(ProductRef.URL_PREFIX + "/users/" + id + "/data");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(requestBody);
            wr.close();

            int responseCode = conn.getResponseCode();
            Log.i("rob", "TW message:" + conn.getResponseMessage());
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                JSONObject jsonTotal = new JSONObject(in.readLine());
                UploadAllDataRes response = UploadAllDataRes.fromJSON(jsonTotal.toString());

                Log.i("rob", "jsonpack:" + jsonTotal.toString());
                return response;
            } else {
                Log.i("rob", "status:" + responseCode);

            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    /**
     * Splits the token on dots, logs its first two decoded segments, and returns the second as
     * text; a token with fewer than two segments, such as "", throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String JWTdecoded(String token) throws Exception {
        String[] part = token.split("\\.");
        try {
            Log.d("rob", "Header: " + getJson(part[0]));
            Log.d("rob", "Body: " + getJson(part[1]));
            Log.i("rob", "all: " + part.length + " parts");
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(part[1]);
    }

    /**
     * Decodes one segment with the URL-safe Base64 alphabet and reads the bytes as UTF-8.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Rebuilds the action bar with the placeholder, an active upload button and the barcode
     * button; the show methods call it each time a valid reading arrives while a patient ID is
     * set.
     */
    public void openItem() {
        actionFragment.initActionIcon();
        actionFragment.addActionIcon(R.drawable.button_empty, null, null);
        actionFragment.addActionIcon(R.drawable.function_server, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDateTask = new UpDateTask(getActivity());
                upDateTask.executeOnExecutor(FULL_TASK_EXECUTOR);
            }
        }, null);

        actionFragment.addActionIcon(R.drawable.barcodereaduser, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = BarcodeScanFragment.newInstance();
                fragment.setTargetFragment(DccMeasureFragment.this, SCAN_ROC_ID_REQUEST_CODE);
                changeChildFragment(fragment, BarcodeScanFragment.TAG, 1);
            }
        }, null);

    }
}
