/*
 * Lets the user pick which export formats to attach (CSV values, PNG graph, JPEG graph), shows the
 * current sample set from SampleViewController.sampleData on a graph, and shares the chosen files
 * through a send chooser. Switch states start from the shared settings file. Toggling a switch
 * only updates the fields; the choices are written back to settings only when the send button is
 * pressed. sendMail then rebuilds the export folder, writes one file per chosen format named after
 * the sample title, and attaches the files' content URIs.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.io.File;
import java.util.ArrayList;

public class ExportView extends Activity {
    /**
     * Used both as settings keys and as switch tags.
     */
    static final String CSV_VALUES =  "csv values";
    static final String PNG_GRAPH  =  "png graph";
    static final String JPG_GRAPH  =  "jpg graph";
    static final String CSV_FILE_NAME = "data.csv";
    static final String PNG_FILE_NAME = "graph.png";
    static final String JPG_FILE_NAME = "graph.jpg";

    private SharedPreferences settings;

    private boolean bCSV;
    private boolean bPNG;
    private boolean bJPG;

    private Switch csvSwitch;
    private Switch pngSwitch;
    private Switch jpgSwitch;

    private SingleGraph graph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.adjustFontScale(ExportView.this);
        setContentView(R.layout.export_view);

        settings = getSharedPreferences(MainActivity.SETTING_FILE_NAME, Activity.MODE_PRIVATE);
        bCSV = settings.getBoolean(CSV_VALUES, false); //'csv values' value, false = default.
        bPNG = settings.getBoolean(PNG_GRAPH, false); //'png graph' value, false = default.
        bJPG = settings.getBoolean(JPG_GRAPH, false); //'jpg graph' value, false = default.

        csvSwitch = findViewById(R.id.csv_format_switch);
        csvSwitch.setChecked(bCSV);
        csvSwitch.setTag(CSV_VALUES);
        csvSwitch.setOnCheckedChangeListener(switchChangeListener);

        pngSwitch = findViewById(R.id.png_format_switch);
        pngSwitch.setChecked(bPNG);
        pngSwitch.setTag(PNG_GRAPH);
        pngSwitch.setOnCheckedChangeListener(switchChangeListener);

        jpgSwitch = findViewById(R.id.jpg_format_switch);
        jpgSwitch.setChecked(bJPG);
        jpgSwitch.setTag(JPG_GRAPH);
        jpgSwitch.setOnCheckedChangeListener(switchChangeListener);

        Button sendMailBtn = findViewById(R.id.send_mail_btn);
        sendMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(CSV_VALUES, bCSV);
                editor.putBoolean(PNG_GRAPH, bPNG);
                editor.putBoolean(JPG_GRAPH, bJPG);
                // commit writes synchronously, so the choices are stored before sendMail starts.
                editor.commit();

                sendMail();
            }
        });

        Samples samples = SampleViewController.sampleData;

        graph = findViewById(R.id.graph);
        graph.initPlot();
        graph.setRangeTitle(samples.unitString);
        // The graph is loaded here because sendMail saves this same view into the PNG and JPEG
        // files.
        graph.loadAllDataWithFullWidth(samples.sampleList);
    }

    CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tags are the same String constants set in onCreate, so reference comparison
            // identifies each switch.
            if(buttonView.getTag() == CSV_VALUES) { bCSV = isChecked; }
            else if(buttonView.getTag() == PNG_GRAPH) {
                bPNG = isChecked;
            }
            else if(buttonView.getTag() == JPG_GRAPH) {
                bJPG = isChecked;
            }
        }
    };

    private void sendMail() {
        final Intent sendMultipleFiles = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> attachedUris = new ArrayList<>();
        String mimeType = "";

        // Empties the export folder, creating it if needed, so only this send's files remain. It
        // must run before createFile, which does not create the folder.
        FileContentProvider.clearDirectory(ExportView.this);

        if(bCSV) {
            // Files are named after the sample title; for example, a title of run1 gives run1.csv.
            File csvFile = FileContentProvider.createFile(ExportView.this, SampleViewController.sampleData.title + ".csv");
            SampleViewController.sampleData.saveCSVValue(ExportView.this, csvFile);
            attachedUris.add(FileContentProvider.getUri(ExportView.this, csvFile));
            mimeType = "text/csv";
        }

        if(bPNG) {
            File pngFile = FileContentProvider.createFile(ExportView.this, SampleViewController.sampleData.title + ".png");
            graph.saveGraphIntoFile(pngFile, 1);
            attachedUris.add(FileContentProvider.getUri(ExportView.this, pngFile));
            // One type names a single format; two or more formats are sent as "*/*".
            mimeType = mimeType.isEmpty() ? "image/png" : "*/*";
        }

        if(bJPG) {
            File jpgFile = FileContentProvider.createFile(ExportView.this, SampleViewController.sampleData.title + ".jpg");
            graph.saveGraphIntoFile(jpgFile, 2);
            attachedUris.add(FileContentProvider.getUri(ExportView.this, jpgFile));
            mimeType = mimeType.isEmpty() ? "image/jpeg" : "*/*";
        }

        // If no format is chosen, the type stays empty and the attachment list is empty.
        sendMultipleFiles.setType(mimeType);
        sendMultipleFiles.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachedUris);
        startActivity(Intent.createChooser(sendMultipleFiles, getString(R.string.export_files)));
    }
}
