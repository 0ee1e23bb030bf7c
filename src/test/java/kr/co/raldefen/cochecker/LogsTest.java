/*
 * Robolectric tests of the logs list and the screens it opens: titles and deletion in edit mode,
 * the title and memo editor, the three tabs of a recording, an unreadable log, the Summary tab and
 * the Samples rows. Recordings.record returns the file name that the list shows as each row's
 * subtitle. The main looper is idled after each tap, so posted work runs before rows are read.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    private ActivityController<LogListView> controller;
    private ListView list;

    @Before
    public void viewMode() {
        // bViewMode is static and outlives a test, so each test starts the list in view mode
        // whatever the last one left.
        LogListView.bViewMode = true;
    }

    private void open() {
        controller = Robolectric.buildActivity(LogListView.class).setup();
        list = controller.get().findViewById(R.id.logsList);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a text view in a laid-out row; getChildAt counts rows on screen, not adapter
     * positions.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void click(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first view in the window whose text matches this label, so buttons can be found
     * by their caption.
     */
    private static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void logsListTitlesAndEditModeDeletes() {
        String first = Recordings.record(1, 2);
        String second = Recordings.record(3);
        open();
        assertEquals(2, list.getChildCount());
        Map<String, String> rows = new HashMap<>();
        // Rows are keyed by subtitle, the file name, so the test does not depend on the list's
        // order.
        for (int row = 0; row < 2; row++) rows.put(text(row, R.id.LogItemSubTitle), text(row, R.id.LogItemTitle));
        assertEquals(Map.of(first, "ppm - 2 samples", second, "ppm - 1 samples"), rows);
        // Delete buttons stay hidden in view mode.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.LogItemDeleteBtn).getVisibility());

        Button editButton = controller.get().findViewById(R.id.LogEditBtn);
        editButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Edit mode relabels the button Done and shows each row's edit button.
        assertEquals("Done", editButton.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.LogItemEditBtn).getVisibility());

        // The deleted row's name is read before the click, because the row is gone afterwards.
        String deleted = text(0, R.id.LogItemSubTitle);
        click(0, R.id.LogItemDeleteBtn);
        assertEquals(1, list.getChildCount());
        rows.remove(deleted);
        // After the first delete, the files left on disk match the one row still listed.
        assertEquals(new ArrayList<>(rows.keySet()), Samples.getSampleFileList(controller.get()));
        click(0, R.id.LogItemDeleteBtn);
        assertEquals(0, list.getChildCount());
        // Deleting the last log ends edit mode: the button reads Edit again and bViewMode is true
        // again.
        assertEquals("Edit", editButton.getText().toString());
        assertTrue(LogListView.bViewMode);
    }

    /** Edits row 0 in LogEditDialog, expecting these fields, and leaves it with this button. */
    private void edit(String title, String memo, String button) {
        click(0, R.id.LogItemEditBtn);
        // The list opens LogEditDialog through an intent, and the dialog is built from that intent
        // by hand.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        LogEditDialog dialog = Robolectric.buildActivity(LogEditDialog.class, intent).setup().get();
        EditText titleEdit = dialog.findViewById(R.id.titleEdit);
        EditText memoEdit = dialog.findViewById(R.id.memoEdit);
        assertEquals(title, titleEdit.getText().toString());
        assertEquals(memo, memoEdit.getText().toString());
        titleEdit.setText("kitchen");
        memoEdit.setText("after cooking");
        press(dialog, button);
        // The dialog's result code and intent are handed back to the list as the result of that
        // intent, then the looper runs the list's update.
        shadowOf(controller.get()).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editWritesTitleAndMemoAndCancelLeavesThem() {
        String name = Recordings.record(5);
        open();
        // Edit buttons show only in edit mode, so it is switched on first.
        controller.get().findViewById(R.id.LogEditBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel keeps the old title even though the fields were changed; Done shows the new title
        // and writes the memo into the file.
        edit("ppm - 1 samples", "window", "Cancel");
        assertEquals("ppm - 1 samples", text(0, R.id.LogItemTitle));
        edit("ppm - 1 samples", "window", "Done");
        assertEquals("kitchen", text(0, R.id.LogItemTitle));
        assertEquals("after cooking", Samples.readToDiskWithFileName(controller.get(), name).memo);
    }

    @Test
    public void tappedRowOpensItsThreeTabs() {
        String name = Recordings.record(5);
        open();
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The tapped row passes its file name in the File Name extra.
        assertEquals(name, intent.getStringExtra("File Name"));
        SampleViewController samples = Robolectric.buildActivity(SampleViewController.class, intent).setup().get();
        TabHost tabHost = samples.findViewById(android.R.id.tabhost);
        // Tag and label of each of the three tabs.
        String[][] tabs = {{"sumaryTab", "Summary"}, {"sampleTab", "Samples"}, {"exportTab", "Export"}};
        for (String[] tab : tabs)
            assertEquals(tab[1], shadowOf(shadowOf(tabHost).getSpecByTag(tab[0])).getIndicatorLabel());
    }

    @Test
    public void unreadableLogIsListedAndOpensNoTabs() throws Exception {
        String name = "2020-01-01(00:00:00)";
        // Writes three bytes that do not form a recording, under a log-style file name.
        try (java.io.FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(new byte[]{1, 2, 3});
        }
        open();
        assertEquals(name, text(0, R.id.LogItemSubTitle));
        // The unreadable file is still listed by name, with an empty title.
        assertEquals("", text(0, R.id.LogItemTitle));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Opening it makes the tab screen finish at once.
        assertTrue(Robolectric.buildActivity(SampleViewController.class, intent).setup().get().isFinishing());

        controller.get().findViewById(R.id.LogEditBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(0, R.id.LogItemEditBtn);
        // In edit mode, its edit button starts no editor.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void summaryShowsTheRecording() {
        String name = Recordings.record(2, 6, 1);
        SummaryView summary = Recordings.openTab(name, "sumaryTab", SummaryView.class);
        String text = ((TextView) summary.findViewById(R.id.summary)).getText().toString();
        Samples saved = Samples.readToDiskWithFileName(summary, name);
        // Values 2, 6 and 1 give maximum 6, average 9 / 3 = 3 and minimum 1; the start time is
        // compared with the file as read back.
        for (String line : new String[]{"Title: ppm - 3 samples", "Start time: " + saved.getStartTimeString(),
                "Recording interval: 1 second", "Maximum: 6.000 ppm", "Average: 3.000 ppm", "Minimum: 1.000 ppm",
                "Memo: window"})
            assertTrue(line, text.contains(line));
    }

    @Test
    public void samplesShowOneRowASampleInBothOrientations() {
        String name = Recordings.record(2.5f, 7);
        // Each orientation builds the tab again under the new qualifiers.
        for (String qualifiers : new String[]{"port", "land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            SampleListView samples = Recordings.openTab(name, "sampleTab", SampleListView.class);
            ListView rows = samples.getListView();
            // Opening the tab sets sampleData, so the expected date of the second sample is taken
            // after the tab opens.
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SampleViewController.sampleData.sampleDateAtIndex(1).getTime());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, rows.getChildCount());
            View row = rows.getChildAt(1);
            assertEquals(date, ((TextView) row.findViewById(R.id.SampleDate)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.SampleTime)).getText().toString().matches("\\[\\d\\d:\\d\\d:\\d\\d]"));
            // The value 7 is shown with no decimals and with its unit.
            assertEquals("7 ppm", ((TextView) row.findViewById(R.id.Value)).getText().toString());
            // A landscape row has three child views, a portrait row two.
            assertEquals(qualifiers.equals("land") ? 3 : 2, ((ViewGroup) row).getChildCount());
        }
    }
}
