/*
 * Listens on the microphone and decodes a signal carried in the lengths of its half-waves into
 * frames made of a type and a three-digit value, sent as ECODER messages to an activity Messenger.
 * doInBackground reads 44.1 kHz mono buffers until ProductRef.m_keep_running is cleared.
 * readAudioData_new measures each positive or negative run, decodeWave_new turns groups of run
 * lengths into symbols, and recTempData assembles symbols into frames. Decoder state sits in
 * fields and carries across reads, and messages go out only while ProductRef.isActRunning is true.
 */
package evvavik.pub;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import evvavik.DTYPE;
import evvavik.FRAME;
import evvavik.MSG;
import evvavik.com.mainpage.ProductRef;

public class AudioRecTask extends AsyncTask<Void, Integer, Void>{
    AudioRecord m_in_rec ;
    private int m_in_buf_size;
    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    short[] m_in_bytes;
    private int byteCount = 0;
    /**
     * Position in the current frame, indexing both FRAME.values() and rec_tmp_buffer; 0 means
     * idle, and a symbol above 5 or a symbol of 5 moves it to 1.
     */
    private int rec_length = 0;
    /**
     * isHigh is the sign of the current run, preStatus the sign of the last completed half-wave
     * and preCount that half-wave's length in samples.
     */
    private boolean isHigh = false;
    private boolean preStatus = false;
    private int preCount = 0;
    public int max_presure_data;
    public int type;
    public int rec_data;
    private ArrayList<Short> recBuf = new ArrayList<>();
    AudioManager amAudioManager;
    Messenger mActivityMessenger;
    int[] rec_tmp_buffer = new int[9];
    Context context;
    public AudioRecTask(Messenger messenger, AudioManager amAudioManager, AudioRecord m_in_rec, short[] m_in_bytes) {
        this.mActivityMessenger = messenger;
        this.amAudioManager = amAudioManager;
        this.m_in_rec = m_in_rec;
        this.m_in_bytes = m_in_bytes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        RecAudioInit();
        ProductRef.m_keep_running = true;
        max_presure_data = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        m_in_rec.startRecording();
        // When recording cannot start, the loop is never entered and the activity gets an AUDIO
        // message whose obj is 0; on success obj is 1.
        if(m_in_rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            ProductRef.m_keep_running = false;
            if (ProductRef.isActRunning) {
                try {
                    mActivityMessenger.send(Message.obtain(null, MSG.AUDIO.ordinal(), 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        if (ProductRef.isActRunning) {
            try {
                mActivityMessenger.send(Message.obtain(null, MSG.AUDIO.ordinal(), 1));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        while(ProductRef.m_keep_running) {
            m_in_rec.read(m_in_bytes, 0, m_in_bytes.length);
            readAudioData_new(m_in_bytes);
        }
        return null;
    }

    private void RecAudioInit(){
        m_in_buf_size = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        if (m_in_buf_size < 17600)
            m_in_buf_size = 17600 * 2;
        else
            m_in_buf_size = m_in_buf_size * 2;
        m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, m_in_buf_size);
        // The size is in bytes and each 16-bit sample takes two, so the array holds one recorder
        // buffer; the recorder and array given to the constructor are replaced here.
        m_in_bytes = new short[m_in_buf_size / 2];
        amAudioManager.setMode(AudioManager.MODE_NORMAL);
        amAudioManager.setSpeakerphoneOn(false);
    }

    private void decodeWave_new(){
        int t;
        // Two consecutive half-waves totalling 38 to 41 samples end a symbol; recBuf must then
        // hold at least four lengths, or it is discarded.
        if((preCount + byteCount > 37) && (preCount + byteCount < 42)){
            if(recBuf.size()<4){
                recBuf.clear();
            }else {
                short isum = 0;
                for (short tmp : recBuf)
                    isum += tmp;
                double davg = recBuf.get(2) + recBuf.get(3);
                // The symbol is the total collected length divided by the mean of the third and
                // fourth lengths, rounded: seven lengths of 50 give 350 / 50 = 7.
                davg = Math.rint(isum / (davg / 2.0));
                t = (int) davg;

                // Values above 5 carry data and open a frame if none is open; 5 restarts the frame
                // at its first position; smaller values are dropped.
                if (t > 5) {
                    rec_length = (rec_length == 0) ? 1 : rec_length;
                    recTempData(t);
                } else if (t == 5) {
                    rec_length = 1;
                }
                recBuf.clear();
            }
        }else if(byteCount > 36) {
            if(( preCount - byteCount ) > 38)
                recBuf.clear();
            recBuf.add((short) byteCount);
            if(byteCount > 105)
                recBuf.clear();
        }
    }

    private synchronized void readAudioData_new(short[] sData) {
        // Zero samples are skipped and do not lengthen a run; a sign change ends the run only once
        // it is longer than 5 samples, so shorter flips are folded into the current run.
        for(int i = 0; (i < sData.length) && ProductRef.m_keep_running; i++){
            if (sData[i] != 0) {
                byteCount++;
                if (sData[i] > 0) {
                    if (!isHigh && (byteCount > 5)) {
                        // Decodes only when the half-wave before this one had the opposite sign,
                        // so each pair of lengths spans one high and one low run.
                        if (preStatus) {
                            decodeWave_new();
                        }
                        preCount = byteCount;
                        byteCount = 1;
                        preStatus = isHigh;
                    }
                    isHigh = true;
                } else if (sData[i] < 0) {
                    if (isHigh && (byteCount > 5)) {
                        if (!preStatus) {
                            decodeWave_new();
                        }
                        preCount = byteCount;
                        byteCount = 1;
                        preStatus = isHigh;
                    }
                    isHigh = false;
                }
            }
        }
    }

    private void recTempData(int t){
        // Symbols start at 6, so subtracting 6 gives the digit: symbol 7 becomes 1.
        t = t-6;
        switch (FRAME.values()[rec_length]){
            case TYPE:
                if(t<11){
                    rec_tmp_buffer[rec_length] = t;
                    type = t;
                    rec_length++;
                }else
                    rec_length = 0;
                break;
            case DATA_100:
            case DATA_10:
            case DATA_1:
                if(t<10) {
                    rec_tmp_buffer[rec_length] = t % 10;
                    rec_length++;
                }else
                    rec_length = 0;
                break;
            case END:
                // Only an end value of 0 completes the frame; any other value leaves rec_length
                // here, so the next value is tested as the end again.
                if(t == 0){
                    // Slots 2, 3 and 4 hold hundreds, tens and ones, so digits 1, 2, 0 give 120.
                    rec_data = rec_tmp_buffer[2]*100 + rec_tmp_buffer[3]*10 + rec_tmp_buffer[4];

                    if(type == 0) {
                        max_presure_data = (rec_data ) > max_presure_data ? rec_data : max_presure_data;
                        // For type 0 the highest reading so far is kept, and a reading more than
                        // 35 below it also sends a HEARTBEAT message; peak 150 with reading 110
                        // qualifies because 145 < 150.
                        if ((rec_data + 35) < max_presure_data) {
                            if (ProductRef.isActRunning) {
                                try {
                                    mActivityMessenger.send(Message.obtain(null, MSG.ECODER.ordinal(), DTYPE.HEARTBEAT.ordinal(), 1));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    if (ProductRef.isActRunning) {
                        try {
                            if (mActivityMessenger != null)
                                mActivityMessenger.send(Message.obtain(null, MSG.ECODER.ordinal(), type, rec_data));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    rec_length = 0;
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        m_in_rec.stop();
        m_in_rec.release();
        m_in_rec = null;
        m_in_bytes = null;
    }
}
