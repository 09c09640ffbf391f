/*
 * Plays one command, fixed at construction and decoded through Command.decodegrad, a single time
 * as 16-bit stereo PCM on the music stream while a wired headset stays plugged in. onPreExecute
 * raises the shared ProductRef run flags, picks the sample rate from the product type, starts an
 * AudioTrack, forces the music volume and creates a mono microphone AudioRecord. doInBackground
 * decodes and writes the samples and waits for them to play. onPostExecute stops and releases both
 * devices and clears the flags, and clearing ProductRef.keepRunCmdTask from elsewhere ends the
 * wait early.
 */
package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import evvavik.COMMAND;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.Command;

public class AudioCmdTaskGrad extends AsyncTask<Integer, Integer, Integer> {
    /**
     * Static and reset in every onPreExecute: 12000 for the KD product type, 44100 otherwise; the
     * same rate drives both the track and the recorder.
     */
    private static int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


    private AudioTrack m_out_trk = null;
    private int m_out_buf_size;

    private AudioRecord mInRec;
    private int mInBufSize = 0;
    private short[] mInBytes;



    private Resources res;
    private AudioManager amAudioManager;
    Context context;

    COMMAND command;

    public AudioCmdTaskGrad(Context context, Resources res, AudioManager amAudioManager,COMMAND command) {
        this.context = context;
        this.amAudioManager = amAudioManager;
        this.res = res;
        this.command = command;
    }

    @Override
    protected void onPreExecute() {
        ProductRef.cmdTaskisAlive = true;
        ProductRef.keepRunCmdTask = true;


        if (ProductRef.select_type == PID.KD.ordinal())
            RECORDER_SAMPLERATE = 12000;
        else
            RECORDER_SAMPLERATE = 44100;

        Log.i("try", "sample:" + RECORDER_SAMPLERATE);

        m_out_buf_size = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO, RECORDER_AUDIO_ENCODING);
        m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO, RECORDER_AUDIO_ENCODING, m_out_buf_size, AudioTrack.MODE_STREAM);
        m_out_trk.setStereoVolume(1.0f, 1.0f);
        Command.setOutBuf(m_out_buf_size);

        amAudioManager.setMode(AudioManager.MODE_NORMAL);
        amAudioManager.setSpeakerphoneOn(false);
        // Saves the old level only when it differs from 14, so a repeated run keeps the volume
        // from before the first one.
        if (amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 14) {
            ProductRef.MediaVolume = amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            amAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 8);
        }


        m_out_trk.play();


        mInBufSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING);
        // Anything under 17600 becomes 35200, and larger sizes are doubled, so 20000 becomes
        // 40000.
        if(mInBufSize < 17600)
            mInBufSize = 17600 * 2;
        else
            mInBufSize = mInBufSize*2;


        mInRec =new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING,mInBufSize);
        mInBytes = new short[mInBufSize];

        amAudioManager.setMode(AudioManager.MODE_NORMAL);
        amAudioManager.setSpeakerphoneOn(false);

    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Decoding runs here, off the UI thread, and fills Command.m_out_bytes, which the write
        // below sends in one call; the task's params are ignored.
        Command.decodegrad(res, command);

        if (ProductRef.keepRunCmdTask == true) {

            long startTime = System.currentTimeMillis();
            m_out_trk.write(Command.m_out_bytes, 0, Command.m_out_bytes.length);
            // wait for the command to finish playing, stop when the headset is unplugged
            while ((System.currentTimeMillis() < Command.getSleep() + startTime) && ProductRef.keepRunCmdTask) {
                if (!amAudioManager.isWiredHeadsetOn()) {
                    try {
                        m_out_trk.stop();
                        m_out_trk.release();
                    } catch (Exception e) {
                    }
                    ProductRef.keepRunCmdTask = false;
                }
            }

            Log.i("cmd", "taskcmd:" + command);

        }

        // Always 1, since the command is played a single time.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer rep) {

        try {
            m_out_trk.stop();
            m_out_trk.release();
        } catch (Exception e) {
        }
        // Kept in its own try so that a failure on the track cannot stop the recorder from being
        // released.
        try {
            mInRec.stop();
            mInRec.release();
        } catch (Exception e) {
        }

        // Unlike AudioCmdTask, this leaves Command.m_out_bytes in place.
        m_out_trk = null;
        ProductRef.keepRunCmdTask = false;
        ProductRef.cmdTaskisAlive = false;
    }
}
