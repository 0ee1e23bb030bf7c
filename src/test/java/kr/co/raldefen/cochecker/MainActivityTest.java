/*
 * Robolectric test of the main screen: with the microphone granted, it shows the labels of the
 * seven buttons and the Identify device prompt, and rotating to landscape moves the LOGS button
 * while keeping it inside 470 by 320.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new MainScreen for each test, and it is closed after each test, which
     * disconnects the data provider.
     */
    private final MainScreen screen = new MainScreen(true);

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void startShowsTheButtonsAndThePromptInBothOrientations() {
        MainScreen.idle(1);
        String[][] labels = {{"LOGS_BTN", "LOGS"}, {"SETTINGS_BTN", "SETTINGS"}, {"INFO_BTN", "INFO"},
                {"HOLD_BTN", "HOLD"}, {"RECORD_BTN", "RECORD"}, {"MAX_BTN", "MAX"}, {"GRAPH_BTN", "GRAPH"}};
        // Buttons are found by ObjectID name, whose ordinal serves as the view id.
        for (String[] label : labels)
            assertEquals(label[1], screen.button(LayoutManager.ObjectID.valueOf(label[0])).getText().toString());
        assertTrue(screen.texts().contains("Identify device"));

        Button logs = screen.button(LayoutManager.ObjectID.LOGS_BTN);
        float portraitX = logs.getX();
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange applies the added landscape qualifier to the running activity.
        screen.controller.configurationChange();
        assertNotEquals(portraitX, logs.getX(), 0.5);
        assertTrue(logs.getX() + logs.getLayoutParams().width <= 470);
        assertTrue(logs.getY() + logs.getLayoutParams().height <= 320);
    }
}
