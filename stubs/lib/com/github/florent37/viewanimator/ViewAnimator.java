/*
 * Stand-in for com.github.florent37.viewanimator.ViewAnimator, which no registry serves: the
 * chained animations that the app calls, handed on to android.animation.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View view;
    private final List<Animator> animators = new ArrayList<Animator>();
    private long duration = 300;
    private boolean waitForHeight;

    private ViewAnimator(View view) {
        this.view = view;
    }

    /**
     * The chained animation calls are made on the ViewAnimator itself; in the library, animate
     * returns an AnimationBuilder that carries them.
     */
    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /** Starts only once the view has been laid out and has a height. */
    public ViewAnimator waitForHeight() {
        waitForHeight = true;
        return this;
    }

    public ViewAnimator height(float... heights) {
        ValueAnimator animator = ValueAnimator.ofFloat(heights);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) (float) (Float) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animators.add(animator);
        return this;
    }

    public ViewAnimator swing() {
        animators.add(ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
        return this;
    }

    public ViewAnimator slideTopIn() {
        animators.add(ObjectAnimator.ofFloat(view, "translationY", -view.getHeight() - view.getTop(), 0));
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        return this;
    }

    public ViewAnimator fadeIn() {
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (waitForHeight && view.getHeight() == 0) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    set.start();
                    return true;
                }
            });
        } else {
            set.start();
        }
    }
}
