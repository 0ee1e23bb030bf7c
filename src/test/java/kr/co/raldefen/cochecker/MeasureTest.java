/*
 * Drives the main screen through MainScreen and Sensor readings, and checks what it shows: the
 * number, unit, colour band and DANGER label, the HOLD and MAX modes, the zero calibration's
 * progress and its restart when the link drops, the connect prompt's bar, and the first microphone
 * grant. Each test stores its screen in the shared field, and the After method closes it.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import kr.co.raldefen.cochecker.device.Sensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    private MainScreen screen;

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void calibratedReadingShowsNumberUnitBandAndDanger() throws Exception {
        screen = MainScreen.plugged(null);
        screen.calibrate(40);
        // With the calibration at 40, each pair in this test differs by 40 (65 and 25, 76 and 36,
        // 1040 and 1000, 50 and 10), and the second number is the one the screen is expected to
        // show.
        screen.read(65, 25);
        assertTrue(screen.texts().containsAll(List.of("025", "ppm")));
        assertFalse(screen.texts().contains("DANGER"));
        assertTrue(screen.images().containsAll(List.of(R.drawable.orange, R.drawable.audio_connect)));

        // 36 is above the orange boundary of 35 that SettingsTest finds by default, and here the
        // band turns red with DANGER.
        screen.read(76, 36);
        assertTrue(screen.texts().containsAll(List.of("036", "DANGER")));
        assertTrue(screen.images().contains(R.drawable.red));

        // At 1000 the screen is expected to show OL rather than a number.
        screen.read(1040, 1000);
        assertTrue(screen.texts().contains("OL"));

        screen.read(50, 10);
        assertTrue(screen.images().contains(R.drawable.green));
    }

    @Test
    public void holdFreezesTheNumber() throws Exception {
        screen = MainScreen.plugged(null);
        screen.calibrate(0);
        screen.read(5, 5);
        screen.click(LayoutManager.ObjectID.HOLD_BTN);
        screen.read(20, 20);
        // The 005 read before HOLD stays on screen although 20 came after it.
        assertTrue(screen.texts().containsAll(List.of("005", "HOLD")));
    }

    @Test
    public void maxShowsTheHighestReadingSinceItWentOn() throws Exception {
        screen = MainScreen.plugged(null);
        screen.calibrate(0);
        screen.read(50, 50);
        screen.click(LayoutManager.ObjectID.MAX_BTN);
        screen.read(10, 10);
        screen.read(30, 30);
        screen.read(20, 20);
        // The 50 read before MAX was switched on is not counted, so of 10, 30 and 20 the highest
        // is 30.
        assertTrue(screen.texts().contains("MAX:030"));
    }

    @Test
    public void calibrationCountsUpAndRestartsWhenTheLinkIsLost() throws Exception {
        screen = MainScreen.plugged(null);
        MainScreen.idle(3);
        Sensor.setReading(7);
        screen.awaitValue(7);
        MainScreen.idle(10);
        int percent = percent();
        // The check allows a range because Sensor paces its reads in real time while the looper's
        // time is simulated.
        assertTrue(percent >= 16 && percent <= 20);

        // A garbled answer, its parity failed, drops the link.
        // Once the frame on the line has played out, the sensor is silent.
        Sensor.setReading(null);
        Thread.sleep(500);
        short[] garbled = ProtocolTest.frame(0b1, false);
        MainActivity.dataProvider.protocol.parseData(garbled, garbled.length);
        MainScreen.idle(1);
        assertTrue(screen.texts().contains("Connect device"));

        Sensor.setReading(7);
        screen.awaitValue(7);
        MainScreen.idle(1);
        // The restarted calibration begins again near zero rather than going on from about 18.
        assertTrue(percent() <= 2);
        MainScreen.idle(55);
        // The sensor sends 7 before and after the drop, so once calibration completes the screen
        // reads 000.
        assertTrue(screen.texts().contains("000"));
    }

    @Test
    public void silentSensorPromptsToConnectWithAGrowingBar() {
        screen = MainScreen.plugged(null);
        MainScreen.idle(1);
        assertTrue(screen.texts().contains("Connect device"));
        // One ">" a refresh, up to 19, then the bar starts over.
        int previous = bar().length();
        boolean wrapped = false;
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 0.1 s leave room for more than the 19 growths that come before the
            // bar wraps.
            MainScreen.idle(0.1);
            int length = bar().length();
            assertTrue(length == previous || length == previous + 1 || previous == 19 && length == 0);
            wrapped |= length < previous;
            previous = length;
        }
        assertTrue(wrapped);
    }

    /**
     * Keeps only the digits of the calibration label, so a text such as "Zero calibrating(18)"
     * gives 18, and returns -1 when no label is shown.
     */
    private int percent() {
        for (String text : screen.texts())
            if (text.startsWith("Zero calibrating(")) return Integer.parseInt(text.replaceAll("\\D", ""));
        return -1;
    }

    /**
     * Returns the first text made only of '>', or an empty string when there is none, so a missing
     * bar counts as length 0.
     */
    private String bar() {
        for (String text : screen.texts()) if (text.matches(">+")) return text;
        return "";
    }

    @Test
    public void firstTimeGrantStartsListening() throws Exception {
        Sensor.plug(RuntimeEnvironment.getApplication(), 3);
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        screen = new MainScreen(false);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);
        Thread.sleep(200);
        assertFalse(MainActivity.dataProvider.protocol.bConnect);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission in Robolectric fires no callback, so the result is delivered by
        // hand with request code 2.
        screen.activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        screen.awaitValue(3);
        assertTrue(MainActivity.dataProvider.protocol.bConnect);
        assertTrue(Sensor.Speaker.playing());

        // Leaving the app (onStop) gives back the volume that it found and releases its tone track.
        screen.controller.pause().stop();
        MainScreen.idle(0.1);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(200);
        assertFalse(Sensor.Speaker.playing());
    }
}
