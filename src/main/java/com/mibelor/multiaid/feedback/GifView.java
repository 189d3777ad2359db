package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF file of an ad cell; paused it shows the current frame.
 */
public class GifView extends View {
    private Movie movie;
    private boolean paused;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    public void setMovieResource(String path) {
        movie = Movie.decodeFile(path);
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = Math.max(1, movie.duration());
        if (!paused) {
            movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
            invalidate();
        }
        canvas.scale((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
        movie.draw(canvas, 0, 0);
    }
}
