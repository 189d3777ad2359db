package com.mibelor.multiaid.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: one square thumbnail per picture; a tap goes to the listener.
 */
public class PhotoAdapter extends BaseAdapter {

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, PhotoItem item, int position);
    }

    private final Activity activity;
    private List<PhotoItem> photos = new ArrayList<>();
    private OnPhotoClickListener listener;

    public PhotoAdapter(Activity activity, List<PhotoItem> photos) {
        this.activity = activity;
        setData(photos);
    }

    public void setData(List<PhotoItem> photos) {
        this.photos = photos == null ? new ArrayList<>() : photos;
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : activity.getResources().getDisplayMetrics().widthPixels / 4;
            view = new ImageView(activity);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        PhotoItem item = getItem(position);
        Glide.with(activity).load(item.uri != null ? item.uri : item.path).into(view);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhotoClick(v, item, position);
            }
        });
        return view;
    }
}
