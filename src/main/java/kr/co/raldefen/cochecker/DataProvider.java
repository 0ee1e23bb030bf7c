/*
 * Runs the audio link behind the device connection. One thread reads 44.1 kHz mono microphone
 * audio, measures each wave period from zero crossings, maps it to a protocol symbol and hands the
 * symbols to the shared Protocol. A second thread plays a stereo sine tone whose frequency follows
 * InfoViewController.calibraionValue, and outputs it only while MainActivity.bWiredHeadSetOn is
 * set. connect starts both threads, saves the current music volume and raises it to the maximum.
 * disConnect clears the two volatile flags that end the loops and restores the saved level through
 * a Handler.
 */
package kr.co.raldefen.cochecker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

public class DataProvider {
    static final int OUTPUT_FREQUENCE = 0;
    /**
     * Minimum number of samples that must pass after a counted sign change before the next change
     * is counted; shorter flips, such as noise around zero, are ignored.
     */
    static final int FREQUENCY_TICK_MAX = 10;
    static final int SAMPLE_RATE = 44100;
    /**
     * Frames per output buffer; the stereo buffer holds twice as many shorts, with the two
     * channels interleaved.
     */
    static final int OUTPUT_BUF_LEN = 1024;

    private MainActivity mainActivity;
    public Protocol protocol;

    volatile boolean bRecording = false;
    volatile boolean bSounding = false;

    /**
     * Sign of the last sample (1 or -1, 0 before any), plus samples since the last falling
     * crossing (count) and since the last counted crossing (partialCount); all three persist
     * across detectFrequency calls, so a period may span two reads.
     */
    private int sign = 0;
    private int count = 0;
    private int partialCount = 0;
    /**
     * Symbols decoded from one buffer, reused on every call; only the first frequencyCount entries
     * are valid.
     */
    private short[] frequencyArray = new short[400];

    /**
     * Music volume saved by connect for disconnect to restore; -1 until connect runs.
     */
    public int orignVolume = -1;

    /**
     * Built with the current thread's Looper, so the volume restore runs on the thread that
     * created this DataProvider.
     */
    Handler discoonectTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, orignVolume, AudioManager.FLAG_SHOW_UI);
            return true;
        }
    });

    /**
     * A sample tone sequence that nothing reads.
     */
    short testData[] = {170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,170,500,500,500,500,500,170,170,170,170,170,
            500,500,500,500,500,170,170,170,170,170,250,250,250,250,250,170,170,170,170,170,500,500,500,500,500,170,170,170,170,170,500,500,500,500,500,
            170,170,170,170,170,250,250,250,250,250,170,170,170,170,170,250,250,250,250,250,170,170,170,170,170,500,500,500,500,500,170,170,170,170,170,
            250,250,250,250,250,170,170,170,170,170,500,500,500,500,500,170,170,170,170,170,250,250,250,250,250,170,170,170,170,170,500,500,500,500,500,
            170,170,170,170,170,500,500,500,500,500};

    DataProvider(MainActivity activity, Protocol _protocol) {
        mainActivity = activity;
        protocol = _protocol;
    }

    /**
     * Clearing the flags lets each audio loop finish its current buffer, then stop and release its
     * device; the volume restore is queued, not run inline.
     */
    public void disConnect(){
        bRecording = false;
        bSounding = false;
        discoonectTimerHandler.sendEmptyMessage(0);
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without microphone permission the thread ends at once and bRecording stays
                // false.
                if (ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if(bRecording) return;

                //Record 시작의 경우
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                final int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
                short[] buffer = new short[minBufSize];

                audioRecorder.startRecording();

                bRecording = true;

                // Each pass blocks on read until the buffer fills, then decodes it; the loop ends
                // at the first check after disConnect.
                while (bRecording) {
                    audioRecorder.read(buffer, 0, minBufSize);
                    detectFrequency(buffer, minBufSize);
                }

                audioRecorder.stop();
                audioRecorder.release();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(bSounding) return;

                // Tone frequency in Hz, re-read before every buffer so calibration changes take
                // effect within one buffer.
                short frequencyValue = InfoViewController.calibraionValue;
                short[] buffer = new short[OUTPUT_BUF_LEN * 2];

                // create an audio track...
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, OUTPUT_BUF_LEN * 2,
                        AudioTrack.MODE_STREAM);

                float angle = 0;
                // Phase step per sample: for example, a value of 1000 gives 1000 × 2π / 44100 ≈
                // 0.1425 radians.
                float angularVelocityLeft = frequencyValue * 2 * (float)Math.PI / SAMPLE_RATE;
                float[] samplesLeft = new float[OUTPUT_BUF_LEN];
                float[] samplesRight = new float[OUTPUT_BUF_LEN];

                bSounding = true;

                audioTrack.play();

                while (bSounding) {
                    // A new frequency restarts the phase at zero.
                    if(frequencyValue != InfoViewController.calibraionValue){
                        frequencyValue = InfoViewController.calibraionValue;
                        angularVelocityLeft = frequencyValue * 2 * (float)Math.PI / SAMPLE_RATE;
                        angle = 0;
                    }
                    // fill out the array
                    for (int i = 0; i < OUTPUT_BUF_LEN; ++i) {
                        // The left array is always sin(0) = 0, so only the first slot of each
                        // stereo pair carries the tone.
                        samplesLeft[i] = (float) Math.sin(0);
                        samplesRight[i] = (float) Math.sin(angle);

                        // With no wired headset, silence is still written, so the track keeps
                        // streaming and the phase keeps advancing.
                        if(MainActivity.bWiredHeadSetOn) {
                            buffer[2 * i] = (short) (samplesRight[i] * Short.MAX_VALUE);
                            buffer[2 * i + 1] = (short) (samplesLeft[i] * Short.MAX_VALUE);
                        } else {
                            buffer[2 * i] = 0;
                            buffer[2 * i + 1] = 0;
                        }

                        angle += angularVelocityLeft;
                    }

                    // In stream mode write blocks until the data is queued, which paces this loop
                    // to the playback rate.
                    audioTrack.write(buffer, 0, buffer.length);
                }

                audioTrack.release();
            }
        }).start();

        // Runs on the calling thread right after both threads start.
        AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        orignVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int bound_limit = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bound_limit, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Counts a sign change only once more than FREQUENCY_TICK_MAX samples have passed since the
     * last counted one. On each counted falling change (positive to negative), it turns the
     * samples since the previous falling change into a frequency and then a symbol.
     */
    void detectFrequency(short[] buffer, int bufferReadResult) {
        double frequencyValue;
        short frequencyCount = 0;

        for (int i = 0; i < bufferReadResult; i++) {
            int preSign = sign;
            sign = buffer[i] >= 0 ? 1 : -1;

            // The first sample ever flips from 0, but partialCount is still 0, so that flip is
            // ignored.
            if (preSign != sign && partialCount > FREQUENCY_TICK_MAX) {
                partialCount = 0;

                if(preSign > sign) {
                    // Integer division happens before widening: count 176 gives 44100 / 176 = 250.
                    // count is never below partialCount, which exceeds 10 here, so it is never
                    // zero and the highest result is 44100 / 11 = 4009.
                    frequencyValue = SAMPLE_RATE / count;

                    // Below SEPERATOR_BOUNDARY the period is a separator, below ZERO_BOUNDARY a
                    // zero, otherwise a one.
                    frequencyArray[frequencyCount++] =
                            frequencyValue < Protocol.SEPERATOR_BOUNDARY ? //알람을 보내는 파일이 정수 170 250 500 임 따라서 210보다 작으면 정수 170Hz 동일하게 375보다 작으면 250Hz 크면 500Hz 로 간주 하도록
                                    Protocol.SEPERATOR
                                    : frequencyValue < Protocol.ZERO_BOUNDARY ?
                                            Protocol.ZERO
                                            : Protocol.ONE;

                    count = 0;
                }
            }

            // Both counters include the current sample, so a new period's count starts at one.
            partialCount++;
            count++;
        }

        // Passes only this buffer's symbols, possibly none; the array is overwritten on the next
        // call.
        protocol.parseData(frequencyArray, frequencyCount);
    }
}
