package com.mibelor.multiaid.feedback.banner;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows or hides the home page's banner block (hidden while a clone launches).
 */
public class BannerManager {
    private static final BannerManager INSTANCE = new BannerManager();
    private WeakReference<View> banner = new WeakReference<>(null);
    private boolean visible = true;

    public static BannerManager getInstance() {
        return INSTANCE;
    }

    public void setBanner(View view) {
        banner = new WeakReference<>(view);
    }

    public BannerManager setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public void refresh() {
        View view = banner.get();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
