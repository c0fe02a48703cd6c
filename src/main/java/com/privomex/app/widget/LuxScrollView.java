/*
 * A ScrollView whose scrolling can be turned off at run time. While scrolling is off it neither
 * intercepts its children's touches nor handles its own, which leaves gestures to its children,
 * such as a view that is dragged.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LuxScrollView extends ScrollView {

    /**
     * Scrolling is on by default, so the view behaves like a plain ScrollView until
     * setEnableScrolling(false) is called.
     */
    private boolean enableScrolling = true;

    public LuxScrollView(Context context) {
        super(context);
    }

    public LuxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnableScrolling()) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false while disabled lets every touch reach the child views without the scroll
        // view taking it over.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnableScrolling()) {
            return super.onTouchEvent(ev);
        }
        // Returning false reports the event as not consumed, so while disabled it goes back up to
        // the parent.
        return false;
    }
}
