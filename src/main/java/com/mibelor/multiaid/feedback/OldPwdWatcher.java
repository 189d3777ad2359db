/*
 * Ties the step-one send button to the old-password field: the button is enabled only while the
 * field holds any text, its color follows that state, and the clear icon shows only for non-empty
 * text.
 */
package com.mibelor.multiaid.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mibelor.multiaid.R;
import com.galtenor.kxqp.util.ResUtil;

/**
 * Implements TextWatcher directly rather than extending the activity's inner BaseTextWatcher, so
 * no outer-bound constructor call is needed; the two callbacks it does not use stay empty.
 */
public class OldPwdWatcher   implements TextWatcher {
    private  final PasswordResetActivity activity;

    public OldPwdWatcher(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            activity.sendButton.setEnabled(false);
        } else {
            activity.sendButton.setEnabled(true);
        }
        activity.sendButton.setTextColor(ResUtil.getColor(
                activity.context, (activity.sendButton.isEnabled()?R.color.app_title_white:R.color.image_item_text_color)));
        //输入框为空是隐藏清除按钮，否则显示
        activity.clearOldPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }
}
