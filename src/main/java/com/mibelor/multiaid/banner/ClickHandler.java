package com.mibelor.multiaid.banner;

import android.os.SystemClock;
import android.view.View;

/**
 * A cell's click, told whether it repeats the one before within 800 ms.
 */
public abstract class ClickHandler implements View.OnClickListener {
    private long lastClick = -800L;

    public abstract void onItemClick(View view, boolean isRepeat);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        boolean repeat = now - lastClick < 800L;
        lastClick = now;
        onItemClick(view, repeat);
    }
}
