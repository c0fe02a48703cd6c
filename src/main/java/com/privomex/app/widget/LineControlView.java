/*
 * Draws three control points on a chart of fixed height and turns each point's vertical position
 * into a value between 200 and 250. It labels each value as an offset in °C or °F. In "clear_temp"
 * mode it paints the view white. In "set_temp" mode it joins the points with two curved strokes,
 * draws the points and their labels, and recomputes temp1..temp3 from the y values. Points move by
 * touch only after enableTouch. setTemps places them from values instead. The getters return what
 * the last onDraw computed.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.utils.Func;

public class LineControlView extends View {

    /**
     * One Paint is shared by all fills and text; the typeface and text size set in set mode stay
     * on it for later draws.
     */
    private Paint paint = new Paint();
    /**
     * Only "clear_temp" and "set_temp" are assigned; any value other than "set_temp" draws the
     * white background.
     */
    private String mode; // clear mode, set mode
    private boolean touchable;
    private boolean isFirstTouch;

    /**
     * onDraw recomputes x1, x2 and x3 on every draw from the width, so between draws only the y
     * values carry point positions.
     */
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int x3;
    private int y3;

    /**
     * Written only in onDraw from y1..y3, so they stay at their previous values until the view is
     * drawn again.
     */
    private int temp1;
    private int temp2;
    private int temp3;

    public LineControlView(Context context) {
        super(context);
        init();
    }

    public LineControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mode = "clear_temp";
        touchable = false;
        isFirstTouch = true;
        // The view has not been laid out in the constructor, so getWidth returns 0 here; onDraw
        // sets the real value.
        x2 = getWidth() / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The height is the CONF chart height, not the measured view height, so the value mapping
        // does not depend on layout size.
        int width = getViewWidth(), height = getViewHeight();

        if (mode.equals("set_temp")) {
            x1 = 30;
            x2 = getWidth() / 2;
            x3 = width - 30;

            // Draw curved line
            int radius = 80;
            // The curves are drawn before the circles so the point markers sit on top of the line
            // ends.
            drawCurvedArrow(x1, y1, x2, y2, radius, getResources().getColor(R.color.colorGreen3), 10, canvas);
            drawCurvedArrow(x2, y2, x3, y3, radius, getResources().getColor(R.color.colorPurple2), 10, canvas);

            // Draw circle
            paint.setColor(getResources().getColor(R.color.colorGreen1));
            canvas.drawCircle(x1, y1, 26, paint);

            paint.setColor(getResources().getColor(R.color.colorPurple2));
            canvas.drawCircle(x2, y2, 26, paint);

            paint.setColor(getResources().getColor(R.color.colorPurple3));
            canvas.drawCircle(x3, y3, 26, paint);

            paint.setColor(getResources().getColor(R.color.white));
            canvas.drawCircle(x1, y1, 10, paint);
            canvas.drawCircle(x2, y2, 10, paint);
            canvas.drawCircle(x3, y3, 10, paint);

            // Draw texts
            Typeface tf = getResources().getFont(R.font.ralewaysemibold);
            paint.setTypeface(tf);
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);

            // The displayed temperatures are truncated back from pixel positions, so a value given
            // to setTemps can come back one lower after tempToY and yToTemp.
            temp1 = yToTemp(y1);
            temp2 = yToTemp(y2);
            temp3 = yToTemp(y3);

            String text1, text2, text3;
            int center, fahrenheitTemp1, fahrenheitTemp2, fahrenheitTemp3;
            if (Func.getUnit().equals("c")) {
                // The offsets are measured from the midpoint of the CONF range; for example, with
                // a range of 200 to 250 the midpoint is 225, so 230 shows "+5 °C" and 225 shows "0
                // °C", because zero gets no plus sign.
                center = (CONF.CONFIG_CENTIGRADE_MAX_TEMP - CONF.CONFIG_CENTIGRADE_MIN_TEMP) / 2 + CONF.CONFIG_CENTIGRADE_MIN_TEMP;

                if (temp1 - center > 0) {
                    text1 = "+" + (temp1 - center) + " °C";
                } else {
                    text1 = (temp1 - center) + " °C";
                }

                if (temp2 - center > 0) {
                    text2 = "+" + (temp2 - center) + " °C";
                } else {
                    text2 = (temp2 - center) + " °C";
                }

                if (temp3 - center > 0) {
                    text3 = "+" + (temp3 - center) + " °C";
                } else {
                    text3 = (temp3 - center) + " °C";
                }

                // Labels sit 60 px below each point; the middle one moves 45 px left and the right
                // one 90 px left so their text stays near the point and inside the view.
                canvas.drawText(text1, x1, y1 + 60, paint);
                canvas.drawText(text2, x2 - 45, y2 + 60, paint);
                canvas.drawText(text3, x3 - 90, y3 + 60, paint);
            } else {
                // In Fahrenheit each point is compared with its own base constant rather than with
                // one shared centre.
                fahrenheitTemp1 = Func.toFahrenheit(temp1);
                fahrenheitTemp2 = Func.toFahrenheit(temp2);
                fahrenheitTemp3 = Func.toFahrenheit(temp3);

                if (fahrenheitTemp1 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP1 > 0) {
                    text1 = "+" + (fahrenheitTemp1 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP1) + " °F";
                } else {
                    text1 = (fahrenheitTemp1 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP1) + " °F";
                }

                if (fahrenheitTemp2 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP2 > 0) {
                    text2 = "+" + (fahrenheitTemp2 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP2) + " °F";
                } else {
                    text2 = (fahrenheitTemp2 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP2) + " °F";
                }

                if (fahrenheitTemp3 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP3 > 0) {
                    text3 = "+" + (fahrenheitTemp3 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP3) + " °F";
                } else {
                    text3 = (fahrenheitTemp3 - CONF.CONFIG_BASE_FAHRENHEIT_TEMP3) + " °F";
                }

                canvas.drawText(text1, x1, y1 + 60, paint);
                canvas.drawText(text2, x2 - 45, y2 + 60, paint);
                canvas.drawText(text3, x3 - 90, y3 + 60, paint);
            }

        } else {
            // Paints the whole view white, covering any curve that was drawn earlier.
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled, events skip this block and go straight to the base View
        // handling.
        if (touchable) {
            // On the first accepted touch, unless setTemps placed them, the left and right points
            // start at half the view height.
            if (isFirstTouch) {
                y1 = getHeight() / 2;
                y3 = getHeight() / 2;
                isFirstTouch = false;
            }
            int width = getWidth();
            int x = 0, y = 0;
            int temp;
            // Any accepted event switches to set mode, even a move or up event, or a touch outside
            // the allowed value range.
            mode = "set_temp";
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Step 1: Get X and Y Coordinates
                x = (int) event.getX();
                y = (int) event.getY();
                //Step 2: Get Point of interaction (on touch) and redraw
                temp = yToTemp(y);
                // Only a press whose value falls in (200, 250] moves a point; a press in the
                // bottom padding maps below 200 and is ignored.
                if (200 < temp && temp <= 250) {
                    // The horizontal position picks the point: within 150 px of the left edge
                    // moves the left point, within 150 px of the right edge moves the right one,
                    // and anything in between moves the middle one.
                    if (x < 150) {
                        y1 = y;
                    } else if (x > width - 150) {
                        y3 = y;
                    } else {
                        x2 = x;
                        y2 = y;
                    }
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void enableTouch() {
        touchable = true;
    }

    public void disableTouch() {
        touchable = false;
    }

    public void clearTemp() {
        mode = "clear_temp";
        invalidate();
    }

    /**
     * Stores point heights only. getTemp1..3 reflect these values after the next draw. A first
     * touch after this keeps them.
     */
    public void setTemps(Integer temp1, Integer temp2, Integer temp3) {
        mode = "set_temp";
        isFirstTouch = false;
        y1 = tempToY(temp1);
        y2 = tempToY(temp2);
        y3 = tempToY(temp3);
        invalidate();
    }

    public Integer getTemp1() {
        return temp1;
    }

    public Integer getTemp2() {
        return temp2;
    }

    public Integer getTemp3() {
        return temp3;
    }

    private Integer tempToY(Integer temp) {
        Float height = (float) getViewHeight();
        int padding = CONF.CONFIG_ADVANCED_MODE_CHART_PADDING;
        // Maps 200 to the bottom padding line and 250 to the top one; for example, with height 400
        // and padding 20, a value of 225 gives 380 - 0.5 * 360 = 200.
        return (int) (height - padding - (temp - 200) / 50.0 * (height - padding * 2));
    }

    private Integer yToTemp(Integer y) {
        Float height = (float) getViewHeight();
        int padding = CONF.CONFIG_ADVANCED_MODE_CHART_PADDING;
        // Inverse of tempToY: with height 400 and padding 20, y 20 gives 250, y 200 gives 225, and
        // y 380 gives 200, with the fraction truncated toward zero.
        return (int) (250.0 - (double) (50 * (y - padding)) / (height - padding * 2));
    }

    /**
     * Bends the curve by offsetting a control point from the segment's midpoint by radius,
     * perpendicular to the segment; from (0,0) to (200,0) with radius 80 the point is (100,-80),
     * above the line on screen.
     */
    private void drawCurvedArrow(int x1, int y1, int x2, int y2, int radius, int color, int lineWidth, Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);

        Path path = new Path();
        int midPointX = (x2 - x1) / 2 + x1;
        int midPointY = (y2 - y1) / 2 + y1;
        double angle = Math.atan2(midPointY - y1, midPointX - x1);
        double a1 = Math.toRadians(Math.toDegrees(angle) - 90);

        float pointX = (float) (midPointX + radius * Math.cos(a1));
        float pointY = (float) (midPointY + radius * Math.sin(a1));
        path.moveTo(x1, y1);
        // Because the first control point equals the start point, the bend comes only from the
        // second control point.
        path.cubicTo(x1, y1, pointX, pointY, x2, y2);
        canvas.drawPath(path, paint);
    }

    private Integer getViewWidth() {
        return getWidth();
    }

    private Integer getViewHeight() {
        return CONF.CONFIG_ADVANCED_MODE_CHART_HEIGHT;
    }

}
