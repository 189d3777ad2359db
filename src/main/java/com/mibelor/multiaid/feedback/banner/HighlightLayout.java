package com.mibelor.multiaid.feedback.banner;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-window overlay that dims everything but one view, which shows through a rounded hole.
 */
public class HighlightLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BannerListener highlight;

    public HighlightLayout(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        paint.setColor(0x99000000);
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void setHighlightInfo(BannerListener highlight) {
        this.highlight = highlight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (highlight != null) {
            path.addRoundRect(highlight.rect, highlight.radius, highlight.radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Where the hole goes: the target view's bounds in the window, grown by a padding (dp), with
     * rounded corners (dp) or square ones.
     */
    public static class BannerListener {
        private final float density;
        private final RectF rect = new RectF();
        private float radius;

        public BannerListener(Activity activity) {
            density = activity.getResources().getDisplayMetrics().density;
        }

        public BannerListener setTargetView(View view, int padding, int radius, boolean round) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            float pad = padding * density;
            rect.set(location[0] - pad, location[1] - pad, location[0] + view.getWidth() + pad, location[1] + view.getHeight() + pad);
            this.radius = round ? radius * density : 0;
            return this;
        }

        public RectF getRect() {
            return rect;
        }
    }
}
