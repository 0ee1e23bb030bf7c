package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Saved recordings and their tabs, as the tests open them. */
class Recordings {
    private static int made;

    /** Saves a recording of these values through Samples, as RECORD does, and returns its file name. */
    static String record(float... values) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Samples samples = new Samples(activity, 1000, 1, false);
        samples.setUnitString("ppm");
        samples.startWriteToFile();
        // Recordings made within one second of each other get names of their own.
        samples.startTime.add(Calendar.MINUTE, made++);
        for (float value : values) samples.addSample(value);
        samples.title = "ppm - " + values.length + " samples";
        samples.memo = "window";
        samples.endWriteToFile();
        return new SimpleDateFormat("yyyy-MM-dd(HH:mm:ss)", Locale.US).format(samples.startTime.getTime());
    }

    /** Opens the recording as a tapped row does, then starts the tab's own intent. */
    static <T extends Activity> T openTab(String fileName, String tag, Class<T> tab) {
        SampleViewController controller = Robolectric.buildActivity(SampleViewController.class,
                new Intent().putExtra("File Name", fileName)).setup().get();
        TabHost tabHost = controller.findViewById(android.R.id.tabhost);
        Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(tab.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tab, intent).setup().get();
    }

}
