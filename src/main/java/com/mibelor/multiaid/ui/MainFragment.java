package com.mibelor.multiaid.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The home page of the main screen's pager: the grid of cloned apps.
 */
public class MainFragment extends Fragment {

    public static Context getContextOf(MainFragment fragment) {
        return fragment.getContext();
    }
}
