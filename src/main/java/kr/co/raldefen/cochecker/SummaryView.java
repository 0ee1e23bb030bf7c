/*
 * Shows one recording as a single text block: title, start time and recording interval, then
 * maximum, average and minimum with their unit, then the memo, each behind its export label
 * string.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

/**
 * The Summary tab of SampleViewController: the recording's title, start, interval, values and
 * memo under the export labels.
 */
public class SummaryView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.adjustFontScale(this);
        setContentView(R.layout.summary_view);

        // Reads the recording from SampleViewController's static field, not from the intent, so
        // that field must hold the recording before this tab is created.
        Samples samples = SampleViewController.sampleData;
        // Each value line is label, value to three decimals, unit. Locale.US keeps the point as
        // the decimal mark. The average is sumValue over count(), so values 2, 6 and 1 give 9 / 3
        // = 3.000.
        String format = "%s %.3f %s\n";
        ((TextView) findViewById(R.id.summary)).setText(
                getString(R.string.export_title) + " " + samples.title + "\n"
                + getString(R.string.export_measured_date) + " " + samples.getStartTimeString() + "\n"
                + getString(R.string.export_recording_interval) + " " + samples.getSamplingIntervalString() + "\n\n"
                + getString(R.string.export_summary_information) + "\n"
                + String.format(Locale.US, format, getString(R.string.export_max_value), samples.maxValue, samples.unitString)
                + String.format(Locale.US, format, getString(R.string.export_avg_value), samples.sumValue / samples.count(), samples.unitString)
                + String.format(Locale.US, format, getString(R.string.export_min_value), samples.minValue, samples.unitString)
                + "\n" + getString(R.string.export_memo) + " " + samples.memo);
    }
}
