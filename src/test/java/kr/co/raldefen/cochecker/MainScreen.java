package kr.co.raldefen.cochecker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.raldefen.cochecker.device.Sensor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity as the tests see it: started, idled in looper time, read by its texts. */
class MainScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    MainScreen(boolean grant) {
        MainActivity.bWiredHeadSetOn = false;
        InfoViewController.bCalMode = false;
        InfoViewController.calibraionValue = 0;
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Plugs the sensor with a reading (null: silent), then starts the app with the microphone granted. */
    static MainScreen plugged(Integer reading) {
        Sensor.plug(RuntimeEnvironment.getApplication(), reading);
        return new MainScreen(true);
    }

    static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Waits in real time until the recording thread has decoded a frame with this value. */
    void awaitValue(int value) throws InterruptedException {
        Protocol protocol = MainActivity.dataProvider.protocol;
        for (int i = 0; i < 500 && !(protocol.bConnect && protocol.measuredValue == value); i++) Thread.sleep(10);
    }

    /** Through the zero calibration, 49 ticks of about a second, with the sensor at the given baseline. */
    void calibrate(int baseline) throws InterruptedException {
        Sensor.setReading(baseline);
        awaitValue(baseline);
        idle(55);
    }

    /** Gives the sensor a reading and lets the screen show it. */
    void read(int raw, int shown) throws InterruptedException {
        Sensor.setReading(raw);
        awaitValue(shown);
        idle(0.2);
    }

    /** The resource ids of the images on the main screen. */
    List<Integer> images() {
        List<Integer> images = new ArrayList<>();
        ViewGroup frame = activity.findViewById(R.id.FrameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
                images.add(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        }
        return images;
    }

    Button button(LayoutManager.ObjectID id) {
        return activity.findViewById(id.ordinal());
    }

    void click(LayoutManager.ObjectID id) {
        button(id).performClick();
    }

    /** Texts of the visible text views of the main screen, buttons aside. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        ViewGroup frame = activity.findViewById(R.id.FrameLayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE
                    && ((TextView) view).length() > 0)
                texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    void close() {
        MainActivity.dataProvider.disConnect();
        controller.pause().stop().destroy();
    }
}
