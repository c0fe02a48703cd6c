/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls. It draws each data set's entries as a
 * line in the set's colour, filled below down to the fill formatter's value with the set's fill
 * drawable; the settings that it does not need to draw are kept.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws only the lines and their fills: MPAndroidChart handles drag, scale, pinch and highlight
 * touches, but here those settings are only stored and no touch is handled.
 */
public class LineChart extends View implements LineDataProvider {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private float phase = 1;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean dragEnabled, scaleEnabled, touchEnabled = true, pinchZoom, drawGridBackground;
    private float maxHighlightDistance;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMaxHighlightDistance(float distance) {
        maxHighlightDistance = distance;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Shows the data; the left axis starts at its lowest value, or at 0 when none is lower. */
    public void setData(LineData data) {
        // MPAndroidChart fits the axis range to the data unless a minimum is set; here both axis
        // minimums are reset on every call to the lowest entry or 0, whichever is lower, replacing
        // any minimum set before: entries 5, 12 and 30 give 0, while -4 and 9 give -4.
        this.data = data;
        float min = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                min = Math.min(min, entry.getY());
            }
        }
        axisLeft.setAxisMinimum(min);
        axisRight.setAxisMinimum(min);
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /** Grows the lines in from the left and from the bottom over the durations. */
    public void animateXY(int durationX, int durationY) {
        // One animator, running for the longer of the two durations, drives a single phase in both
        // directions, where MPAndroidChart animates X and Y each over its own duration; 500 and
        // 1500 give one 1500 ms sweep.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the view stays blank, where MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        float left = offsetLeft, top = offsetTop;
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = axisLeft.getAxisMinimum() + 1;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float minY = axisLeft.getAxisMinimum();
        float spanX = Math.max(maxX - minX, 1);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            int shown = Math.max(1, (int) Math.ceil(entries.size() * phase));
            Path line = new Path();
            float x = 0, firstX = 0;
            for (int i = 0; i < shown; i++) {
                Entry entry = entries.get(i);
                x = left + (entry.getX() - minX) / spanX * width;
                float y = top + height - (entry.getY() * phase - minY) / (maxY - minY) * height;
                if (i == 0) {
                    firstX = x;
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                float fillValue = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this) : minY;
                float fillY = top + height - (fillValue - minY) / (maxY - minY) * height;
                Path fill = new Path(line);
                fill.lineTo(x, fillY);
                fill.lineTo(firstX, fillY);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    drawable.setBounds((int) left, (int) top, (int) (left + width), (int) (top + height));
                    drawable.setAlpha(set.getFillAlpha());
                    drawable.draw(canvas);
                } else {
                    canvas.drawColor(set.getColor());
                }
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
        }
    }
}
