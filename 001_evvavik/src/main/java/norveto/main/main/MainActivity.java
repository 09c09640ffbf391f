/*
 * Single-activity host that swaps fragments in R.id.mainLayout and routes NFC tags arriving
 * through onNewIntent. The two NFC helpers are each prepared in onResume and consumed in onPause.
 * IsoDep tags are read by a DccNfcTask on the thread pool; NfcV tags are first queried for system
 * info on the calling thread and then read by an StNfcTask. Back presses unwind the main
 * fragment's child back stack, then the activity's own stack, and only then leave.
 */
package norveto.main.main;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.evvavik.dev.R;

import norveto.main.dcc.nfc.DccNfcTask;
import norveto.main.main.fragments.MainFragment;
import norveto.main.main.fragments.OUFragment;
import norveto.main.main.fragments.dialogs.AskForExitDialogFragment;
import norveto.main.main.fragments.dialogs.BarcodeScanFragment;
import norveto.main.main.nfc.KjNfc;
import norveto.main.main.nfc.StNfc;
import norveto.main.main.st.StNfcTask;

import evvavik.STATUS;
import evvavik.com.nfc.ST;
import evvavik.com.nfc.ST_NFCCommand;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SurfaceDrawActivity;

public class MainActivity extends FragmentActivity implements
        OUFragment.OnFragmentInteractionListener, AskForExitDialogFragment.OnFragmentInteractionListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    DataDevice DataDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        OUFragment.init(this);

        // Adding the main fragment only on a fresh start keeps a restored instance from getting a
        // second copy on top of the one the fragment manager recreates.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.mainLayout, MainFragment.newInstance(), MainFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KjNfc.getInstance().prepare(this);    // amiiboCard apdu Cmd
        StNfc.getInstance().prepare(this);    // ST Ou21010518 Cmd
    }

    @Override
    protected void onPause() {
        super.onPause();
        KjNfc.getInstance().consume(this);    // amiiboCard apdu Cmd
        StNfc.getInstance().consume(this);    // ST Ou21010518 Cmd

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        // Only ACTION_TECH_DISCOVERED intents are handled; other actions are ignored.
        if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            resolveNfcIntent(intent);
        }
    }

    private void resolveNfcIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (IsoDep.get(tag) != null) {
            // Each task gets a fresh KjNfc rather than the shared instance prepared in onResume.
            KjNfc kjNfc = new KjNfc();
            new DccNfcTask(this, kjNfc, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (NfcV.get(tag) != null) {
            resolveStNfcIntent(intent);
        }
    }

    private void resolveStNfcIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        evvavik.com.mainpage.ProductRef.isActRunning = true;                //判斷此功能執行中
        evvavik.com.mainpage.ProductRef.VoiceTaskStop = true;

        // 儲存 Tag 到 DataDevice
        DataDevice = (DataDevice) this.getApplication();
        // The tag is stored on the Application object, cast to DataDevice, so code holding that
        // DataDevice can reach it.
        DataDevice.setCurrentTag(tag);

        // 等待 respond 回來.
        ST.GetSystemInfoAnswer = null; // 進來時先做清空
        int Timeout = 0;
        // Sends the system-info command up to 5 times, stopping early once a reply starts with
        // 0x00; this runs on the thread calling onNewIntent, so each attempt holds it.
        do {
            ST.GetSystemInfoAnswer = ST_NFCCommand.SendGetSystemInfoCommandCustom(tag, DataDevice);
            Timeout++;
        } while (((int) ST.GetSystemInfoAnswer[0] != 0x00) && (Timeout < 5));

        // The task starts only if decoding succeeds and the last response's first byte is 0x00.
        if (ST.DecodeGetSystemInfoResponse(DataDevice) && ST.GetSystemInfoAnswer[0] == 0x00) {
            new StNfcTask(this, DataDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        BarcodeScanFragment.newInstance().releaseCamera();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        boolean isPopChild = false;
        if (fragment != null) {
            // A successful child pop consumes the press; otherwise the activity's stack is tried,
            // and exitApp runs only when neither stack had anything to pop.
            isPopChild = fragment.getChildFragmentManager().popBackStackImmediate();
        }

        if (!isPopChild) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                exitApp();
            }
        }
    }

    @Override
    public void exitApp() {
        // Calls the framework's default back handling directly, skipping the stack checks in the
        // override above.
        super.onBackPressed();
    }

    @Override
    public void changeMainFragment(Fragment fragment, String TAG, Boolean isAnimated) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.mainLayout, fragment, TAG);
        // The replacement goes on the back stack only when isAnimated is true, so only then can a
        // back press return to the previous main fragment.
        if (isAnimated) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void changeChildFragment(Fragment fragment, String TAG, int backStackId) {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (mainFragment != null) {
            FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
            // Popping inclusively by the name backStackId removes the earlier entry with that name
            // and everything above it, so repeating an id replaces that entry instead of stacking
            // another.
            fragmentManager.popBackStack(String.valueOf(backStackId), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentManager.beginTransaction()
                    .replace(R.id.contentLayout, fragment, TAG)
                    .addToBackStack(String.valueOf(backStackId))
                    .commit();
        } else {
            Log.e(TAG, getString(R.string.error_main_fragment_not_found));
        }
    }

    @Override
    public void popAllChildFragment() {
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (mainFragment != null) {
            FragmentManager fragmentManager = mainFragment.getChildFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE empties the whole child back stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void resultSpeakerDCC(STATUS bean) throws RemoteException {

        // A new SpeakVoice is built on each call, and the status is sent through the messenger
        // held statically by SurfaceDrawActivity.
        SpeakVoice tts = new SpeakVoice(getApplicationContext());
        tts.send(SurfaceDrawActivity.mServiceMessenger, bean);
    }
}
