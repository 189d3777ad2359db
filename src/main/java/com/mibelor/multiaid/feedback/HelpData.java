package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.pay.PU;

/**
 * 连续包月规则说明，其中 "如何取消" 可点击，弹出取消规则
 */
public class HelpData {
    private static final HelpData instance = new HelpData();

    public static HelpData getInstance() {
        return instance;
    }

    public SpannableString getCycleRuleText(Context context) {
        String text = context.getString(R.string.cycle_pay_help);
        String link = context.getString(R.string.how_to_cancel);
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(link);
        if (start != -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    PU.cancelCyclePay(context);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
