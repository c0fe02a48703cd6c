/*
 * Stand-in for the plain-pie library's PieAngleAnimation (az.plainpie.animation), which no
 * registry serves: sweeps the ring of a PieView from empty up to its percentage over the duration.
 */
package az.plainpie.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

public class PieAngleAnimation extends Animation {
    private final PieView pieView;

    public PieAngleAnimation(PieView pieView) {
        this.pieView = pieView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setPieAngle(pieView.getPercentage() * 3.6f * interpolatedTime);
    }
}
