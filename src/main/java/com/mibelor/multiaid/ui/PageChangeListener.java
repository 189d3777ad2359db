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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // A swipe selects the page's tab as a tap on the tab does.
    @Override
    public void onPageSelected(int position) {
        activity.selectTab(activity.tabPages.indexOf(activity.fragments.get(position)));
    }
}
