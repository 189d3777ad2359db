package com.mibelor.multiaid.banner;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.multiaid.feedback.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's folder list: one row per folder with its name and picture count.
 */
public class FolderAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ImageFolder> folders;

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        this.folders = folders == null ? new ArrayList<>() : folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(activity);
            int padding = DensityUtil.dp2px(activity, 16);
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        ImageFolder folder = getItem(position);
        view.setText(folder.name + " (" + folder.images.size() + ")");
        return view;
    }
}
