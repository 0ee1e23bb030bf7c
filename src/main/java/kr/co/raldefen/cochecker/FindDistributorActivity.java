package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that INFO's find distributor button opens.
 */
public class FindDistributorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.adjustFontScale(this);
        setContentView(R.layout.find_distributor);
    }
}
