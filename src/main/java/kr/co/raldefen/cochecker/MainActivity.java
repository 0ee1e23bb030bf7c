/*
 * Shows a live reading from a device on the wired headset jack, with its colour band, hold,
 * maximum, graph and sample logging. onCreate loads settings from SharedPreferences, builds the
 * views into a FrameLayout placed by LayoutManager, and creates the Protocol that DataProvider
 * fills. Three Handler loops then do the work: calibrateTimerHandler polls the headset jack every
 * second and runs a zero calibration; displayTimerHandler redraws from protocol every refreshRate
 * ms; loggingTimerHandler adds samples to Samples while recording. bPlayHandler lets the loops
 * reschedule, and bSubActivity keeps the connection and loops running while settings, info or logs
 * are open.
 */
package kr.co.raldefen.cochecker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class MainActivity extends Activity{
    /**
     * Static so other classes can reach it; each onCreate replaces it with a new DataProvider.
     */
    static DataProvider dataProvider;

    /**
     * Filled once in initViewObject, then walked by objPosition and read by ID in displayData,
     * which casts each entry, so each key must keep the view type its casts expect.
     */
    private HashMap<LayoutManager.ObjectID, View> viewObjs = new HashMap<>();
    private LayoutManager layoutManager = null;
    private Samples sampleData;

    private boolean bLogging = false;
    /**
     * While set, displayData leaves the number, colour, graph and maximum frozen.
     */
    private boolean bHold = false;
    private boolean bMax = false;
    /**
     * Highest measuredValue seen; the MAX button sets it back to 0 each time it is switched on.
     */
    private int maxValue = 0;

    private SingleGraph mPlot = null;
    private boolean bGraphShow = false;

    /**
     * Set by calibrateTimerHandler when a headset is first seen, and cleared by calibrateDevice
     * when the countdown reaches 1.
     */
    private boolean bCalibrating = false;
    private int calibrateCount = CALIBRATE_COUNT;
    /**
     * The display and calibrate loops reschedule themselves only while this is true; onStop clears
     * it, which ends them.
     */
    private boolean bPlayHandler = true;
    /**
     * Set before opening another screen, so onStop and onStart skip the disconnect and restart.
     */
    private boolean bSubActivity = false;

    private String logStringFormat = null;
    private Protocol protocol;

    /**
     * Used directly as the display loop delay in milliseconds.
     */
    private int     refreshRate;
    private int     maxNumberOfRecInFile;
    /**
     * Seconds between logged samples, as multiplied out in loggingTimerHandler.
     */
    private int     samplingInterval;
    private boolean bContinuousLogging;
    /**
     * Readings above greenBoundary turn orange, and readings at or above orangeBoundary turn red
     * and show DANGER.
     */
    private int greenBoundary;
    private int orangeBoundary;
    /**
     * SharedPreferences file read in onCreate, under the keys that SettingsViewController also
     * uses for its extras.
     */
    final static String SETTING_FILE_NAME = "COA1_Setting";
    private static final int SETTINGS_ACTIVITY = 1;
    private static final int PERMISSION_REQUEST_AUDIO_RECORD = 2;
    private static final int CALIBRATE_COUNT = 50;
    /**
     * Refreshed each second from the headset plug broadcast in calibrateTimerHandler.
     */
    static boolean bWiredHeadSetOn;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults here match the ones onActivityResult uses when an extra is absent.
        SharedPreferences settings = getSharedPreferences(SETTING_FILE_NAME, MODE_PRIVATE);
        refreshRate             = settings.getInt(SettingsViewController.REFRESH_RATE, 100);
        maxNumberOfRecInFile    = settings.getInt(SettingsViewController.MAX_NUM_OF_REC_IN_FILE, 100);
        samplingInterval        = settings.getInt(SettingsViewController.SAMPLING_INTERVAL, 1);
        bContinuousLogging      = settings.getBoolean(SettingsViewController.CONTINUOUS_LOGGING, false);
        greenBoundary = settings.getInt(SettingsViewController.GREEN_BOUNDARY, 10);
        orangeBoundary = settings.getInt(SettingsViewController.ORANGE_BOUNDARY, 35);

        MainActivity.adjustFontScale(this);
        Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);

        // Must come before initViewObject, because createButton reads text sizes from
        // layoutManager.
        layoutManager = new LayoutManager(size.x, size.y);
        protocol = new Protocol();
        dataProvider = new DataProvider(this, protocol);
        // objPosition walks viewObjs, so the views must exist before the placement below.
        initViewObject();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_AUDIO_RECORD);
        }

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            objPosition(LayoutManager.Orientation.PORTRAIT);
        } else {
            objPosition(LayoutManager.Orientation.LANDSCAPE);
        }

        sampleData = new Samples(this, maxNumberOfRecInFile, samplingInterval, bContinuousLogging);
        mPlot = findViewById(R.id.graph);
        mPlot.initPlot();
        mPlot.bringToFront();
        // The graph height comes from the layout computed by objPosition just above.
        mPlot.getLayoutParams().height = layoutManager.getGraphHeight();
        setGraphDomainTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The count goes after the label for Chinese and before it otherwise, e.g. "12 " plus the
        // samples string.
        if(getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            logStringFormat = getString(R.string.samples) + "%d";
        } else {
            logStringFormat = "%d " + getString(R.string.samples);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With a sub-screen on top, the device stays connected and the loops keep ticking.
        if(bSubActivity) return;
        dataProvider.disConnect();
        protocol.bConnect = false;
        bPlayHandler = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(bSubActivity) {
            bSubActivity = false;
            // After the info screen in calibration mode, the stored zero offset is cleared.
            if(InfoViewController.bCalMode)
                protocol.setZeroAlignment(0);
            return;
        }
        // The timer loops are started again here because onStop ended them through bPlayHandler.
        // A tick still queued from before the stop is dropped, so each loop runs once.
        dataProvider.connect();
        bPlayHandler = true;
        displayTimerHandler.removeMessages(0);
        calibrateTimerHandler.removeMessages(0);
        displayTimerHandler.sendEmptyMessage(0);
        calibrateTimerHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the audio request code is handled; any other code is ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_AUDIO_RECORD: {
                int result = grantResults[0];
                // A first-time grant starts listening at once; onStart found no permission. The
                // volume that onStart's connect saved stays the one to restore.
                if (result == PackageManager.PERMISSION_GRANTED) {
                    int volume = dataProvider.orignVolume;
                    dataProvider.connect();
                    dataProvider.orignVolume = volume;
                }
                break;
            }
        }
    }

    private void initViewObject() {
        FrameLayout mainLayout = findViewById(R.id.FrameLayout);

        viewObjs.put(LayoutManager.ObjectID.RECORD_BTN, createButton(getString(R.string.menu_record), R.drawable.button_click, LayoutManager.ObjectID.RECORD_BTN));
        viewObjs.put(LayoutManager.ObjectID.GRAPH_BTN, createButton(getString(R.string.menu_graph), R.drawable.button_click, LayoutManager.ObjectID.GRAPH_BTN));
        viewObjs.put(LayoutManager.ObjectID.HOLD_BTN, createButton(getString(R.string.menu_hold), R.drawable.button_click, LayoutManager.ObjectID.HOLD_BTN));
        viewObjs.put(LayoutManager.ObjectID.SETTINGS_BTN, createButton(getString(R.string.menu_settings), R.drawable.button_click, LayoutManager.ObjectID.SETTINGS_BTN));
        viewObjs.put(LayoutManager.ObjectID.MAX_BTN, createButton(getString(R.string.menu_max), R.drawable.button_click, LayoutManager.ObjectID.MAX_BTN));
        viewObjs.put(LayoutManager.ObjectID.INFO_BTN, createButton(getString(R.string.menu_info), R.drawable.button_click, LayoutManager.ObjectID.INFO_BTN));
        viewObjs.put(LayoutManager.ObjectID.LOGS_BTN, createButton(getString(R.string.menu_logs), R.drawable.button_click, LayoutManager.ObjectID.LOGS_BTN));
        viewObjs.put(LayoutManager.ObjectID.AUDIO_CONNECT_IMG, createImageView(R.drawable.audio_connect));
        viewObjs.put(LayoutManager.ObjectID.SCREEN_IMG, createImageView(R.drawable.red));
        // The background already sits in the inflated layout, so the loop below does not add it
        // again.
        viewObjs.put(LayoutManager.ObjectID.BACKGROUND, findViewById(R.id.background));
        ((ImageView)viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG)).setScaleType(ImageView.ScaleType.FIT_XY);
        viewObjs.put(LayoutManager.ObjectID.RECORD_TXT, createTextView("10 samples", Gravity.CENTER_HORIZONTAL, Color.RED));
        viewObjs.put(LayoutManager.ObjectID.CALIBRATE_TXT, createTextView("", Gravity.CENTER_HORIZONTAL, Color.BLACK));
        viewObjs.put(LayoutManager.ObjectID.PROGRESS_BAR, createTextView("", Gravity.START, Color.BLACK));
        viewObjs.put(LayoutManager.ObjectID.NUMBER_TXT, createTextView("000", Gravity.CENTER_HORIZONTAL, Color.BLACK));
        viewObjs.put(LayoutManager.ObjectID.MAX_TXT, createTextView("MAX:000", Gravity.START, Color.BLUE));
        viewObjs.put(LayoutManager.ObjectID.UNIT_TXT, createTextView("Units", Gravity.END, Color.BLUE));
        viewObjs.put(LayoutManager.ObjectID.HOLD_TXT, createTextView(getString(R.string.menu_hold), Gravity.END, Color.RED));
        viewObjs.put(LayoutManager.ObjectID.DANGER_TXT, createTextView(getString(R.string.DANGER), Gravity.CENTER_HORIZONTAL, Color.RED));

        // HashMap order is unspecified, but since every view except SCREEN_IMG is brought to
        // front, the colour image ends up beneath the others.
        for (HashMap.Entry<LayoutManager.ObjectID, View> entry : viewObjs.entrySet()) {
            if(entry.getKey() == LayoutManager.ObjectID.BACKGROUND) {
            } else {
                mainLayout.addView(entry.getValue());
                if(entry.getKey() != LayoutManager.ObjectID.SCREEN_IMG)
                    entry.getValue().bringToFront();
            }
        }
    }

    private Button createButton(String label, int imgResourceId, LayoutManager.ObjectID ID) {
        Button button = new Button(this);
        button.setText(label);
        // Text size is in pixels from LayoutManager for this ID; text views get theirs later in
        // objPosition.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutManager.getTextSize(ID));
        button.setTextColor(getResources().getColor(R.color.buttonText));
        button.setBackgroundResource(imgResourceId);
        button.setOnClickListener(buttonListener);
        // The ordinal becomes the view id, which buttonListener compares against to dispatch
        // clicks.
        button.setId(ID.ordinal());
        button.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        button.setPadding(0, 0, 0, 0);
        return button;
    }

    private TextView createTextView(String label, int gravity, int color) {
        TextView textView = new TextView(this);
        textView.setText(label);
        textView.setTextColor(color);
        textView.setGravity(gravity);
        textView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        textView.setPadding(0, 0, 0, 0);
        return textView;
    }

    private ImageView createImageView(int resourceId) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageResource(resourceId);
        return imageView;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SETTINGS_ACTIVITY) {
            // Reads back the six values that buttonListener put in the intent, with the same
            // defaults as onCreate.
            bContinuousLogging      = intent.getBooleanExtra(SettingsViewController.CONTINUOUS_LOGGING, false);
            refreshRate             = intent.getIntExtra(SettingsViewController.REFRESH_RATE, 100);
            maxNumberOfRecInFile    = intent.getIntExtra(SettingsViewController.MAX_NUM_OF_REC_IN_FILE, 100);
            samplingInterval        = intent.getIntExtra(SettingsViewController.SAMPLING_INTERVAL, 1);
            greenBoundary        = intent.getIntExtra(SettingsViewController.GREEN_BOUNDARY, 10);
            orangeBoundary        = intent.getIntExtra(SettingsViewController.ORANGE_BOUNDARY, 35);
            if(sampleData != null) {
                // Pushes the new interval and file limits into Samples for the next recording.
                sampleData.setRecordingEnv(samplingInterval, maxNumberOfRecInFile, bContinuousLogging);
            }

            // The axis title depends on refreshRate, which may have just changed.
            setGraphDomainTitle();
            mPlot.initPlot();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void setGraphDomainTitle() {
        // Integer division by 100: a refreshRate of 100 gives "1" with the singular word, 250
        // gives "2" with the plural, and anything below 100 gives "0".
        mPlot.setDomainTitle(getString(R.string.time) + "("
            + getString(R.string.unit) + ": " + refreshRate / 100 + " "
            + ((refreshRate / 100) == 1 ? getString(R.string.second) : getString(R.string.seconds))
            + ")");
    }

    private void graphBtnAction() {
        bGraphShow = !bGraphShow;
        mPlot.show(this, bGraphShow);
        if(bGraphShow) {
            ((Button)viewObjs.get(LayoutManager.ObjectID.GRAPH_BTN)).setTextColor(Color.GREEN);
        }
        else {
            ((Button)viewObjs.get(LayoutManager.ObjectID.GRAPH_BTN)).setTextColor(Color.WHITE);
            // Hiding the graph also clears its data.
            mPlot.reset();
        }
    }

    private void recordBtnAction() {
        bLogging = !bLogging;
        if(bLogging) {
            // The unit is captured at start so the file and its title use the unit current then.
            sampleData.setUnitString(protocol.unitString);
            sampleData.startWriteToFile();
            ((Button)viewObjs.get(LayoutManager.ObjectID.RECORD_BTN)).setTextColor(Color.GREEN);
            // Starts the sampling loop immediately, dropping a tick still queued by the last
            // recording. After that it reschedules itself every samplingInterval seconds.
            loggingTimerHandler.removeMessages(0);
            loggingTimerHandler.sendEmptyMessage(0);
        } else {
            sampleData.memo = "";
            // The title is built from the unit and the count, e.g. unit "U" with 12 samples gives
            // "U - 12 " plus the sample_title text.
            sampleData.title = sampleData.unitString + " - " + sampleData.count() + " "+ getString(R.string.sample_title);
            // Any tick still pending in loggingTimerHandler will see bLogging false and stop
            // without rescheduling.
            sampleData.endWriteToFile();
            ((Button)viewObjs.get(LayoutManager.ObjectID.RECORD_BTN)).setTextColor(Color.WHITE);
        }
    }

    View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Button ids are ObjectID ordinals, set in createButton.
            int id = v.getId();
            if(id == LayoutManager.ObjectID.HOLD_BTN.ordinal()) {
                // Hold cannot be toggled while zero calibration is running.
                if(bCalibrating == false)
                    bHold = !bHold;
            } else if (id == LayoutManager.ObjectID.SETTINGS_BTN.ordinal()) {
                // Set before leaving so onStop keeps the connection and loops alive.
                bSubActivity = true;
                // An active recording is ended first, so the file is closed before settings can
                // change how recording works.
                if(bLogging) {
                    recordBtnAction();
                }

                Intent intent = new Intent(v.getContext(), SettingsViewController.class);
                intent.putExtra(SettingsViewController.CONTINUOUS_LOGGING, bContinuousLogging);
                intent.putExtra(SettingsViewController.REFRESH_RATE, refreshRate);
                intent.putExtra(SettingsViewController.MAX_NUM_OF_REC_IN_FILE, maxNumberOfRecInFile);
                intent.putExtra(SettingsViewController.SAMPLING_INTERVAL, samplingInterval);
                intent.putExtra(SettingsViewController.GREEN_BOUNDARY, greenBoundary);
                intent.putExtra(SettingsViewController.ORANGE_BOUNDARY, orangeBoundary);
                // The edited values come back through onActivityResult under SETTINGS_ACTIVITY.
                startActivityForResult(intent, SETTINGS_ACTIVITY);
            } else if (id == LayoutManager.ObjectID.INFO_BTN.ordinal()) {
                bSubActivity = true;
                startActivity(new Intent(v.getContext(), InfoViewController.class));
            } else if (id == LayoutManager.ObjectID.RECORD_BTN.ordinal()) {
                recordBtnAction();
            } else if (id == LayoutManager.ObjectID.MAX_BTN.ordinal()) {
                bMax = !bMax;
                // Turning MAX on starts tracking the maximum from this moment.
                if(bMax)
                    maxValue = 0;
            } else if (id == LayoutManager.ObjectID.LOGS_BTN.ordinal()) {
                bSubActivity = true;
                // Ends any recording first so its file is closed before the log list opens.
                if(bLogging) {
                   recordBtnAction();
                }
                startActivity(new Intent(v.getContext(), LogListView.class));
            } else if (id == LayoutManager.ObjectID.GRAPH_BTN.ordinal()) {
                graphBtnAction();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Runs when the system delivers the change here instead of recreating the activity;
        // orientations other than portrait or landscape leave the layout as it was.
        super.onConfigurationChanged(newConfig);
        MainActivity.adjustFontScale(this);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                objPosition(LayoutManager.Orientation.LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                objPosition(LayoutManager.Orientation.PORTRAIT);
                break;
        }
        // Recomputed after objPosition because the graph height depends on the orientation just
        // set.
        mPlot.getLayoutParams().height = layoutManager.getGraphHeight();
    }

    /**
     * Forces fontScale back to 1 and scaledDensity to density, so sp text sizes ignore the system
     * font size; if fontScale is already 1, nothing changes.
     */
    public static void adjustFontScale( Context context ) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    private void objPosition(LayoutManager.Orientation direction) {
        // Must come first, since getX, getY, getSize and getTextSize below depend on the
        // orientation.
        layoutManager.setOrientation(direction);
        for (HashMap.Entry<LayoutManager.ObjectID, View> entry : viewObjs.entrySet()) {
            entry.getValue().setX(layoutManager.getX(entry.getKey()));
            entry.getValue().setY(layoutManager.getY(entry.getKey()));
            entry.getValue().setLayoutParams(layoutManager.getSize(entry.getKey()));

            if(entry.getKey() == LayoutManager.ObjectID.BACKGROUND){
                if(direction == LayoutManager.Orientation.LANDSCAPE) {
                    ((ImageView)entry.getValue()).setImageResource(R.drawable.landscape_background);
                }
                else {
                    ((ImageView)entry.getValue()).setImageResource(R.drawable.portrait_background);
                }
            }

            LayoutManager.ObjectID ID = entry.getKey();
            // Only text views are resized here; buttons keep the size set in createButton.
            if(ID == LayoutManager.ObjectID.RECORD_TXT ||
                    ID == LayoutManager.ObjectID.HOLD_TXT ||
                    ID == LayoutManager.ObjectID.MAX_TXT ||
                    ID == LayoutManager.ObjectID.NUMBER_TXT ||
                    ID == LayoutManager.ObjectID.UNIT_TXT ||
                    ID == LayoutManager.ObjectID.CALIBRATE_TXT ||
                    ID == LayoutManager.ObjectID.DANGER_TXT ||
                    ID == LayoutManager.ObjectID.PROGRESS_BAR) {
                ((TextView)entry.getValue()).setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutManager.getTextSize(entry.getKey()));
            }
        }
    }

    /**
     * One sample per tick while recording; the loop ends the first time it runs with bLogging
     * false.
     */
    Handler loggingTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!bLogging){
                // Reached when a tick was already queued as recording stopped; it closes the file
                // and resets the button colour without rescheduling.
                sampleData.endWriteToFile();
                ((Button)viewObjs.get(LayoutManager.ObjectID.RECORD_BTN)).setTextColor(Color.WHITE);
            }
            else {
                // A false result from addSample switches recording off through recordBtnAction,
                // which ends the file.
                if(sampleData.addSample(protocol.measuredValue) == false){
                    recordBtnAction();
                } else {
                    // sampling interval is in seconds
                    loggingTimerHandler.sendEmptyMessageDelayed(0, sampleData.samplingInterval * 1000);
                }
            }
            // Reads sampleData.samplingInterval, so an interval changed by setRecordingEnv applies
            // from the next tick, e.g. 1 gives a 1000 ms delay.
            return true;
        }
    });

    /**
     * Redraws every refreshRate ms, e.g. 100 gives ten updates a second, until bPlayHandler is
     * cleared.
     */
    Handler displayTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            displayData();
            if(bPlayHandler)
                displayTimerHandler.sendEmptyMessageDelayed(0, refreshRate);
            return true;
        }
    });

    /**
     * Called once a second by calibrateTimerHandler, counting down from CALIBRATE_COUNT while
     * connected and starting over if the connection drops.
     */
    private void calibrateDevice() {
        if(bCalibrating && calibrateCount > 0 && protocol.bConnect)
            calibrateCount--;
        else if(bCalibrating && !protocol.bConnect)
            calibrateCount = CALIBRATE_COUNT;

        // From 50, the count reaches 1 after 49 connected ticks, and the current reading is then
        // handed to setZeroAlignment.
        if (bCalibrating && calibrateCount == 1){
            bCalibrating = false;
            protocol.setZeroAlignment(protocol.measuredValue);
        }
    }

    private void displayData() {
        // The live reading is shown only when not calibrating, with a headset plugged in and the
        // device connected; otherwise the else branch shows the status.
        if (!bCalibrating && bWiredHeadSetOn && protocol.bConnect) {
            ((TextView) viewObjs.get(LayoutManager.ObjectID.CALIBRATE_TXT)).setText("");
            ((TextView) viewObjs.get(LayoutManager.ObjectID.PROGRESS_BAR)).setText("");
            if (!bHold) {
                if (bGraphShow) {
                    mPlot.insertData(protocol.measuredValue);
                }
                if (maxValue < protocol.measuredValue) {
                    maxValue = protocol.measuredValue;
                }
                ((TextView) viewObjs.get(LayoutManager.ObjectID.NUMBER_TXT)).setText(protocol.measuredValue >= 1000 ? "OL" : protocol.valueString);
                viewObjs.get(LayoutManager.ObjectID.NUMBER_TXT).bringToFront();

                // With the defaults 10 and 35: 40 is red with DANGER shown, 20 is orange, and 10
                // stays green because the orange test is strict.
                if (protocol.measuredValue >= orangeBoundary) {
                    ((ImageView) viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG)).setImageResource(R.drawable.red);
                } else if (protocol.measuredValue > greenBoundary) {
                    ((ImageView) viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG)).setImageResource(R.drawable.orange);
                } else {
                    ((ImageView) viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG)).setImageResource(R.drawable.green);
                }
                viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG).invalidate();
                viewObjs.get(LayoutManager.ObjectID.DANGER_TXT).setVisibility(protocol.measuredValue < orangeBoundary ?  View.INVISIBLE : View.VISIBLE);
                viewObjs.get(LayoutManager.ObjectID.DANGER_TXT).bringToFront();

            }
            ((TextView) viewObjs.get(LayoutManager.ObjectID.UNIT_TXT)).setText(protocol.unitString);
            viewObjs.get(LayoutManager.ObjectID.UNIT_TXT).bringToFront();
            mPlot.setRangeTitle(protocol.unitString);
            if (protocol.bConnect) {
                ((ImageView) viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG)).setImageResource(R.drawable.audio_connect);
            } else {
                ((ImageView) viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG)).setImageResource(R.drawable.audio_disconnect);
                // On disconnect the calibration countdown restarts and the zero offset is cleared.
                calibrateCount = CALIBRATE_COUNT;
                protocol.setZeroAlignment(0);
            }
            viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG).bringToFront();
            if (bHold) {
                ((Button) viewObjs.get(LayoutManager.ObjectID.HOLD_BTN)).setTextColor(Color.GREEN);
                viewObjs.get(LayoutManager.ObjectID.HOLD_TXT).setVisibility(View.VISIBLE);
                viewObjs.get(LayoutManager.ObjectID.HOLD_TXT).bringToFront();
            } else {
                ((Button) viewObjs.get(LayoutManager.ObjectID.HOLD_BTN)).setTextColor(Color.WHITE);
                viewObjs.get(LayoutManager.ObjectID.HOLD_TXT).setVisibility(View.INVISIBLE);
            }
            if (bMax) {
                ((TextView) viewObjs.get(LayoutManager.ObjectID.MAX_TXT)).setText(String.format(getString(R.string.MAX) + ":%03d", maxValue));
                ((Button) viewObjs.get(LayoutManager.ObjectID.MAX_BTN)).setTextColor(Color.GREEN);
                viewObjs.get(LayoutManager.ObjectID.MAX_TXT).bringToFront();
            } else {
                ((TextView) viewObjs.get(LayoutManager.ObjectID.MAX_TXT)).setText("");
                ((Button) viewObjs.get(LayoutManager.ObjectID.MAX_BTN)).setTextColor(Color.WHITE);
            }
            if (bGraphShow) {
                ((Button) viewObjs.get(LayoutManager.ObjectID.GRAPH_BTN)).setTextColor(Color.GREEN);
                mPlot.bringToFront();
            } else {
                ((Button) viewObjs.get(LayoutManager.ObjectID.GRAPH_BTN)).setTextColor(Color.WHITE);
                // Resetting on each tick keeps a hidden graph empty.
                mPlot.reset();
            }
            if (bLogging) {
                ((TextView) viewObjs.get(LayoutManager.ObjectID.RECORD_TXT)).setText(String.format(logStringFormat, sampleData.count()));
            } else {
                ((TextView) viewObjs.get(LayoutManager.ObjectID.RECORD_TXT)).setText("");
            }
        } else {
            ((TextView) viewObjs.get(LayoutManager.ObjectID.UNIT_TXT)).setText("");
            ((TextView) viewObjs.get(LayoutManager.ObjectID.MAX_TXT)).setText("");
            ((TextView) viewObjs.get(LayoutManager.ObjectID.RECORD_TXT)).setText("");
            ((ImageView) viewObjs.get(LayoutManager.ObjectID.SCREEN_IMG)).setImageResource(R.drawable.green);
            // Without a live reading, the colour is green and the warning and hold labels are
            // hidden.
            viewObjs.get(LayoutManager.ObjectID.DANGER_TXT).setVisibility(View.INVISIBLE);
            viewObjs.get(LayoutManager.ObjectID.HOLD_TXT).setVisibility(View.INVISIBLE);
            ((TextView) viewObjs.get(LayoutManager.ObjectID.NUMBER_TXT)).setText("");

            // Calibration progress is (CALIBRATE_COUNT - calibrateCount) * 2 percent, e.g. a count
            // of 25 shows 50%.
            if (bCalibrating && protocol.bConnect) {
                ((ImageView) viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG)).setImageResource(R.drawable.audio_connect);
                ((TextView) viewObjs.get(LayoutManager.ObjectID.PROGRESS_BAR)).setText("");
                ((TextView) viewObjs.get(LayoutManager.ObjectID.CALIBRATE_TXT)).setText(String.format(getString(R.string.zero_calibrating) + "(%02d%%)", (CALIBRATE_COUNT - calibrateCount) * 2));
            } else {
                // Outside calibration with no connection, the zero offset is kept cleared.
                protocol.setZeroAlignment(0);
                ((ImageView) viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG)).setImageResource(R.drawable.audio_disconnect);
                // An unplugged jack shows identify_device; a plugged jack with no connection shows
                // connect_device and a growing progress line.
                if (!bWiredHeadSetOn) {
                    ((TextView) viewObjs.get(LayoutManager.ObjectID.CALIBRATE_TXT)).setText(R.string.identify_device);
                    ((TextView) viewObjs.get(LayoutManager.ObjectID.PROGRESS_BAR)).setText("");
                } else if (!protocol.bConnect) {
                    ((TextView) viewObjs.get(LayoutManager.ObjectID.CALIBRATE_TXT)).setText(R.string.connect_device);
                    // One ">" is added per tick; on the 20th tick the counter and string start
                    // over, so at most 19 arrows appear.
                    waitingCount++;
                    if (waitingCount % 20 == 0) {
                        waitingCount = 0;
                        progressString = "";
                    } else {
                        progressString += ">";
                    }
                    ((TextView) viewObjs.get(LayoutManager.ObjectID.PROGRESS_BAR)).setText(progressString);
                }
            }
            viewObjs.get(LayoutManager.ObjectID.CALIBRATE_TXT).bringToFront();
            viewObjs.get(LayoutManager.ObjectID.PROGRESS_BAR).bringToFront();
            viewObjs.get(LayoutManager.ObjectID.AUDIO_CONNECT_IMG).bringToFront();
        }
    }

    /**
     * State for the waiting animation, kept between display ticks.
     */
    int waitingCount = 0;
    String progressString = "";

    /**
     * Remembers that the current plug-in was already handled, so the setup below runs once each
     * time a headset is inserted.
     */
    private boolean bHaveHeadSet = false;

    Handler calibrateTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // A null receiver returns the current sticky headset broadcast without registering
            // anything; state 1 means plugged.
            Intent status = getApplicationContext().registerReceiver(null, filter);

            if(status != null)
                bWiredHeadSetOn = status.getIntExtra("state", 0) == 1;

            // Runs only when a headset appears: it starts calibration unless the info screen's
            // calibration mode is on, and sets the music stream to full volume.
            if(bHaveHeadSet == false && bWiredHeadSetOn){
                if(InfoViewController.bCalMode == false){
                    bCalibrating = true;
                    calibrateCount = CALIBRATE_COUNT;
                }
                bHaveHeadSet = true;

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // A value of -1 means no volume was saved yet, so the volume from before the first
                // plug-in is the one that is kept.
                if(dataProvider.orignVolume == -1){
                    dataProvider.orignVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
            }
            // Unplugging drops the connection and calibration and clears bHaveHeadSet, so the next
            // plug-in runs the setup again.
            if (bWiredHeadSetOn == false) {
                protocol.bConnect = false;
                bCalibrating = false;
                bHaveHeadSet = false;
            }
            // Runs after the headset state is updated, so the countdown sees this tick's
            // connection state.
            calibrateDevice();
            if(bPlayHandler)
                calibrateTimerHandler.sendEmptyMessageDelayed(0, 1000);
            return true;
        }
    });
}
