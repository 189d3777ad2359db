package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the memory bar's legend: a coloured dot, its name and its memory in MB.
 */
public class MemoryLayout extends LinearLayout {
    private final ImageView dotView;
    private final TextView nameView;
    private final TextView memoryView;

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        dotView = new ImageView(context);
        addView(dotView, new LayoutParams(dot, dot));
        nameView = new TextView(context);
        nameView.setPadding(dot / 2, 0, dot / 2, 0);
        addView(nameView);
        memoryView = new TextView(context);
        addView(memoryView);
    }

    public void setDrawableName(int drawableRes) {
        dotView.setImageResource(drawableRes);
    }

    public void setNameText(int stringRes) {
        nameView.setText(stringRes);
    }

    public void setMemoryText(String memory) {
        memoryView.setText(memory + "M");
    }
}
