/*
 * A variant of the SNR screen that always uses the snr_gauge_new layout and drives its own
 * progress bar.
 */
package com.valnovia.mite.android.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.valnovia.mite.android.R;

public class SNRGaugeActivityNew extends SNRGaugeActivity {
    /**
     * These hide the parent's fields of the same name, so updateProgress here writes to the views
     * found in this onCreate, not to those the parent sets.
     */
    ImageView bar;
    Space negativeSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getView is overridden, so the parent's onCreate has already chosen this same layout.
        setContentView(getView());

        bar = (ImageView)findViewById(R.id.progress_bar);
        negativeSpace = (Space)findViewById(R.id.negativeProgress);
    }

    @Override
    void updateProgress(float eb) {
        if (eb > 1) {
            eb = 1;
        }

        if (eb < 0) {
            eb = 0;
        }

        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams)bar.getLayoutParams();
        barParams.weight = eb;
        bar.setLayoutParams(barParams);

        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams)negativeSpace.getLayoutParams();
        spaceParams.weight = 1 - eb;
        negativeSpace.setLayoutParams(spaceParams);
    }

    @Override
    int getView() {
        return R.layout.snr_gauge_new;
    }
}
