package kr.co.raldefen.cochecker.device;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the carbon-monoxide sensor on the audio jack (a device, not rebuilt). It plugs the
 * jack with the sticky ACTION_HEADSET_PLUG broadcast and answers on the microphone, through
 * Robolectric's audio record source, with tone frames for the reading that it is given: a 170
 * run of 10 cycles, then 12 data symbols (500 a one, 250 a zero, least significant bit first, 5
 * cycles each, parted by 4 cycles of 170) and the parity symbol (500 when the count of ones is
 * odd). Given no reading it is silent. Its Speaker keeps what the app plays on the jack, and
 * whether the app's last track is still playing, from its play until its release.
 */
public final class Sensor implements ShadowAudioRecord.AudioRecordSource {
    static final int SAMPLE_RATE = 44100;
    private static volatile Integer reading;
    private static volatile short[] played = new short[0];

    private short[] frame = new short[0];
    private int position;

    public static void plug(Context context, Integer value) {
        reading = value;
        ShadowAudioRecord.setSource(new Sensor());
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    public static void unplug(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }

    /** The reading that the next frames carry; null for silence. */
    public static void setReading(Integer value) {
        reading = value;
    }

    /** Cycles a second of what the app last played in one channel (0 or 1) of its stereo buffer. */
    public static int playedFrequency(int channel) {
        short[] stereo = played;
        int rising = 0;
        for (int i = channel + 2; i < stereo.length; i += 2) {
            if (stereo[i - 2] <= 0 && stereo[i] > 0) rising++;
        }
        return stereo.length == 0 ? 0 : rising * SAMPLE_RATE / (stereo.length / 2);
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
        for (int i = 0; i < size; i++) {
            if (position == frame.length) {
                frame = reading == null ? new short[size] : encode(reading);
                position = 0;
            }
            buffer[offset + i] = frame[position++];
        }
        pause(20);
        return size;
    }

    private static short[] encode(int value) {
        short[] samples = new short[32000];
        int length = tone(samples, 0, 170, 10);
        int ones = 0;
        for (int bit = 0; bit < 12; bit++) {
            boolean one = (value >> bit & 1) == 1;
            if (one) ones++;
            length = tone(samples, length, one ? 500 : 250, 5);
            length = tone(samples, length, 170, 4);
        }
        length = tone(samples, length, ones % 2 == 1 ? 500 : 250, 5);
        return java.util.Arrays.copyOf(samples, length);
    }

    private static int tone(short[] samples, int start, int frequency, int cycles) {
        int period = SAMPLE_RATE / frequency;
        for (int i = 0; i < period * cycles; i++) {
            samples[start + i] = (short) (8000 * Math.sin(2 * Math.PI * i / period));
        }
        return start + period * cycles;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Keeps the app's short writes, which Robolectric's AudioTrack drops, at the pace of a real jack. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        private static volatile boolean playing;

        /** Whether the app's last track plays: from its play until its release. */
        public static boolean playing() {
            return playing;
        }

        @Implementation
        protected void play() {
            super.play();
            playing = true;
        }

        @Implementation
        protected void native_release() {
            playing = false;
        }

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            played = java.util.Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
            pause(sizeInShorts * 1000L / 2 / SAMPLE_RATE);
            return sizeInShorts;
        }
    }
}
