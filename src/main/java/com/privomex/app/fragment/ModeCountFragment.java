/*
 * Builds a screen of three pie charts for day, month and year. Each pie gets fixed inner text
 * ("60", "40", "30"), the same padding, text size, black text and white and gray backgrounds, and
 * its own fill colour (green, purple, blue). Each pie starts a PieAngleAnimation as soon as the
 * view is created, so the animation replays whenever the view is recreated.
 */
package com.privomex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import com.privomex.app.R;

public class ModeCountFragment extends Fragment {

    /**
     * Views cached from the inflated layout; only onCreateView uses them.
     */
    private PieView pieViewDay;
    private PieView pieViewMonth;
    private PieView pieViewYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_count, container, false);
        pieViewDay = (PieView) view.findViewById(R.id.pieview_day);
        pieViewMonth = (PieView) view.findViewById(R.id.pieview_month);
        pieViewYear = (PieView) view.findViewById(R.id.pieview_year);

        // The inner text is a fixed literal, not derived from any data in this class.
        pieViewDay.setInnerText("60");
        pieViewDay.setPieInnerPadding(26);
        pieViewDay.setPercentageTextSize(18);
        // Resources.getColor resolves each colour resource to an ARGB int. The three pies share
        // every setting except the percentage colour.
        pieViewDay.setTextColor(getResources().getColor(R.color.black));
        pieViewDay.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewDay.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewDay.setPercentageBackgroundColor(getResources().getColor(R.color.colorGreen1));

        // The animation is bound to this pie and started at once; all three use 1000 ms, so the
        // pies animate together.
        PieAngleAnimation animDay = new PieAngleAnimation(pieViewDay);
        animDay.setDuration(1000); //This is the duration of the animation in millis
        pieViewDay.startAnimation(animDay);

        pieViewMonth.setInnerText("40");
        pieViewMonth.setPieInnerPadding(26);
        pieViewMonth.setPercentageTextSize(18);
        pieViewMonth.setTextColor(getResources().getColor(R.color.black));
        pieViewMonth.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewMonth.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewMonth.setPercentageBackgroundColor(getResources().getColor(R.color.colorPurple1));

        PieAngleAnimation animMonth = new PieAngleAnimation(pieViewMonth);
        animMonth.setDuration(1000); //This is the duration of the animation in millis
        pieViewMonth.startAnimation(animMonth);

        pieViewYear.setInnerText("30");
        pieViewYear.setPieInnerPadding(26);
        pieViewYear.setPercentageTextSize(18);
        pieViewYear.setTextColor(getResources().getColor(R.color.black));
        pieViewYear.setInnerBackgroundColor(getResources().getColor(R.color.white));
        pieViewYear.setMainBackgroundColor(getResources().getColor(R.color.colorGray1));
        pieViewYear.setPercentageBackgroundColor(getResources().getColor(R.color.colorBlue2));

        PieAngleAnimation animYear = new PieAngleAnimation(pieViewYear);
        animYear.setDuration(1000); //This is the duration of the animation in millis
        pieViewYear.startAnimation(animYear);

        return view;
    }


}
