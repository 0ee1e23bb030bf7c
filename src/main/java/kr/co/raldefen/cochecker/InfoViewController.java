/*
 * Shows the app version and offers links to the manual and distributor screens. It also hides four
 * calibration buttons that appear after the logo is tapped three times. A tap on one of them
 * stores a code in the static `calibraionValue` and sets the static `bCalMode`, both visible to
 * other classes in this package.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoViewController extends Activity {
    /**
     * Only set here, never cleared; `onStop` resets the value but not this flag.
     */
    static boolean bCalMode			= false;
    static short calibraionValue	= 0;

    private Button btn_000ppm;
    private Button btn_100ppm;
    private Button btn_200ppm;
    private Button btn_400ppm;
    private TextView calLabel;
    private ImageView logImage;
    /**
     * The tap count is never reset, so every tap after the third shows the controls again.
     */
    private int nClick = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.adjustFontScale(this);
        setContentView(R.layout.info_view_layout);

        TextView version_text = findViewById(R.id.version);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(ContentValues.TAG, e.getMessage());
        }
        version_text.setText(packageInfo.versionName);

        logImage = findViewById(R.id.logImage);
        // The listener reads fields that are assigned below; this works because taps are delivered
        // only after `onCreate` returns.
        logImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nClick++;
                if (nClick >= 3) {
                    calLabel.setVisibility(View.VISIBLE);
                    btn_000ppm.setVisibility(View.VISIBLE);
                    btn_100ppm.setVisibility(View.VISIBLE);
                    btn_200ppm.setVisibility(View.VISIBLE);
                    btn_400ppm.setVisibility(View.VISIBLE);
                }
            }
        });

        calLabel = findViewById(R.id.calibrationLabel);
        btn_000ppm = findViewById(R.id.btn_000ppm);
        btn_100ppm = findViewById(R.id.btn_100ppm);
        btn_200ppm = findViewById(R.id.btn_200ppm);
        btn_400ppm = findViewById(R.id.btn_400ppm);

        calLabel.setVisibility(View.INVISIBLE);
        btn_000ppm.setVisibility(View.INVISIBLE);
        btn_100ppm.setVisibility(View.INVISIBLE);
        btn_200ppm.setVisibility(View.INVISIBLE);
        btn_400ppm.setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches on the view id. Each calibration button stores its own code, 1000 to 4000, and
     * turns on `bCalMode`. Any id not listed sets the value to 0 and leaves `bCalMode` unchanged.
     */
    public void onClicked(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.manual:
                intent = new Intent(InfoViewController.this, ManualView.class);
                startActivity(intent);
                break;

            case R.id.find_distributor_btn:
                intent = new Intent(InfoViewController.this, FindDistributorActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_000ppm:
                calibraionValue = 1000;
                bCalMode = true;
                break;

            case R.id.btn_100ppm:
                calibraionValue = 2000;
                bCalMode = true;
                break;

            case R.id.btn_200ppm:
                calibraionValue = 3000;
                bCalMode = true;
                break;

            case R.id.btn_400ppm:
                calibraionValue = 4000;
                bCalMode = true;
                break;

            default:
                calibraionValue = 0;
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen drops the chosen value but keeps `bCalMode` as it was.
        calibraionValue = 0;
    }
}
