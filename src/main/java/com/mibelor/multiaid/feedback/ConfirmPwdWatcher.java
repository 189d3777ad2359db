/*
 * Keeps the step-two submit button and this field's clear icon in line with the confirm field: the
 * button is enabled only when this field is non-empty and its trimmed text equals the trimmed
 * new-password text, and its color follows that state.
 */
package com.mibelor.multiaid.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.mibelor.multiaid.R;
import com.galtenor.kxqp.util.ResUtil;

/**
 * 编辑框中确认密码
 */
public class ConfirmPwdWatcher extends PasswordResetActivity.BaseTextWatcher {
    private final PasswordResetActivity activity;

    public ConfirmPwdWatcher(PasswordResetActivity activity) {
        // BaseTextWatcher is an inner class of the activity, so its constructor must be called
        // through an outer instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //确认密码非空且与新密码一致时才可提交
        if(TextUtils.isEmpty(editable) || !activity.confirmPwdInput.getText().toString().trim().equals(activity.newPwdInput.getText().toString().trim())){
            activity.confirmButton.setEnabled(false);

        }else {
            activity.confirmButton.setEnabled(true);
        }
        activity.confirmButton.setTextColor(ResUtil.getColor(
                activity.context, (activity.confirmButton.isEnabled()?R.color.app_title_white:R.color.image_item_text_color)));

        activity.clearConfirmPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }
}
