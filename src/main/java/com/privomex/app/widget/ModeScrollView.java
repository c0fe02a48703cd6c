/*
 * A horizontal bar with a pointer that the user drags. Each move inside the allowed span places
 * the pointer under the finger, turns the finger's screen x into a fraction across that span, and
 * stores temperature and time offsets scaled by that fraction through Func. The bounds use the
 * screen width, so they assume the bar runs across the full screen.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.utils.Func;

public class ModeScrollView extends LinearLayout {

    private Context context;
    /**
     * Kept in raw pixels, unlike the three dp values below, which are converted using display
     * density.
     */
    private float externalPadding;
    private float barMargin;
    private float barPadding;
    private float pointerWidth;
    private int screenWidth;

    private RelativeLayout barLayout;
    private TextView triangleText;

    public ModeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_mode_scroll, this, true);
        this.context = context;
        init();
    }

    private void init() {
        barLayout = findViewById(R.id.bar);
        triangleText = findViewById(R.id.triangle);
        // The bounds compare this width with getRawX, which is in screen coordinates.
        screenWidth = Func.getScreenWidth();
        Resources resources = context.getResources();
        barMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        barPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
        pointerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
        externalPadding = 70;

        barLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN is what lets this listener receive the
                    // ACTION_MOVE events that follow.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float posX = event.getRawX();
                        // The right bound mirrors the left one.
                        if (posX >= barMargin + barPadding + externalPadding && posX <= screenWidth - (barMargin + barPadding + externalPadding)) {
                            // Moves the pointer left by half its width so that it is centred under
                            // the finger.
                            posX = posX - pointerWidth / 2;
                            triangleText.setX(posX);
                            // Passes the raw x, not the shifted pointer position, so the offsets
                            // match the finger.
                            setTempAndTimeOffset(event.getRawX());
                        }
                        break;
                    default:
                        // Up, cancel and other actions return false and change nothing.
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Turns a raw screen x within the bar's span into offsets and stores them through Func.
     */
    private void setTempAndTimeOffset(float posX) {
        // rate is 0 at the left bound. With screenWidth 1080, margin and padding 30, and external
        // 70: the left bound is 130, the span is 820, and posX 540 gives 0.5. The right bound of
        // 950 gives 1.
        float rate = (posX - barMargin - barPadding - externalPadding) / (screenWidth - (barMargin + barPadding + externalPadding) * 2);
        // The temperature offset is negated and the time offset is not; values are truncated
        // toward zero, so if CONF.CONFIG_TEMP_OFFSET were 10, a rate of 0.55 would store -5.
        int tempOffset = -(int) (CONF.CONFIG_TEMP_OFFSET * rate);
        int timeOffset = (int) (CONF.CONFIG_TIME_OFFSET * rate);
        Func.setTempOffset(tempOffset);
        Func.setTimeOffset(timeOffset);
    }

}
