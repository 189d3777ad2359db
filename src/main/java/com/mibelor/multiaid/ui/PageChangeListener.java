package com.mibelor.multiaid.ui;

import androidx.viewpager.widget.ViewPager;

/**
 * Receives ViewPager page events for the MainActivity it was built with and keeps that reference
 * for its whole lifetime.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    public native void onPageScrollStateChanged(int state);

    @Override
    public native void onPageSelected(int position);
}
