/*
 * Robolectric tests of the Export tab with native graphics, so the graph really draws. Sending
 * writes the switched-on CSV and pictures into the app's graph_and_csv folder and offers them
 * through a chooser. Touch pans and zooms the loaded graph.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    /**
     * Sample values run 0 to 19 and repeat, so any count gives the graph a varying line.
     */
    private static float[] ramp(int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = i % 20;
        return values;
    }

    @Test
    public void sendWritesTheChosenFilesAndOffersThem() throws Exception {
        // CSV and PNG are turned on in the settings before the tab opens, so its switches start
        // from them.
        RuntimeEnvironment.getApplication().getSharedPreferences("COA1_Setting", 0).edit()
                .putBoolean("csv values", true).putBoolean("png graph", true).commit();
        ExportView export = Recordings.openTab(Recordings.record(1.5f, 4, 2), "exportTab", ExportView.class);
        assertTrue(((Switch) export.findViewById(R.id.png_format_switch)).isChecked());
        ((Switch) export.findViewById(R.id.jpg_format_switch)).performClick();
        export.findViewById(R.id.send_mail_btn).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("COA1_Setting", 0).getBoolean("jpg graph", false));

        File directory = new File(export.getFilesDir(), "graph_and_csv");
        byte[] csv = Files.readAllBytes(new File(directory, "ppm - 3 samples.csv").toPath());
        // The CSV starts with the UTF-8 byte order mark, which is cut off before the rest is split
        // into lines.
        assertArrayEquals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(csv, 3));
        List<String> lines = Arrays.asList(new String(csv, 3, csv.length - 3, StandardCharsets.UTF_8).split("\n"));
        // Average 2.500 is (1.5 + 4 + 2) / 3. Each sample row has an empty first column, then
        // index, value to six decimals and unit.
        assertTrue(lines.containsAll(Arrays.asList("Title: ppm - 3 samples", "Recording interval: 1 second",
                "Maximum: 4.000", "Average: 2.500", "Minimum: 1.500", "Memo: window",
                ",0,1.500000,ppm", ",1,4.000000,ppm", ",2,2.000000,ppm")));

        SingleGraph graph = export.findViewById(R.id.graph);
        for (String name : new String[]{"ppm - 3 samples.png", "ppm - 3 samples.jpg"}) {
            Bitmap picture = BitmapFactory.decodeFile(new File(directory, name).getPath());
            assertEquals(graph.getWidth(), picture.getWidth());
            assertEquals(graph.getHeight(), picture.getHeight());
            HashSet<Integer> colours = new HashSet<>();
            // Samples every fourth pixel across the middle row, so a picture of no more than two
            // colours fails.
            for (int x = 0; x < picture.getWidth(); x += 4) colours.add(picture.getPixel(x, picture.getHeight() / 2));
            assertTrue(colours.size() > 2);
        }

        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three streams: the CSV and both pictures, handed out as content URIs of the app's file
        // provider; the second is the PNG.
        assertEquals(3, uris.size());
        assertEquals("content", uris.get(1).getScheme());
        assertEquals("kr.co.raldefen.cochecker.file.provider", uris.get(1).getAuthority());
        assertEquals("/graph_and_csv/ppm - 3 samples.png", uris.get(1).getPath());
    }

    @Test
    public void pinchZoomsAndDragScrollsTheLoadedGraph() {
        ExportView export = Recordings.openTab(Recordings.record(ramp(100)), "exportTab", ExportView.class);
        SingleGraph graph = export.findViewById(R.id.graph);
        // A hundred samples span a domain of 0 to 100 before any touch.
        assertArrayEquals(new double[]{0, 100}, GraphTest.domain(graph), 0);
        GraphTest.pinchOut(graph);
        // The fingers go from 100 to 200 px apart, so the domain shrinks by 100 / 200 about its
        // centre, from 100 wide to 50 wide.
        assertArrayEquals(new double[]{25, 75}, GraphTest.domain(graph), 0);
        // 50 samples over 320 px move 0.3125 samples a pixel, twice the finger: 66 px make 20.
        GraphTest.drag(graph, 200, 134, 33);
        assertArrayEquals(new double[]{45, 95}, GraphTest.domain(graph), 0);
        // One 100 px move would shift about 31 samples, but the domain stops at the last sample
        // and keeps its width of 50.
        GraphTest.drag(graph, 200, 100, 1);
        assertArrayEquals(new double[]{50, 100}, GraphTest.domain(graph), 0);
    }
}
