/*
 * Lists the samples that SampleViewController loads into its static sampleData before it adds this
 * tab. The row layout is picked once, from the screen orientation at creation.
 */
package kr.co.raldefen.cochecker;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;

public class SampleListView extends ListActivity {
    SampleListAdapter sampleListAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.adjustFontScale(this);

        Configuration configuration = getResources().getConfiguration();
        // Any orientation other than portrait gets the landscape row.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sampleListAdapter = new SampleListAdapter(this, R.layout.sample_list_item_portrait, SampleViewController.sampleData);
        } else {
            sampleListAdapter = new SampleListAdapter(this, R.layout.sample_list_item_landscape, SampleViewController.sampleData);
        }
        getListView().setAdapter(sampleListAdapter);
    }
}
