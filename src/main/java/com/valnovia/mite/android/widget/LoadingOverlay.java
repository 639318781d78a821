package com.valnovia.mite.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Dims the screen and shows a spinner while a status is awaited. While it is attached it takes
 * every touch, so the screen below cannot be used.
 */
public class LoadingOverlay extends FrameLayout {

    public LoadingOverlay(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
