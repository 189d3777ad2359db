package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.multiaid.DragState;

/**
 * The offline ad apps of the home grid: the one being launched, whether its cell still waits for
 * its "new" animation, and the ad icons loaded so far.
 */
public class AdCache {
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);
    private final AppShortcutGridAdapter adapter;
    private boolean enabled = true;
    private boolean loading;
    private boolean pendingAnim;
    private boolean newApp;
    private int loadResult;

    public AdCache(Context context, AppShortcutGridAdapter adapter) {
        this.adapter = adapter;
    }

    public static Bitmap getBitmap(String url) {
        return url == null ? null : bitmaps.get(url);
    }

    /** Starts an ad app: its cell gets the "new" animation once the grid shows it. */
    public void launch(AppInfo app, Context context, View view) {
        if (!enabled) {
            return;
        }
        loading = true;
        newApp = true;
        pendingAnim = true;
        adapter.startApp(app);
    }

    public void cancelLoading() {
        loading = false;
    }

    public void setLoadResult(int result) {
        loadResult = result;
    }

    public void notifyChanged() {
        adapter.notifyDataSetChanged();
    }

    public boolean hasPendingAnim() {
        return pendingAnim;
    }

    public boolean hasNewApp() {
        return newApp;
    }

    public void playAnim(View view, ImageView pointView, TextView nameView, ImageView frontView) {
        pendingAnim = false;
        pointView.setAlpha(0f);
        pointView.animate().alpha(1f).setDuration(500).withEndAction(() -> DragState.animating = false).start();
    }

    public void onLaunched() {
        newApp = false;
        loading = false;
    }

    public void reload(Context context) {
        loading = loadResult >= 0;
        adapter.notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void release() {
        loading = false;
        pendingAnim = false;
        newApp = false;
    }
}
