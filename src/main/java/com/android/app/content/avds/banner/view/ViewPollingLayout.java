package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its views one at a time, moving to the next every few seconds until paused; resume or
 * new views start the moving again.
 */
public class ViewPollingLayout extends FrameLayout {
    private static final long INTERVAL = 5000L;
    private List<View> viewList = new ArrayList<>();
    private int current;
    private boolean paused;
    private final Runnable next = this::showNext;

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void updateViews(List<View> views) {
        removeCallbacks(next);
        paused = false;
        viewList = new ArrayList<>(views);
        current = -1;
        showNext();
    }

    public void pause() {
        removeCallbacks(next);
        paused = true;
    }

    public void resume() {
        if (paused && viewList.size() > 1) {
            postDelayed(next, INTERVAL);
        }
        paused = false;
    }

    private void showNext() {
        removeAllViews();
        if (viewList.isEmpty()) {
            return;
        }
        current = (current + 1) % viewList.size();
        View view = viewList.get(current);
        if (view.getParent() == null) {
            addView(view);
        }
        if (viewList.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }
}
