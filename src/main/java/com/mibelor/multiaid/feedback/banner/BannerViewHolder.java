package com.mibelor.multiaid.feedback.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibelor.multiaid.R;

/**
 * The view of one banner page: the picture, the native ad frame and the "ad" label.
 */
public class BannerViewHolder {
    public final ViewGroup rootView;
    public final ImageView iconView;
    public final View adLabelView;

    public BannerViewHolder(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_main_banner, null);
        iconView = rootView.findViewById(R.id.iv_banner_icon);
        adLabelView = rootView.findViewById(R.id.tv_ad_label);
    }
}
