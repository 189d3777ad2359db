package com.galtenor.kxqp.yingyongbao.ui.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar for a preparing app.
 */
public class DownProgress extends ProgressBar {

    public DownProgress(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void updateProgress(int max, int progress) {
        setMax(max);
        setProgress(progress);
    }
}
