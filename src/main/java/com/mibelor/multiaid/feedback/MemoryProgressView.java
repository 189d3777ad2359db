package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.multiaid.R;

/**
 * The task manager's memory bar (0 to 100): up to the clones' share (setMyMemory, a percentage)
 * in their colour, from there to the progress in the system's colour, the rest as free memory.
 */
public class MemoryProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private float myMemory;

    public MemoryProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setMyMemory(float percent) {
        myMemory = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = getWidth() / 100f;
        float mine = Math.min(progress, myMemory);
        bar(canvas, R.color.task_last_color, 0, 100 * unit);
        bar(canvas, R.color.task_my_color, 0, mine * unit);
        bar(canvas, R.color.task_os_color, mine * unit, progress * unit);
    }

    private void bar(Canvas canvas, int color, float from, float to) {
        if (to > from) {
            paint.setColor(getResources().getColor(color));
            canvas.drawRect(from, 0, to, getHeight(), paint);
        }
    }
}
