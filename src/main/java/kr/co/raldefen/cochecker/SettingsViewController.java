/*
 * Edits the recording and display settings. Values arrive as intent extras with defaults, are
 * shown in a switch, seek bars and number fields, and each widget listener writes straight into
 * the matching field. The sampling interval is kept in seconds and split across a minute bar and a
 * second bar; plus and minus buttons change it and then update both bars. On back, the fields are
 * stored in the shared preferences file and returned in a result intent under the same keys, so
 * the caller gets the edits without rereading the preferences.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsViewController extends Activity {
    //key
    static final String CONTINUOUS_LOGGING = "continuous logging";
    /**
     * Each key names both a stored preference and an intent extra, so values round-trip between
     * the launching intent, the result intent and the saved settings.
     */
    static final String REFRESH_RATE = "refresh rate";
    static final String MAX_NUM_OF_REC_IN_FILE = "max number of records in a file";
    static final String SAMPLING_INTERVAL = "sampling interval";
    static final String GREEN_BOUNDARY = "green boundary";
    static final String ORANGE_BOUNDARY = "orange boundary";

    /**
     * These are used only as tags for the two interval bars and are never stored.
     */
    static final String MINUTE_RATE = "minute rate";
    static final String SECOND_RATE = "second rate";

    private boolean bContinuousRecording;
    private int refreshRate;
    private int maxSamples;
    /**
     * The interval is in seconds; the buttons keep it between 1 and 3599, which is 59 min 59 s.
     */
    private int samplingInterval;
    private int greenBoundary;
    private int orangeBoundary;

    private Switch continuousSwitch;
    private SeekBar refreshRateBar;
    private SeekBar maxSamplesBar;
    private SeekBar minuteBar;
    private SeekBar secondBar;

    private TextView refreshRateText;
    private TextView maxSamplesText;
    private TextView samplingIntervalText;
    private EditText greenBoundaryEditText;
    private EditText orangeBoundaryEditText;

    @Override
    public void onBackPressed(){
        // The same values go to the preferences and to the result; apply writes the preferences
        // asynchronously.
        SharedPreferences sp = getSharedPreferences(MainActivity.SETTING_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editSetting = sp.edit();
        editSetting.putBoolean(CONTINUOUS_LOGGING, bContinuousRecording);
        editSetting.putInt(REFRESH_RATE, refreshRate);
        editSetting.putInt(MAX_NUM_OF_REC_IN_FILE, maxSamples);
        editSetting.putInt(SAMPLING_INTERVAL, samplingInterval);
        editSetting.putInt(ORANGE_BOUNDARY, orangeBoundary);
        editSetting.putInt(GREEN_BOUNDARY, greenBoundary);
        editSetting.apply();

        Intent intent = new Intent();
        intent.putExtra(CONTINUOUS_LOGGING, bContinuousRecording);
        intent.putExtra(REFRESH_RATE, refreshRate);
        intent.putExtra(MAX_NUM_OF_REC_IN_FILE, maxSamples);
        intent.putExtra(SAMPLING_INTERVAL, samplingInterval);
        intent.putExtra(ORANGE_BOUNDARY, orangeBoundary);
        intent.putExtra(GREEN_BOUNDARY, greenBoundary);
        setResult(RESULT_OK, intent);

        // This must come after setResult, because super finishes the activity, and the result is
        // taken at finish.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.adjustFontScale(this);
        setContentView(R.layout.settings_view_layout);

        Intent intent = getIntent();
        bContinuousRecording = intent.getBooleanExtra(CONTINUOUS_LOGGING, false);
        refreshRate = intent.getIntExtra(REFRESH_RATE, 100);
        maxSamples = intent.getIntExtra(MAX_NUM_OF_REC_IN_FILE, 100);
        samplingInterval = intent.getIntExtra(SAMPLING_INTERVAL, 1);
        greenBoundary = intent.getIntExtra(GREEN_BOUNDARY, 10);
        orangeBoundary = intent.getIntExtra(ORANGE_BOUNDARY, 35);

        //set up values
        greenBoundaryEditText = findViewById(R.id.setting_green_boundary);
        greenBoundaryEditText.setText(String.format("%d", greenBoundary));
        greenBoundaryEditText.setTag(GREEN_BOUNDARY);
        greenBoundaryEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field keeps the last parsed value, so clearing the field saves the
                // previous number.
                if (editable.length() > 0) {
                    greenBoundary = Integer.parseInt(editable.toString());
                }
            }
        });

        orangeBoundaryEditText = findViewById(R.id.setting_orange_boundary);
        orangeBoundaryEditText.setText(String.format("%d", orangeBoundary));
        orangeBoundaryEditText.setTag(ORANGE_BOUNDARY);
        orangeBoundaryEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    orangeBoundary = Integer.parseInt(editable.toString());
                }
            }
        });

        continuousSwitch = findViewById(R.id.continuous_rec_switch);
        // The checked state is set before the listener is attached, so the initial value triggers
        // no callback.
        continuousSwitch.setChecked(bContinuousRecording);
        continuousSwitch.setTag(CONTINUOUS_LOGGING);
        continuousSwitch.setOnCheckedChangeListener(switchChangeListener);

        refreshRateText = findViewById(R.id.pref_refresh_rate_text);
        refreshRateText.setText(String.format(getString(R.string.settings_refresh_rate) + " (%d ms)", refreshRate));

        samplingIntervalText = findViewById(R.id.sampling_interval_text);
        setSampleIntervalText();

        maxSamplesText = findViewById(R.id.max_samples_text);
        maxSamplesText.setText(String.format(getString(R.string.max_num_of_samples) + " (%d)", maxSamples));

        refreshRateBar = findViewById(R.id.pref_refresh_rate_seekBar);
        refreshRateBar.setTag(REFRESH_RATE);
        // The initial progress is set before the listener is attached, so the starting value is
        // not snapped to hundreds.
        refreshRateBar.setProgress(refreshRate);
        refreshRateBar.setOnSeekBarChangeListener(seekBarChangeListener);

        maxSamplesBar = findViewById(R.id.max_num_of_samples_seekBar);
        maxSamplesBar.setTag(MAX_NUM_OF_REC_IN_FILE);
        maxSamplesBar.setProgress(maxSamples);
        maxSamplesBar.setOnSeekBarChangeListener(seekBarChangeListener);

        minuteBar = findViewById(R.id.minute_seek_bar);
        minuteBar.setTag(MINUTE_RATE);
        // For example, 125 s splits into 2 on the minute bar and 5 on the second bar.
        minuteBar.setProgress(samplingInterval / 60);
        minuteBar.setOnSeekBarChangeListener(seekBarChangeListener);
        secondBar = findViewById(R.id.second_seek_bar);
        secondBar.setTag(SECOND_RATE);
        secondBar.setProgress(samplingInterval % 60);
        secondBar.setOnSeekBarChangeListener(seekBarChangeListener);

        Button minute_minus_btn = findViewById(R.id.minute_minus_btn);
        minute_minus_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (samplingInterval < 60) {
                    return;
                }
                // For example, 125 s becomes 65 s, with the minute bar at 1 and the second bar
                // still at 5.
                samplingInterval -= 60;
                minuteBar.setProgress(samplingInterval / 60);
                // At exactly 60 s, moving the minute bar to 0 makes its listener rebuild the
                // interval as 0 from the bars; moving the second bar to 1 then makes it 1 s.
                if (samplingInterval == 0) {
                    secondBar.setProgress(1);
                }
                setSampleIntervalText();
            }
        });

        Button minute_plus_btn = findViewById(R.id.minute_plus_btn);
        minute_plus_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The minute step stops once the interval reaches 59 minutes: 3550 stays as it is,
                // while 3539 becomes 3599.
                if (samplingInterval >= (59*60)) { //59 minute
                    return;
                }
                samplingInterval += 60;
                minuteBar.setProgress(samplingInterval / 60);
                setSampleIntervalText();
            }
        });

        Button second_minus_btn = findViewById(R.id.second_minus_btn);
        second_minus_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // One second is the floor.
                if (samplingInterval == 1) {
                    return;
                }
                int interval = --samplingInterval;
                // Both bars follow, minutes first, since the listener rebuilds the interval from
                // them; 1 min 0 s minus one second gives 0 min 59 s.
                minuteBar.setProgress(interval / 60);
                secondBar.setProgress(interval % 60);
                setSampleIntervalText();
            }
        });

        Button second_plus_btn = findViewById(R.id.second_plus_btn);
        second_plus_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 3599 s is the ceiling.
                if (samplingInterval == (59*60)+59) { //59 minute 59 second
                    return;
                }
                int interval = ++samplingInterval;
                minuteBar.setProgress(interval / 60);
                secondBar.setProgress(interval % 60);
                setSampleIntervalText();
            }
        });

    }

    private void setSampleIntervalText() {
        samplingIntervalText.setText(String.format(getString(R.string.settings_logging_interval) +" (%d "+ getString(R.string.minute) + " %d"+ getString(R.string.second) +")", samplingInterval / 60, samplingInterval % 60));
    }

    /**
     * One listener serves all four bars, which it tells apart by tag; the tags are the same
     * constant strings passed to setTag, so == matches them.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getTag() == REFRESH_RATE) {
                if (fromUser) {
                    // A user drag snaps down to a whole hundred, with a floor of 100: 250 becomes
                    // 200, and 40 becomes 100.
                    if (progress < 100) {
                        progress = 100;
                    }
                    progress = progress / 100 * 100;
                    // setProgress calls this listener again with fromUser false, so the field and
                    // the text follow the snapped value.
                    refreshRateBar.setProgress(progress);
                }
                refreshRate = progress;
                refreshRateText.setText(String.format(getString(R.string.settings_refresh_rate) + " (%d ms)", refreshRate));
            } else if (seekBar.getTag() == MAX_NUM_OF_REC_IN_FILE) {
                if (fromUser) {
                    if (progress < 100) {
                        progress = 100;
                    }
                    progress = progress / 100 * 100;
                    maxSamplesBar.setProgress(progress);
                }
                maxSamples = progress;
                maxSamplesText.setText(String.format(getString(R.string.max_num_of_samples) + " (%d)", maxSamples));
            } else if (seekBar.getTag() == MINUTE_RATE) {
                if (fromUser) {
                    // Zero minutes with zero seconds would give a zero interval, so the second bar
                    // is moved to 1.
                    if (progress == 0 && secondBar.getProgress() == 0) {
                        secondBar.setProgress(1);
                    }
                    minuteBar.setProgress(progress);
                }
                // The interval is rebuilt from both bars rather than from progress, so it stays
                // correct when the other bar was changed just above.
                samplingInterval = minuteBar.getProgress() * 60 + secondBar.getProgress();
                setSampleIntervalText();
            } else if (seekBar.getTag() == SECOND_RATE) {
                if (fromUser) {
                    if (progress == 0 && minuteBar.getProgress() == 0) {
                        // Same floor as the minute bar: 0 min 0 s becomes 0 min 1 s.
                        progress = 1;
                    }
                    secondBar.setProgress(progress);
                }
                samplingInterval = minuteBar.getProgress() * 60 + secondBar.getProgress();
                setSampleIntervalText();
            }
        }
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar)  {}
    };

    CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getTag() == CONTINUOUS_LOGGING) {
                bContinuousRecording = isChecked;
            }
        }
    };
}
