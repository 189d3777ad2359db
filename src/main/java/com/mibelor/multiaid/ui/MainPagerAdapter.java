/*
 * Adapts the main screen's page list to the pager. Item IDs equal positions, which stay stable
 * because pages are only appended to the list.
 */
package com.mibelor.multiaid.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibelor.multiaid.feedback.BaseFragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends BaseFragmentPagerAdapter {

    public final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
