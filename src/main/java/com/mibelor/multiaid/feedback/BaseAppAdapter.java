package com.mibelor.multiaid.feedback;

import android.widget.BaseAdapter;

import com.mibelor.multiaid.ui.MainFragment;

import java.util.List;

/**
 * The base of the app grids: a list of clones comes in through setData, and a delete asked for an
 * item goes to the grid's own menu.
 */
public abstract class BaseAppAdapter extends BaseAdapter {
    public MainFragment mainFragment;

    /** A fresh list of clones for the grid. */
    public void setData(List list) {
        onAppsLoaded(list);
    }

    public void onAppsLoaded(List list) {
        onListLoaded(list);
    }

    public void onListLoaded(List<AppInfo> list) {
    }

    public void onDataRefreshed() {
        notifyDataSetChanged();
    }

    public void refresh() {
        onDataRefreshed();
    }

    public AdapterCallback getCallback() {
        return null;
    }

    /** The user asked to delete the clone: the grid's menu confirms it and removes it. */
    public void removeApp(AppInfo app) {
        onItemDelete(app);
    }

    public void onItemDelete(AppInfo app) {
        showEditMenu(app);
    }

    public void showEditMenu(AppInfo app) {
    }
}
