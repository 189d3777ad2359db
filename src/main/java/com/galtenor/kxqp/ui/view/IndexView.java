package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the add list: "热" (the top), A to Z and "#", one under the other.
 * Touching a letter tells the listener its letter and position; letting go tells it the touch
 * ended. The letters of the rows on screen are drawn highlighted.
 */
public class IndexView extends View {

    public interface OnLetterChangeListener {
        void onLetterReleased();

        void onLetterChanged(char letter, int position);
    }

    private static final String LETTERS = "热ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int highlightColor = Color.parseColor("#2196F3");
    private int textColor = Color.GRAY;
    private int touched = -1;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private OnLetterChangeListener mListener;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setmListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    /** Highlights the letters from start to end, the sections of the rows on screen. */
    public void updateVisibleRange(char start, char end) {
        rangeStart = LETTERS.indexOf(start);
        rangeEnd = LETTERS.indexOf(end);
        invalidate();
    }

    private float rowHeight() {
        return paint.getTextSize() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * LETTERS.length()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            boolean inRange = rangeStart >= 0 && i >= rangeStart && i <= rangeEnd;
            paint.setColor(i == touched || inRange ? highlightColor : textColor);
            float y = getPaddingTop() + row * i + (row + paint.getTextSize()) / 2 - paint.descent() / 2;
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length();
        int position = Math.max(0, Math.min(LETTERS.length() - 1, (int) ((event.getY() - getPaddingTop()) / row)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (position != touched) {
                    touched = position;
                    if (mListener != null) {
                        mListener.onLetterChanged(LETTERS.charAt(position), position);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (mListener != null) {
                    mListener.onLetterReleased();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
