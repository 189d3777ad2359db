package com.mibelor.multiaid.feedback.banner;

import android.util.SparseArray;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;

/**
 * One page of the main banner: its view, its texts by slot (0 title, 1 button, 2 description,
 * 3 icon) and, for an ad, the native ad and the factory it came from.
 */
public class BannerItem {
    public int position;
    public View view;
    public boolean isAd;
    public SparseArray<Object> contents = new SparseArray<>();
    public NativeAvd nativeAd;
    public int adType;
    public AvdsFactory factory;

    public BannerItem(int position) {
        this.position = position;
    }

    public int getAd_source() {
        return nativeAd == null ? -1 : nativeAd.getAd_source();
    }

    public String getAd_bid() {
        return nativeAd == null ? "" : nativeAd.data.adId;
    }

    public boolean getAd_flag_upload() {
        return nativeAd != null && nativeAd.isShowReported();
    }
}
