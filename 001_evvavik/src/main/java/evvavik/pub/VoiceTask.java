/*
 * Waits for a delay, then plays a list of voice clips one after another on the ring stream, and
 * signals through static `ProductRef` flags when it is done. The first execute argument is that
 * delay in milliseconds. The saved language picks the list: English uses the resource ID array,
 * which ends at the first 0. Every other language uses the URI string array, which ends at the
 * first null. Both arrays may be rewritten in place for the Kd mode before playback.
 * `onPreExecute` clears the stop flags, a repeating runnable calls `tweakVolume` until they are
 * set again, and `onPostExecute` sets `VoiceTaskStop` to end that loop.
 */
package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.IOException;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The generic parameters are the Integer delay argument, an unused progress type and no result.
 */
public class VoiceTask extends AsyncTask<Integer, Integer, Void>
{
	private static final String TAG = VoiceTask.class.getSimpleName();
	private Context mContext;
	private int[] mPlaylistResId;
	private String mPlaylistPath[];
	/**
	 * Created in `onPreExecute`, so it binds to the looper of the thread that calls execute. The
	 * volume runnables it posts run there, not on the background thread.
	 */
	Handler handler;

	public VoiceTask(Context context, int[] resid, String[] playlistPath)
	{
		super();
		mContext = context;
		mPlaylistResId = resid;
		mPlaylistPath = playlistPath;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Both flags must be false for the volume runnable to keep reposting itself.
		ProductRef.m_keep_running=false;
		ProductRef.VoiceTaskStop=false;
		handler = new Handler();
	}

	@Override
	protected Void doInBackground(Integer... params)
	{		
		// `params[0]` is also read below. When it is 10 or less, stop requests are ignored and
		// each clip plays to its end.
		SystemClock.sleep(params[0]);
		MediaPlayer mp = null;
		int select = 0;
		// Hospital products read one shared language key. All others read a key suffixed with
		// `userId`. Both fall back to the English ordinal.
		switch (PID.values()[ProductRef.select_type])
        {
            case HOSPITAL:
                select = SharedPrefsUtil.getValue(mContext, "hospital_language", LANGUAGE.ENIGISH.ordinal());
                break;
            default:
                select = SharedPrefsUtil.getValue(mContext, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
                break;
        }

		// keep nudging the volume every 100 ms until playback is stopped
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tweakVolume();
				
				// Once `onPostExecute` sets `VoiceTaskStop` to true, this check fails and the
				// chain of posts ends.
				if(ProductRef.m_keep_running==false && ProductRef.VoiceTaskStop==false)
					handler.postDelayed(this, 100);
			}
		}, 100);
	
		Log.i(TAG, "LANGUAGE: " + LANGUAGE.values()[select].toString());		  	
	    switch (LANGUAGE.values()[select])
        {
            case ENIGISH:
                String filePath;
                //   - Kd_mode
                if ((ProductRef.KdRfcType > 0) && (KdRef.getProduct().equals(KdRef.PRODUCT.CBT)) && (!mContext.getPackageName().contains("CBT"))) {
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case ANIMMAL:

                            // With a pending alarm, every entry up to the first 0 is cleared and
                            // slot 0 gets the 8 s beep, so only the beep plays. Without one, the
                            // task returns at once and plays nothing, but `onPostExecute` still
                            // runs.
                            if (ProductRef.AlarmBeep8s) {
                                ProductRef.AlarmBeep8s = false;
                                for (int i = 0; i < mPlaylistResId.length; i++) {
                                    if (mPlaylistResId[i] == 0) {
                                        break;
                                    } else {
                                        mPlaylistResId[i] = 0;
                                    }
                                }
                                mPlaylistResId[0] = R.raw.beeper_emergency_call_8s;
                            } else return null;

                            break;
                        case AMBIENT:
                        case LIQUID:
                            // Shifts entries left by one, dropping the first clip. For example,
                            // {a,b,c,0} becomes {b,c,0,0}: slots 0–2 take b, c and 0, then the
                            // loop stops at the 0 now in slot 3.
                            for (int i = 0; i < mPlaylistResId.length; i++) {
                                if (mPlaylistResId[i] == 0) {
                                    break;
                                } else {
                                    mPlaylistResId[i] = mPlaylistResId[i + 1];
                                }
                            }
                            break;
                    }

                    // Appends the beep in the first empty slot. In ANIMMAL mode `AlarmBeep8s` was
                    // already cleared above, so the beep is not added twice. If no slot is 0,
                    // nothing is appended.
                    if (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable) {
                        ProductRef.AlarmBeep8s = false;

                        for (int i = 0; i < mPlaylistResId.length; i++) {
                            if (mPlaylistResId[i] == 0) {
                                mPlaylistResId[i] = R.raw.beeper_emergency_call_8s;
                                break;
                            }
                        }
                    }
                }
                for(int resid : mPlaylistResId) {
                    if(resid == 0) {
                        break;
                    }
                    try {
                        filePath = mContext.getResources().getResourceName(resid);
                        Log.i(TAG, "Play Voice: " + filePath);
                        // The player from `create` is released at once. Playback uses a new player
                        // built from an `android.resource` URI so that the ring stream can be set
                        // before `prepare`.
                        mp = MediaPlayer.create(mContext, resid);
                        if (mp != null) {
                            mp.release();
                        }
                        mp = new MediaPlayer();

                        mp.setAudioStreamType(AudioManager.STREAM_RING);
                        Uri filePathUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(resid));
                        mp.setDataSource(mContext.getApplicationContext(), filePathUri);
                        // Clearing the flag before each clip drops any stop request made before
                        // this point.
                        ProductRef.VoiceTaskStop=false;
                        mp.prepare();
                        mp.start();

                        // Busy-polls until the clip ends. A stop (activity gone or `VoiceTaskStop`
                        // set) releases the player and skips the remaining clips.
                        while (mp.isPlaying()) {
                            if ((ProductRef.isActRunning == false) || (ProductRef.VoiceTaskStop))// stop when the activity is gone or playback was cancelled
                                if (params[0] > 10) {
                                    mp.stop();
                                    mp.reset();
                                    mp.release();
                                    mp = null;
                                    return null;
                                }
                        }
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | Resources.NotFoundException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (mp != null) {
                            mp.reset();
                            mp.release();
                            mp = null;
                        }
                    }
                }
            break;
            default:

                //   - Kd_mode
                if ((ProductRef.KdRfcType > 0) && (KdRef.getProduct().equals(KdRef.PRODUCT.CBT)) && (!mContext.getPackageName().contains("CBT")))
                {
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType])
                    {
                        case ANIMMAL:

                            if (ProductRef.AlarmBeep8s)
                            {
                                ProductRef.AlarmBeep8s = false;

                                for (int i = 0; i < mPlaylistPath.length; i++)
                                {
                                    if (mPlaylistPath[i] == null)
                                        break;
                                    else
                                        mPlaylistPath[i] = null;
                                }
                                mPlaylistPath[0] = "android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(R.raw.beeper_emergency_call_8s);
                            } else return null;

                            break;
                        case AMBIENT:
                        case LIQUID:
                            for (int i = 0; i < mPlaylistPath.length; i++)
                            {
                                if (mPlaylistPath[i] == null)
                                    break;
                                else
                                    mPlaylistPath[i] = mPlaylistPath[i + 1];
                            }
                            break;
                    }

                    if (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable) {
                        ProductRef.AlarmBeep8s = false;

                        for (int i = 0; i < mPlaylistPath.length; i++) {
                            if (mPlaylistPath[i] == null) {
                                mPlaylistPath[i] = "android.resource://" + mContext.getPackageName()
                                        + "/raw/" + mContext.getResources().getResourceEntryName(R.raw.beeper_emergency_call_8s);
                                break;
                            }
                        }
                    }
                }
                // Unlike the English branch, `VoiceTaskStop` is not cleared before each clip here.
                for (String filePath2 : mPlaylistPath)
                {
                    if(filePath2 == null) {
                        break;
                    }
                    Uri file = Uri.parse(filePath2);
                    Log.i(TAG, "Play Voice: " +file);
                    try
                    {
                        mp = new MediaPlayer();
                        mp.setAudioStreamType(AudioManager.STREAM_RING);
                        mp.setDataSource(mContext.getApplicationContext(), file);
                        mp.prepare();
                        mp.start();

                        while (mp.isPlaying())
                        {
                        	if((ProductRef.isActRunning == false) || (ProductRef.VoiceTaskStop))// stop when the activity is gone or playback was cancelled
                        		if(params[0]>10)
                                    {
                                        mp.stop();
                                        mp.reset();
                                        mp.release();
                                        mp = null;
                                        return null;
                                    }
                        }

                    }
                    catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (mp != null)
                        {
                            mp.reset();
                            mp.release();
                            mp = null;
                        }
                    }
                }

                break;
        }
	    
	    return null;
	}

	@Override
	protected void onPostExecute(Void param)
	{
		super.onPostExecute(param);
		// Setting `VoiceTaskStop` ends the volume runnable loop and marks playback finished for
		// other code that reads these flags.
		ProductRef.VoiceTaskStop=true;
		ProductRef.voiceMode = true;
	}
	
	/**
	 * Runs every 100 ms on the handler's thread. Each call makes two opposite one-step changes, so
	 * the ring level ends where it started. `FLAG_REMOVE_SOUND_AND_VIBRATE` keeps the adjustments
	 * silent. At level 1 the order is reversed so the level never passes through 0.
	 */
	private void tweakVolume(){
	    AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    
	    // a muted ring stream is left alone
	    if(mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0){
	    	return;
	    }
	    
	    // at volume 1 go up and back down, otherwise down and back up, so the level stays the same
	    if(mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 1){
	    	mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
	    	mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
	    	return;
	    }
	    
	    mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
	    mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );

	}
}
