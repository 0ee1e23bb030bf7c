package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.XYSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    private MainScreen screen;
    private SingleGraph graph;

    @Before
    public void calibrate() throws Exception {
        screen = MainScreen.plugged(null);
        screen.calibrate(0);
        graph = screen.activity.findViewById(R.id.graph);
    }

    @After
    public void close() {
        screen.close();
    }

    static XYSeries series(SingleGraph graph) {
        return graph.getSeriesSet().iterator().next();
    }

    /** A touch at these x positions, one a finger, for an action of the finger with this index. */
    static MotionEvent touch(int action, int index, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        return MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger from one x to another in this many equal moves. */
    static void drag(SingleGraph graph, float from, float to, int moves) {
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, from));
        for (int i = 1; i <= moves; i++)
            graph.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, from + (to - from) * i / moves));
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, to));
    }

    /** Two fingers 100 px apart move to 200 px apart. */
    static void pinchOut(SingleGraph graph) {
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 200));
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 50, 250));
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 50, 250));
        graph.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 50));
    }

    static double[] domain(SingleGraph graph) {
        graph.calculateMinMaxVals();
        return new double[]{graph.getCalculatedMinX().doubleValue(), graph.getCalculatedMaxX().doubleValue()};
    }

    @Test
    public void graphTakesEachReadingAndOffClearsIt() throws Exception {
        screen.click(LayoutManager.ObjectID.GRAPH_BTN);
        assertEquals(View.VISIBLE, graph.getVisibility());
        screen.read(12, 12);
        MainScreen.idle(0.5);
        assertTrue(graph.countData() >= 4);
        assertEquals(12, series(graph).getY(series(graph).size() - 1).intValue());
        assertEquals("time(unit: 1 second)", graph.getDomainLabel());
        assertEquals("ppm", graph.getRangeLabel());

        screen.click(LayoutManager.ObjectID.GRAPH_BTN);
        MainScreen.idle(0.2);
        assertEquals(View.INVISIBLE, graph.getVisibility());
        assertEquals(0, graph.countData());
        assertEquals(0, series(graph).size());
    }

    @Test
    public void dragScrollsTheLiveGraphAndPinchLeavesIt() throws Exception {
        screen.click(LayoutManager.ObjectID.GRAPH_BTN);
        MainScreen.idle(5);
        // 320 px at 20 px a sample show 16 samples, 7 of them kept free at the right while live.
        assertEquals(9, series(graph).size());

        // 20 px a sample: back 10 samples, then forward 9 and 1 in moves of half a sample.
        drag(graph, 80, 280, 1);
        drag(graph, 280, 100, 18);
        assertEquals(16, series(graph).size());
        drag(graph, 100, 80, 2);
        assertEquals(9, series(graph).size());

        drag(graph, 200, 280, 1);
        assertEquals(16, series(graph).size());
        int count = graph.countData();
        MainScreen.idle(1);
        assertTrue(graph.countData() > count);
        assertEquals(16, series(graph).size());

        // The live window does not zoom: its series starts at the domain's left edge.
        pinchOut(graph);
        assertArrayEquals(new double[]{0, 16}, domain(graph), 0);

        // Back at the newest sample the series follows the readings again.
        drag(graph, 2000, 100, 1);
        screen.read(12, 12);
        assertEquals(12, series(graph).getY(series(graph).size() - 1).intValue());
    }
}
