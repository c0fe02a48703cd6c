/*
 * A two-button toggle that sets the shared temperature and time offsets through Func. Bake sets
 * both offsets to zero, and mix sets them to the CONF offsets. Each tap also swaps the two
 * buttons' text colours and backgrounds so that the chosen button looks selected. Until the first
 * tap, the look comes from the layout and no offsets are written.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.utils.Func;

public class ModeButtonView extends LinearLayout {

    private Context context;

    private Button bakeButton;
    private Button mixButton;

    public ModeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_mode_button, this, true);
        this.context = context;
        init();
    }

    private void init() {
        bakeButton = findViewById(R.id.bake);
        mixButton = findViewById(R.id.mix);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bake:
                        // Bake clears any offsets set earlier, for example by the slider in
                        // ModeScrollView.
                        Func.setTempOffset(0);
                        Func.setTimeOffset(0);
                        // "#dcb577" marks the selected button and "#cfcfcf" the unselected one;
                        // the mix branch uses the same pair the other way round.
                        bakeButton.setTextColor(Color.parseColor("#dcb577"));
                        mixButton.setTextColor(Color.parseColor("#cfcfcf"));
                        bakeButton.setBackgroundResource(R.drawable.bg_mode_btn_left_select);
                        mixButton.setBackgroundResource(R.drawable.bg_mode_btn_right_unselect);
                        break;
                    case R.id.mix:
                        // Mix stores the full CONF offsets, with the temperature offset kept
                        // positive.
                        Func.setTempOffset(CONF.CONFIG_TEMP_OFFSET);
                        Func.setTimeOffset(CONF.CONFIG_TIME_OFFSET);
                        bakeButton.setTextColor(Color.parseColor("#cfcfcf"));
                        mixButton.setTextColor(Color.parseColor("#dcb577"));
                        bakeButton.setBackgroundResource(R.drawable.bg_mode_btn_left_unselect);
                        mixButton.setBackgroundResource(R.drawable.bg_mode_btn_right_select);
                        break;
                    default:
                        break;
                }
            }
        };

        bakeButton.setOnClickListener(onClickListener);
        mixButton.setOnClickListener(onClickListener);
    }

}
