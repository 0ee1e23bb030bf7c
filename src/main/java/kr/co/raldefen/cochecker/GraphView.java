/*
 * Draws one scrolling line series of numeric samples on an androidplot XY chart, in two modes:
 * live, where samples arrive one at a time, and playback, where a whole list is loaded at once.
 * Each instance is set up as a left plot (red line, full axes and grid) or a right plot (blue
 * line, bare, with range labels on the right), and `initPlot` must run first, since it picks the
 * data list, creates the series and sets `domainInterval`. In live mode every sample goes into a
 * static history list shared by all instances of the same side, and the drawn series holds only
 * the visible window. `scrollRealMode` and `onSizeChanged` refill that window from the history
 * through `fillData`. `zoom` and `scroll` only move the domain boundaries over the series already
 * drawn.
 */
package kr.co.raldefen.cochecker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class GraphView extends XYPlot {
    /**
     * Horizontal pixels per sample: the visible width in samples is `getWidth() / domainInterval`,
     * so a 1080 px view shows 54 samples.
     */
    static final int K_INIT_DOMAIN_INTERVAL = 20;
    /**
     * Number of empty sample slots kept free at the right edge while live data is streaming.
     */
    static final int K_EXTRA_RIGHT_POINTS = 7;
    static final int K_MAX_DISPLAY_DATA = 10000;
    static final int K_MIN_DISPLAY_DATA_ZOOM = 10;

    final float		labelWidth = PixelUtils.dpToPix(32);
    final float		rightMargin = PixelUtils.dpToPix(10);
    private double	yMin = 0;
    private double	yMax = 1;

    /**
     * Static, so the history outlives any one view and is shared by every left-side instance;
     * `reset` clears it for all of them.
     */
    private static ArrayList<Number>		leftDataList = new ArrayList<Number>(K_MAX_DISPLAY_DATA);
    private static ArrayList<Number>		rightDataList = new ArrayList<Number>(K_MAX_DISPLAY_DATA);
    private ArrayList<Number>				dataList = null;
    private SimpleXYSeries					mSeries = null;
    /**
     * True while the user is viewing past live data; new samples still go into the history but do
     * not move the drawn window.
     */
    private boolean							bScrolling = false;
    /**
     * Exclusive end index into the history of the window currently shown while scrolling.
     */
    private int								scrollMaxDomain = 0;
    int										minDomain;
    int										maxDomain;
    int 									domainInterval;
    public boolean							bIsRealMode = true;

    private boolean							bRight;
    public String							domainTitle;
    public String							rangeTitle;

    //////////////////////////////////////////////////////////////////////////////////////

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int formatId) {
        super(context, attrs, formatId);
    }

    /**
     * Settings such as domain step, origin line and label fonts apply to both sides; the
     * right-side branch strips borders, backgrounds, grid and domain labels so that only its line
     * and range labels are drawn. The right side's left padding equals the left plot's range-label
     * width.
     */
    public void initPlot(boolean bLeft) {
        bRight = !bLeft;
        XYGraphWidget widget = getGraphWidget();

        domainTitle = getContext().getString(R.string.graph_sample_number);
        rangeTitle = getContext().getString(R.string.range);

        widget.getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 1));
        widget.setRangeLabelWidth(labelWidth);
        widget.setPadding(0, 0, 0, 0);
        widget.setMargins(0, PixelUtils.dpToPix(20), 0, PixelUtils.dpToPix(15));

        if (bRight) {
            dataList = rightDataList;

            getDomainLabelWidget().setVisible(false);
            getRangeLabelWidget().setVisible(false);
            getTitleWidget().setVisible(false);
            setBorderPaint(null);
            setBackgroundPaint(null);
            widget.setRangeAxisLeft(false);
            widget.setBackgroundPaint(null);
            widget.setDomainLabelPaint(null);
            widget.setGridBackgroundPaint(null);
            widget.setDomainOriginLabelPaint(null);
            widget.setRangeOriginLinePaint(null);
            widget.setDomainGridLinePaint(null);
            widget.setRangeGridLinePaint(null);
            widget.getRangeLabelPaint().setTextAlign(Paint.Align.LEFT);
            widget.getRangeOriginLabelPaint().setTextAlign(Paint.Align.LEFT);
            widget.setPaddingLeft(labelWidth);
            widget.setPaddingRight(rightMargin);
            setUserDomainOrigin(0);
        } else {
            dataList = leftDataList;
            widget.setPaddingRight(rightMargin);
        }

        setRangeStepValue(7);
        setDomainStepValue(11);
        setDomainValueFormat(new DecimalFormat("#"));
        setUserRangeOrigin(0);

        // The legend is removed from the layout entirely rather than hidden.
        getLayoutManager().remove(getLegendWidget());

        // Set View
        setDomainInterval(K_INIT_DOMAIN_INTERVAL);

        getGraphWidget().setRangeLabelVerticalOffset(-10.0f);
        getGraphWidget().getDomainLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        getGraphWidget().getDomainLabelPaint().setTypeface(Typeface.SERIF);
        getGraphWidget().getRangeLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        getGraphWidget().getRangeLabelPaint().setTypeface(Typeface.SERIF);
        getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);
        getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
        getGraphWidget().getRangeLabelPaint().setColor(Color.RED);

        getRangeLabelWidget().getLabelPaint().setColor(Color.BLACK);
        getRangeLabelWidget().getLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        getRangeLabelWidget().getLabelPaint().setTypeface(Typeface.SERIF);
        getRangeLabelWidget().setOrientation(TextOrientationType.HORIZONTAL);
        getRangeLabelWidget().position(
                PixelUtils.dpToPix(20),
                XLayoutStyle.ABSOLUTE_FROM_LEFT,
                PixelUtils.dpToPix(5),
                YLayoutStyle.ABSOLUTE_FROM_TOP,
                AnchorPosition.LEFT_TOP
        );

        getDomainLabelWidget().getLabelPaint().setColor(Color.BLACK);
        getDomainLabelWidget().getLabelPaint().setTextSize(PixelUtils.dpToPix(12));
        getDomainLabelWidget().getLabelPaint().setTypeface(Typeface.SERIF);
        getDomainLabelWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.RELATIVE_TO_BOTTOM, AnchorPosition.BOTTOM_MIDDLE);

        mSeries = new SimpleXYSeries("Data");
        mSeries.useImplicitXVals();
        if (bRight) addSeries(mSeries, new LineAndPointFormatter(Color.BLUE, null, null, null));
        else		addSeries(mSeries, new LineAndPointFormatter(Color.RED, null, null, null));
    }

    /**
     * Before layout `getWidth()` is 0, which gives `maxDomain` 0; `onSizeChanged` recomputes it
     * once the view has a size, because `minDomain` is still 0.
     */
    private void setDomainInterval(int interval) {
        domainInterval = interval;

        minDomain = 0;
        maxDomain = getWidth() / interval;

        setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);

        setYaxisMinMax();
        // The right plot puts its domain origin line at the right edge of the window.
        if (bRight) setUserDomainOrigin(maxDomain);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // In playback mode a resize leaves the loaded series and its boundaries as they are.
        if (!bIsRealMode) return;

        // A window that starts at 0 keeps its left edge and grows or shrinks on the right;
        // otherwise the right edge stays fixed and the left edge moves. Example: `maxDomain` 30
        // and a new width of 54 samples gives `minDomain` -24, so the window shifts to 0..54.
        if (minDomain == 0) {
            maxDomain = getWidth() / domainInterval;
        }
        else {
            minDomain = maxDomain - getWidth() / domainInterval;

            if (minDomain < 0) {
                maxDomain -= minDomain;
                minDomain = 0;
            }
        }

        setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);

        setYaxisMinMax();
        if (bRight) setUserDomainOrigin(maxDomain);

        // 새로 그리기시 Data
        int start;
        int end;

        if (bScrolling) end = scrollMaxDomain;
        else			end = dataList.size();

        // The window is refilled with the newest samples that fit. Example: 100 samples and a
        // 54-wide window give start 46, which becomes 53 when live, so 47 points are drawn and 7
        // slots stay free at the right.
        start = end - (maxDomain - minDomain);

        if (start < 0) start = 0;
        else {
            if (!bScrolling) start += K_EXTRA_RIGHT_POINTS;
        }

        if (bIsRealMode) fillData(start, end);
    }

    /**
     * Samples are dropped only when visibility is exactly INVISIBLE.
     */
    public void insertData(Number n) {
        if (getVisibility() == INVISIBLE) return;

        // The history is capped at 10000 entries by dropping the oldest, so history indices shift
        // by one once the cap is reached.
        if (dataList.size() >= K_MAX_DISPLAY_DATA) dataList.remove(0);
        // While live, the series keeps at most `maxDomain - K_EXTRA_RIGHT_POINTS` points (47 for a
        // 54-wide window), matching the gap left by `onSizeChanged`.
        if (!bScrolling && mSeries.size() >= maxDomain - K_EXTRA_RIGHT_POINTS) mSeries.removeFirst();

        boolean bYAxisChange = true;
        // The Y range only ever widens; it goes back to 0..1 only in `reset`.
        if (n.doubleValue() < yMin) 		yMin = n.doubleValue();
        else if (n.doubleValue() > yMax)	yMax = n.doubleValue();
        else 								bYAxisChange = false;

        if (bYAxisChange) setYaxisMinMax();
        dataList.add(n);
        if (!bScrolling) mSeries.addLast(null, n);

        redraw();
    }

    private void setYaxisMinMax() {
        setRangeBoundaries(yMin, yMax, BoundaryMode.FIXED);
        // A span over 5 uses whole-number labels; the initial 0..1 span uses one decimal place.
        if (yMax - yMin > 5) setRangeValueFormat(new DecimalFormat("0"));
        else					setRangeValueFormat(new DecimalFormat("0.0"));

        // The axis titles are reapplied here, so every range change also refreshes them.
        setDomainLabel(domainTitle);
        setRangeLabel(rangeTitle);
    }

    public void reset() {
        dataList.clear();

        // The old series is swapped out for a fresh empty one with the same colour, rather than
        // being emptied in place.
        removeSeries(mSeries);
        mSeries = new SimpleXYSeries("Data");
        mSeries.useImplicitXVals();
        if (bRight) addSeries(mSeries, new LineAndPointFormatter(Color.BLUE, null, null, null));
        else		addSeries(mSeries, new LineAndPointFormatter(Color.RED, null, null, null));

        bScrolling = false;
        yMin = 0;
        yMax = 1;

        minDomain = 0;
        maxDomain = getWidth() / domainInterval;

        setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);

        setYaxisMinMax();
        if (bRight) setUserDomainOrigin(maxDomain);
    }

    /**
     * Enters playback mode for good; nothing in this class sets `bIsRealMode` back to true. The Y
     * range widens from its current bounds and is not reset first. The series is built straight
     * from `ary`, and the shared history list is left untouched.
     */
    public void loadAllData(ArrayList<Number> ary) {
        bIsRealMode = false;

        getGraphWidget().getDomainLabelPaint().setColor(Color.RED);

        for (Number n : ary) {
            if (n.doubleValue() < yMin) {
                yMin = n.doubleValue();
            }
            else if (n.doubleValue() > yMax) {
                yMax = n.doubleValue();
            }
        }

        setYaxisMinMax();

        removeSeries(mSeries);
        mSeries = new SimpleXYSeries(ary, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Data");
        mSeries.useImplicitXVals();
        if (bRight) addSeries(mSeries, new LineAndPointFormatter(Color.BLUE, null, null, null));
        else		addSeries(mSeries, new LineAndPointFormatter(Color.RED, null, null, null));

        minDomain = 0;
        // Fewer than 10 points still get a 10-wide domain, so 4 points fill 0..10.
        maxDomain = (ary.size() >= K_MIN_DISPLAY_DATA_ZOOM) ? ary.size() : K_MIN_DISPLAY_DATA_ZOOM;

        setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);


        if (bRight) setUserDomainOrigin(maxDomain);
    }

    /**
     * Scales the window around its centre by `factor`. Example: domain 0..100 with factor 0.5
     * gives a half-width of 25, so 25..75; a factor above 1 widens the window, which is then
     * clipped to 0..series size.
     */
    public void zoom(double factor) {
        float initDomain = maxDomain - minDomain;
        float domainOrigin = minDomain + initDomain / 2.0f;

        double factorDomain = initDomain * factor / 2.0;

        if (mSeries.size() <= K_MIN_DISPLAY_DATA_ZOOM) return;
        // K_MIN_DISPLAY_DATA_ZOOM / 2 is integer division, giving 5. Zooming in goes no narrower
        // than 10, and stops once the domain is at most 10 wide.
        if (factorDomain < K_MIN_DISPLAY_DATA_ZOOM / 2) factorDomain = K_MIN_DISPLAY_DATA_ZOOM / 2;
        if (initDomain <= K_MIN_DISPLAY_DATA_ZOOM && factorDomain <= K_MIN_DISPLAY_DATA_ZOOM / 2) return;

        minDomain = (int)(domainOrigin - factorDomain);
        maxDomain = (int)(domainOrigin + factorDomain);

        // 처음과 끝은 데이터 범위를 벗어나지 않게 한다.
        if (minDomain < 0) minDomain = 0;
        if (maxDomain > mSeries.size()) maxDomain = mSeries.size();

        setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);

        if (bRight) setUserDomainOrigin(maxDomain);
    }

    /**
     * Pans the window by `dx` pixels. It converts pixels to samples at the current density, with a
     * floor of 0.03 and doubled. Example: a 54-sample window over 1080 px gives 0.05, so dx 100
     * moves 10 samples.
     */
    public void scroll(float dx) {
        float initDomain = maxDomain - minDomain;

        float factor = initDomain / getWidth();
        if (factor < 0.03f) factor = 0.03f;
        float factorMove = dx * factor * 2.0f;


        int from = (int)initDomain;
        // It pans only when the window does not already show the whole series and the series has
        // more than 10 points; clamping keeps the window width equal to `from`.
        if (from != mSeries.size() && mSeries.size() > K_MIN_DISPLAY_DATA_ZOOM) {
            minDomain = minDomain + (int)factorMove;
            maxDomain = maxDomain + (int)factorMove;

            // 처음과 끝은 데이터 범위를 벗어나지 않게 한다.
            if (minDomain < 0) {
                minDomain = 0;
                maxDomain = from;
            }
            if (maxDomain > mSeries.size()) {
                maxDomain = mSeries.size();
                minDomain = maxDomain - from;
            }

            setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);

            if (bRight) setUserDomainOrigin(maxDomain);
        }
    }

    /**
     * Moves the live window through the history by `dx / domainInterval` samples. On the first
     * call it fixes the window's end at the current sample count, so later samples do not move the
     * view.
     */
    public void scrollRealMode(float dx) {
        int interval = maxDomain - minDomain;

        int factorMove = (int)(dx / domainInterval);

        int allCount;
        if (bIsRealMode) allCount = dataList.size();
        else				allCount = mSeries.size();


        // If there is less data than the window holds, there is nothing to scroll.
        if (interval > allCount) return;

        if (!bScrolling) {
            bScrolling = true;
            scrollMaxDomain = allCount;
        }
        int start = (scrollMaxDomain - interval) + factorMove;
        int end = scrollMaxDomain + factorMove;


        if (start < 0) {
            start = 0;
            end = interval;
        } else if (end >= allCount) {
            bScrolling = false;
            start = allCount - interval + K_EXTRA_RIGHT_POINTS;
            end = allCount;
        }
        scrollMaxDomain = end;

        fillData(start, end);
    }

    /**
     * The series uses implicit x values, so the copied samples are redrawn from x = 0 whatever
     * `start` is; indices past the end of the history are skipped.
     */
    private void fillData(int start, int end) {
        // 그래프에 표시되는 Data 채움
        while (mSeries.size() > 0) mSeries.removeLast();

        for (int i = start; i < end; i++) {
            if (dataList.size() <= i) break;

            mSeries.addLast(null, dataList.get(i));
        }
    }

    public int countData() {
        return dataList.size();
    }
}
