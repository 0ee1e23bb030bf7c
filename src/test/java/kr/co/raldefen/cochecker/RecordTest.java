/*
 * Checks recording from the RECORD button: samples taken each interval with a live count on
 * screen, and the file saved when RECORD is pressed again, when the file fills or when Settings
 * opens. It also checks that continuous logging begins the next file. start() writes the logging
 * preference before building the screen, then zero-calibrates and reads 20, so every sample is 20.
 * The last test works on Samples directly.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private MainScreen screen;

    @After
    public void close() {
        // The field is null when a test never built a screen, as in the test that uses Samples
        // alone.
        if (screen != null) screen.close();
    }

    private void start(boolean continuous) throws InterruptedException {
        // The preference is written before MainScreen is created, so it is in place when the
        // screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("COA1_Setting", 0).edit()
                .putBoolean("continuous logging", continuous).commit();
        screen = MainScreen.plugged(null);
        screen.calibrate(0);
        screen.read(20, 20);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (String name : Samples.getSampleFileList(screen.activity))
            titles.add(Samples.readToDiskWithFileName(screen.activity, name).title);
        return titles;
    }

    @Test
    public void recordSamplesEachIntervalAndStopSavesTheFile() throws Exception {
        start(false);
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        MainScreen.idle(3.5);
        int count = shownCount();
        // 3.5 s at the default one-second interval allows either 3 or 4 samples.
        assertTrue(count == 3 || count == 4);

        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        List<String> names = Samples.getSampleFileList(screen.activity);
        assertEquals(1, names.size());
        Samples saved = Samples.readToDiskWithFileName(screen.activity, names.get(0));
        assertEquals("ppm - " + count + " samples", saved.title);
        assertEquals(count, saved.count());
        // The last saved sample is the 20 that start() read.
        assertEquals(20, saved.sampleList.get(count - 1).intValue());
        assertEquals(1, (int) saved.samplingInterval);

        // RECORD again within the interval: still one sample a second.
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        MainScreen.idle(3.5);
        int again = shownCount();
        assertTrue(again == 3 || again == 4);
    }

    private int shownCount() {
        // Parses the count from a text such as "3 samples", and returns -1 when none is shown,
        // which is how a stopped recording appears.
        for (String text : screen.texts()) if (text.endsWith(" samples")) return Integer.parseInt(text.split(" ")[0]);
        return -1;
    }

    @Test
    public void fullFileIsSavedAndRecordingStops() throws Exception {
        start(false);
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        // 110 s at one sample a second passes the default limit of 100 samples, so the file fills
        // and recording ends without a click.
        MainScreen.idle(110);
        assertEquals(List.of("ppm - 100 samples"), titles());
        assertEquals(Color.WHITE, screen.button(LayoutManager.ObjectID.RECORD_BTN).getCurrentTextColor());
        assertTrue(screen.texts().stream().noneMatch(text -> text.endsWith(" samples")));
    }

    @Test
    public void continuousLoggingBeginsTheNextFile() throws Exception {
        start(true);
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        MainScreen.idle(50);
        // File names come from the wall clock, which the looper's time does not move.
        Thread.sleep(1100);
        MainScreen.idle(60);
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        List<String> titles = titles();
        // The two files are the first, full one and a second one stopped early by the click.
        assertEquals(2, titles.size());
        assertTrue(titles.contains("ppm - 100 samples"));
    }

    @Test
    public void settingsDuringARecordingSaveTheOpenFile() throws Exception {
        start(false);
        screen.click(LayoutManager.ObjectID.RECORD_BTN);
        MainScreen.idle(2.5);
        screen.click(LayoutManager.ObjectID.SETTINGS_BTN);
        assertEquals(SettingsViewController.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, titles().size());
        // 2.5 s yields 2 or 3 samples in the file that is saved on leaving for Settings.
        assertTrue(titles().get(0).matches("ppm - [23] samples"));
    }

    @Test
    public void fullFileThatCannotBeSavedKeepsItsSamples() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Samples samples = new Samples(activity, 2, 1, false);
        samples.startWriteToFile();
        // A folder under the file's name makes the save fail.
        String name = new SimpleDateFormat("yyyy-MM-dd(HH:mm:ss)", Locale.US).format(samples.startTime.getTime());
        File blocked = new File(activity.getFilesDir(), name);
        assertTrue(blocked.mkdirs());
        // All three adds succeed, and the samples stay in memory with no toast, although the save
        // fails.
        for (int value = 1; value <= 3; value++) assertTrue(samples.addSample(value));
        assertEquals(3, samples.count());
        assertNull(ShadowToast.getLatestToast());

        assertTrue(blocked.delete());
        // With the folder gone, the fourth add returns false and the save goes through, holding
        // the first three samples.
        assertFalse(samples.addSample(4));
        assertEquals(3, Samples.readToDiskWithFileName(activity, name).count());
        assertEquals("Log saved", ShadowToast.getTextOfLatestToast());
    }
}
