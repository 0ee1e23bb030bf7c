package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The one-plot graph of the main screen and of the export tab: a left-side GraphView that keeps
 * its titles, follows touch and saves itself as a picture.
 */
public class SingleGraph extends GraphView {
    private float lastX;
    private float lastDistance;

    public SingleGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts again from no series. A domain title set before is kept, so a new refresh rate
     * survives the reinitialisation.
     */
    public void initPlot() {
        String title = domainTitle;
        clear();
        initPlot(true);
        if (title != null) setDomainTitle(title);
    }

    public void setDomainTitle(String title) {
        domainTitle = title;
        setDomainLabel(title);
    }

    public void setRangeTitle(String title) {
        rangeTitle = title;
        setRangeLabel(title);
    }

    public void show(Activity activity, boolean bShow) {
        setVisibility(bShow ? VISIBLE : INVISIBLE);
        if (bShow) bringToFront();
    }

    public void loadAllDataWithFullWidth(ArrayList<Number> ary) {
        loadAllData(ary);
        redraw();
    }

    /**
     * format 1 writes a PNG, 2 a JPEG, of the graph as it is drawn.
     */
    public void saveGraphIntoFile(File file, int format) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(format == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One finger scrolls by the distance it moved, two fingers zoom a history graph by the ratio
     * of their distances: spreading them narrows the domain.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float newDistance = distance(event);
                    // The live series holds only the visible window, so only history zooms.
                    if (!bIsRealMode) zoom(lastDistance / newDistance);
                    lastDistance = newDistance;
                } else {
                    // Both scrolls move whole samples and drop the rest, so lastX moves on by the
                    // samples moved only, and small moves add up.
                    float dx = lastX - event.getX();
                    if (bIsRealMode) {
                        scrollRealMode(dx);
                        lastX -= (int) (dx / domainInterval) * domainInterval;
                    } else {
                        // The same samples per pixel as scroll.
                        float factor = Math.max((float) (maxDomain - minDomain) / getWidth(), 0.03f);
                        scroll(dx);
                        lastX -= (int) (dx * factor * 2.0f) / (factor * 2.0f);
                    }
                }
                redraw();
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
