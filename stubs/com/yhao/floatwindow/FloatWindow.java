// Stand-in for the floating-window library's com.yhao.floatwindow (JitPack only, not on Maven
// Central). It keeps the builder names the app calls (i = width, j = y as a share of the screen
// height, d = move type, b = show on the desktop, a = build) and draws the view as an overlay
// window through WindowManager; without the overlay permission it reports onFail.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {

    private static Window window;

    public static IFloatWindow get() {
        return window;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void destroy() {
        if (window != null) {
            window.remove();
            window = null;
        }
    }

    public static class Builder {
        final Context context;
        View view;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        float yRatio;
        ViewStateListener stateListener;
        PermissionListener permissionListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder i(int width) {
            this.width = width;
            return this;
        }

        public Builder j(int type, float ratio) {
            this.yRatio = ratio;
            return this;
        }

        public Builder d(int moveType) {
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public Builder b(boolean desktopShow) {
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.stateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public void a() {
            if (window == null) {
                window = new Window(this);
            }
        }
    }

    static class Window implements IFloatWindow {
        final Builder builder;
        boolean added;

        Window(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void b() {
            Context context = builder.context;
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                if (builder.permissionListener != null) {
                    builder.permissionListener.onFail();
                }
                return;
            }
            if (added) {
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(builder.width,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.y = (int) (context.getResources().getDisplayMetrics().heightPixels * builder.yRatio);
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(builder.view, params);
            added = true;
            if (builder.permissionListener != null) {
                builder.permissionListener.onSuccess();
            }
            if (builder.stateListener != null) {
                builder.stateListener.onShow();
            }
        }

        void remove() {
            if (added) {
                ((WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE)).removeView(builder.view);
                added = false;
                if (builder.stateListener != null) {
                    builder.stateListener.onDismiss();
                }
            }
        }
    }
}
