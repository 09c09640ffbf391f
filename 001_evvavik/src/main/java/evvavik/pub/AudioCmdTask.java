/*
 * Plays an encoded command as 16-bit stereo PCM on the music stream, optionally repeated, while a
 * wired headset stays plugged in. onPreExecute raises the shared ProductRef run flags, picks the
 * sample rate from the selected product type, starts an AudioTrack and forces the music volume.
 * doInBackground has Command decode the samples into Command.m_out_bytes and writes them.
 * onPostExecute releases the track and clears that buffer and the flags, and clearing
 * ProductRef.keepRunCmdTask from elsewhere ends playback early.
 */
package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import evvavik.COMMAND;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.Command;

public class AudioCmdTask  extends AsyncTask<Integer, Integer, Integer>{
    /**
     * Static and rewritten by every onPreExecute, so it holds the rate of the most recently
     * started task: 12000 for the KD product type, 44100 otherwise.
     */
    private static int RECORDER_SAMPLERATE = 44100;

    private AudioTrack m_out_trk = null;
    private int m_out_buf_size;


    private Resources res;
    private AudioManager amAudioManager;
    Context context;

    public AudioCmdTask(Context context, Resources res, AudioManager amAudioManager){
        this.context = context;
        this.amAudioManager = amAudioManager;
        this.res = res;
    }

    @Override
    protected void onPreExecute() {
        ProductRef.cmdTaskisAlive = true;
        ProductRef.keepRunCmdTask = true;


        if (ProductRef.select_type == PID.KD.ordinal())
            RECORDER_SAMPLERATE = 12000;
        else
            RECORDER_SAMPLERATE = 44100;

        Log.i("try","sample:"+RECORDER_SAMPLERATE);

        m_out_buf_size = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size, AudioTrack.MODE_STREAM);
        m_out_trk.setStereoVolume(1.0f, 1.0f);
        Command.setOutBuf(m_out_buf_size);

        amAudioManager.setMode(AudioManager.MODE_NORMAL);
        amAudioManager.setSpeakerphoneOn(false);
        // The old level is saved only when it is not already 14, so a repeated run cannot
        // overwrite the saved volume with the forced one.
        if(amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 14) {
            ProductRef.MediaVolume = amAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            amAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 8);
        }

        m_out_trk.play();

    }


    @Override
    protected Integer doInBackground(Integer... params) {

        ProductRef.preCmd = params[0];

        // params must hold three entries: a COMMAND ordinal, a repeat count (null means 1) and a
        // hold value for decode (null means 0).
        COMMAND cmd = COMMAND.values()[params[0]];
        int rep;
        rep = (params[1] == null) ? 1 : params[1];
        int hold = (params[2] == null) ? 0 : params[2];
        Command.decode(res, cmd, hold);
        int repCount = 0;
        if (ProductRef.keepRunCmdTask == true) {
            // Plays at least once; with rep 3 the buffer is written up to three times, fewer if
            // the run flag clears or the headset is unplugged.
            do {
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
                repCount++;
                Log.i("cmd", "taskcmd:" + cmd);
            } while ((rep > repCount) && ProductRef.keepRunCmdTask && amAudioManager.isWiredHeadsetOn());
        }

        // Returns the requested count, not how many times the buffer was actually played.
        return rep;
    }

    @Override
    protected void onPostExecute(Integer rep) {

        // The headset check may already have released the track, so errors from stop and release
        // are ignored.
        try {
            m_out_trk.stop();
            m_out_trk.release();
        } catch (Exception e) {
        }
        m_out_trk = null;
        Command.m_out_bytes = null;
        ProductRef.keepRunCmdTask = false;
        ProductRef.cmdTaskisAlive = false;
    }
}
