/*
 * Checks SettingsViewController: the values it opens with, how its bars snap, and how its plus and
 * minus buttons carry and clamp the sampling interval. It also checks that leaving with Back
 * returns values that the main screen applies and the preferences keep. Bars are moved through
 * drag(), which calls the listener as a user's drag would, and buttons through press(), which
 * clicks a view a given number of times.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** What a finger moving the bar to this progress hands the listener. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is called directly with fromUser set to true, which setProgress would not
        // do.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(SettingsViewController settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void press(SettingsViewController settings, int id, int times) {
        for (int i = 0; i < times; i++) settings.findViewById(id).performClick();
    }

    @Test
    public void settingsOpenWithTheValuesAndBackAppliesThem() throws Exception {
        MainScreen screen = MainScreen.plugged(null);
        screen.calibrate(0);
        screen.click(LayoutManager.ObjectID.SETTINGS_BTN);
        // The intent the main screen sent is reused to build the settings screen and later to
        // route its result back.
        Intent request = shadowOf(screen.activity).getNextStartedActivity();
        SettingsViewController settings = Robolectric.buildActivity(SettingsViewController.class, request).setup().get();
        assertEquals("Refresh rate (100 ms)", text(settings, R.id.pref_refresh_rate_text));
        assertEquals("Max records per file (100)", text(settings, R.id.max_samples_text));
        assertEquals("Sampling interval (0 minute 1second)", text(settings, R.id.sampling_interval_text));
        assertEquals("35", text(settings, R.id.setting_orange_boundary));

        // 350 snaps down to 300 and 240 to 200, as the stored preferences below confirm.
        drag(settings.findViewById(R.id.pref_refresh_rate_seekBar), 350);
        drag(settings.findViewById(R.id.max_num_of_samples_seekBar), 240);
        // One press of the seconds plus button takes the interval from 1 to 2 seconds.
        press(settings, R.id.second_plus_btn, 1);
        ((Switch) settings.findViewById(R.id.continuous_rec_switch)).setChecked(true);
        ((EditText) settings.findViewById(R.id.setting_green_boundary)).setText("5");
        ((EditText) settings.findViewById(R.id.setting_orange_boundary)).setText("20");
        ((EditText) settings.findViewById(R.id.setting_orange_boundary)).setText("");
        settings.onBackPressed();
        // Robolectric does not pass the result back by itself, so it is handed to the main screen
        // here.
        shadowOf(screen.activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        screen.read(15, 15);
        // 15 lies between the new green boundary of 5 and orange boundary of 20, so it shows
        // orange, while 20 itself already shows red.
        assertTrue(screen.images().contains(R.drawable.orange));
        screen.read(20, 20);
        assertTrue(screen.images().contains(R.drawable.red));
        assertEquals("time(unit: 3 seconds)", ((SingleGraph) screen.activity.findViewById(R.id.graph)).getDomainLabel());
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        MainScreen.idle(4.5);
        assertTrue(screen.texts().contains("3 samples"));
        screen.close();

        // A fresh screen shows the same label, so the values were kept across starts and not only
        // in memory.
        MainScreen restarted = new MainScreen(true);
        assertEquals("time(unit: 3 seconds)", ((SingleGraph) restarted.activity.findViewById(R.id.graph)).getDomainLabel());
        restarted.close();
        assertEquals(List.of(300, 200, 2, 5, 20), List.of(
                prefs().getInt("refresh rate", 0), prefs().getInt("max number of records in a file", 0),
                prefs().getInt("sampling interval", 0), prefs().getInt("green boundary", 0),
                prefs().getInt("orange boundary", 0)));
        assertTrue(prefs().getBoolean("continuous logging", false));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("COA1_Setting", 0);
    }

    @Test
    public void barsSnapToHundredsFromAHundred() {
        SettingsViewController settings = Robolectric.buildActivity(SettingsViewController.class).setup().get();
        SeekBar refresh = settings.findViewById(R.id.pref_refresh_rate_seekBar);
        // 40 is lifted to the 100 minimum, and later 990 snaps down to 900.
        drag(refresh, 40);
        assertEquals(100, refresh.getProgress());
        drag(refresh, 990);
        assertEquals("Refresh rate (900 ms)", text(settings, R.id.pref_refresh_rate_text));

        SeekBar minutes = settings.findViewById(R.id.minute_seek_bar);
        SeekBar seconds = settings.findViewById(R.id.second_seek_bar);
        // With zero minutes, zero seconds is lifted to 1.
        drag(seconds, 0);
        assertEquals(1, seconds.getProgress());
        // Zero seconds is allowed beside 2 minutes, but dropping the minutes to 0 brings the
        // interval back up to 1 second.
        drag(minutes, 2);
        drag(seconds, 0);
        drag(minutes, 0);
        assertEquals("Sampling interval (0 minute 1second)", text(settings, R.id.sampling_interval_text));
    }

    @Test
    public void plusAndMinusKeepTheIntervalFromOneSecondTo59Minutes59() {
        SettingsViewController settings = Robolectric.buildActivity(SettingsViewController.class).setup().get();
        press(settings, R.id.second_minus_btn, 1);
        // Both minus buttons leave the interval at its 1-second minimum.
        press(settings, R.id.minute_minus_btn, 1);
        assertEquals("Sampling interval (0 minute 1second)", text(settings, R.id.sampling_interval_text));
        // 59 presses from 0:01 reach 60 seconds, which carries to 1:00, and one minus borrows back
        // to 0:59.
        press(settings, R.id.second_plus_btn, 59);
        assertEquals("Sampling interval (1 minute 0second)", text(settings, R.id.sampling_interval_text));
        press(settings, R.id.second_minus_btn, 1);
        assertEquals("Sampling interval (0 minute 59second)", text(settings, R.id.sampling_interval_text));
        // The 60 minute presses stop at 59, and the two extra seconds stop at 59 too.
        press(settings, R.id.minute_plus_btn, 60);
        press(settings, R.id.second_plus_btn, 2);
        assertEquals("Sampling interval (59 minute 59second)", text(settings, R.id.sampling_interval_text));
        // Taking away all 59 minutes leaves 0:59. One more second then gives 1:00, and one minute
        // less gives 0:00, which is lifted to 0:01.
        press(settings, R.id.minute_minus_btn, 59);
        assertEquals("Sampling interval (0 minute 59second)", text(settings, R.id.sampling_interval_text));
        press(settings, R.id.second_plus_btn, 1);
        press(settings, R.id.minute_minus_btn, 1);
        assertEquals("Sampling interval (0 minute 1second)", text(settings, R.id.sampling_interval_text));
    }
}
