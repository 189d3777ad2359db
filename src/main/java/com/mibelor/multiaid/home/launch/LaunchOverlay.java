package com.mibelor.multiaid.home.launch;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AppInfo;

/**
 * The overlay shown over the home page while a clone starts: its icon and a starting line.
 */
public class LaunchOverlay {
    private static final LaunchOverlay INSTANCE = new LaunchOverlay();
    private AppInfo app;
    private View anchor;
    private boolean showing;
    private boolean animated;
    private boolean isPrivate;
    private PopupWindow window;

    public static LaunchOverlay getInstance() {
        return INSTANCE;
    }

    /** Only a screen can hold the overlay. */
    public boolean isEnabled(Context context) {
        return context instanceof Activity;
    }

    public LaunchOverlay setApp(AppInfo app) {
        this.app = app;
        return this;
    }

    public LaunchOverlay setShowing(boolean showing) {
        this.showing = showing;
        return this;
    }

    public LaunchOverlay setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public LaunchOverlay setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        return this;
    }

    public LaunchOverlay setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public void show(Context context, boolean again) {
        if (!showing || app == null || anchor == null || (window != null && window.isShowing() && !again)) {
            return;
        }
        hide();
        TextView text = new TextView(context);
        text.setText(context.getString(R.string.launching_app, isPrivate ? "" : app.getName()));
        text.setGravity(Gravity.CENTER);
        if (app.getIcon() != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), app.getIcon()), null, null);
        }
        window = new PopupWindow(text, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (animated) {
            window.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        window.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }

    public boolean isHidden() {
        return window == null || !window.isShowing();
    }

    public void hide() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        window = null;
    }
}
