/*
 * Robolectric tests of the INFO screen and the screens it opens: the version text, the hidden
 * calibration buttons, the tones those buttons put on the sensor jack, the four-page manual and
 * the distributor screen. Button taps are checked through the intents that Robolectric records as
 * started.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.raldefen.cochecker.device.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {
    private static InfoViewController info() {
        return Robolectric.buildActivity(InfoViewController.class).setup().get();
    }

    /**
     * Clicks the button and returns the intent it started, or null if it started none.
     */
    private static Intent started(InfoViewController info, int button) {
        info.findViewById(button).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    /** The tone that the jack carries, once the output thread has played the one expected. */
    private static int tone(int channel, int expected) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, until the channel is within 100 of the expected
        // tone. It then returns whatever is playing, so a miss fails the assertion with the actual
        // value instead of hanging.
        for (int i = 0; i < 100 && Math.abs(Sensor.playedFrequency(channel) - expected) > 100; i++) Thread.sleep(20);
        return Sensor.playedFrequency(channel);
    }

    @Test
    public void infoShowsTheVersionAndCalibrationButtonsSetTheTone() throws Exception {
        MainScreen screen = MainScreen.plugged(null);
        MainScreen.idle(1);
        screen.click(LayoutManager.ObjectID.INFO_BTN);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        // The main screen is paused and stopped before INFO is built from its intent, as when one
        // activity covers another.
        screen.controller.pause().stop();
        ActivityController<InfoViewController> controller = Robolectric.buildActivity(InfoViewController.class, intent).setup();
        InfoViewController info = controller.get();
        assertEquals("1.9.5", ((TextView) info.findViewById(R.id.version)).getText().toString());

        View button = info.findViewById(R.id.btn_100ppm);
        // The calibration buttons stay hidden through the first two taps on logImage and show
        // after the third.
        for (int tap = 0; tap < 3; tap++) {
            assertEquals(View.INVISIBLE, button.getVisibility());
            info.findViewById(R.id.logImage).performClick();
        }
        assertEquals(View.VISIBLE, button.getVisibility());

        // Each calibration button pairs with a tone on channel 0, checked within 100, while
        // channel 1 stays at 0.
        int[][] tones = {{R.id.btn_000ppm, 1000}, {R.id.btn_100ppm, 2000}, {R.id.btn_200ppm, 3000}, {R.id.btn_400ppm, 4000}};
        for (int[] tone : tones) {
            info.findViewById(tone[0]).performClick();
            assertEquals(tone[1], tone(0, tone[1]), 100);
            assertEquals(0, tone(1, 0));
        }
        // Stopping INFO brings channel 0 back to 0.
        controller.pause().stop();
        assertEquals(0, tone(0, 0));
        MainActivity.dataProvider.disConnect();
    }

    @Test
    public void manualTurnsItsFourPages() {
        Intent intent = started(info(), R.id.manual);
        ManualView manual = Robolectric.buildActivity(ManualView.class, intent).setup().get();
        View prev = manual.findViewById(R.id.prevPage);
        View next = manual.findViewById(R.id.nextPage);
        HashSet<Integer> pages = new HashSet<>();
        for (int page = 0; page < 4; page++) {
            assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, prev.getVisibility());
            assertEquals(page == 3 ? View.INVISIBLE : View.VISIBLE, next.getVisibility());
            // The top-left pixel of each page's picture is collected; four distinct values show
            // that each page shows its own image.
            pages.add(((BitmapDrawable) ((ImageView) manual.findViewById(R.id.manual)).getDrawable()).getBitmap().getPixel(0, 0));
            if (page < 3) next.performClick();
        }
        assertEquals(4, pages.size());
        // Going back from the last page brings the next button back.
        prev.performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void findDistributorOpensItsScreen() {
        Intent intent = started(info(), R.id.find_distributor_btn);
        assertEquals(FindDistributorActivity.class.getName(), intent.getComponent().getClassName());
        // The started screen builds and its window is on display.
        assertTrue(Robolectric.buildActivity(FindDistributorActivity.class, intent).setup().get().getWindow().getDecorView().isShown());
    }
}
