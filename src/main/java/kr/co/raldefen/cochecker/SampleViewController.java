package kr.co.raldefen.cochecker;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class SampleViewController extends TabActivity {

    public static Samples sampleData;
    private TabHost tabHost;

    static final String K_FILENAME_EXTRA = "File Name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.adjustFontScale(this);
        setContentView(R.layout.sample_tab_view);

        Intent intent = getIntent();
        // Must be set before the tabs are added, since the tab activities read this static when
        // they are created. A file that cannot be read opens no tabs.
        sampleData = Samples.readToDiskWithFileName(this, intent.getStringExtra(K_FILENAME_EXTRA));
        if (sampleData == null) { finish(); return; }

        tabHost = findViewById(android.R.id.tabhost);
        // Each tab hosts its own activity. The tags are only identifiers and are used as they
        // stand.
        tabHost.addTab(tabHost.newTabSpec("sumaryTab").setIndicator(getString(R.string.sample_view_controller_summary)).setContent(new Intent(this, SummaryView.class)));
        tabHost.addTab(tabHost.newTabSpec("sampleTab").setIndicator(getString(R.string.sample_view_controller_sample)).setContent(new Intent(this, SampleListView.class)));
        tabHost.addTab(tabHost.newTabSpec("exportTab").setIndicator(getString(R.string.sample_view_controller_export)).setContent(new Intent(this, ExportView.class)));
    }
}
