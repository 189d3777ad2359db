/*
 * Reacts to edits in the new-password field. It caps the field at 20 characters and empties the
 * confirm field when this one is cleared. It enables the submit button only when this field is
 * non-empty and both trimmed texts match, by the same rule as ConfirmPwdWatcher, so an edit in
 * either field can unlock it.
 */
package com.mibelor.multiaid.feedback;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.mibelor.multiaid.R;
import com.galtenor.kxqp.util.ResUtil;

/**
 * 新密码输入框的监听
 */
public class NewPwdWatcher extends PasswordResetActivity.BaseTextWatcher {
    private  final PasswordResetActivity activity;

    public NewPwdWatcher(PasswordResetActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int newPwdLength = editable.length();
        // Longer input is cut to its first 20 characters; setText fires this watcher again, and
        // that nested call sees exactly 20 characters and cuts nothing.
        if(newPwdLength > 20){
            String msg = ResUtil.getString(activity.context,R.string.account_password_length);
            ToastUtil.show(activity.context, msg);
            activity.newPwdInput.setText(editable.subSequence(0, 20));
            //保持输入完成后的光标位置
            activity.newPwdInput.setSelection(20);
        }

        if (TextUtils.isEmpty(editable)) {
            // Clearing the confirm field fires ConfirmPwdWatcher, which disables the button and
            // hides the confirm clear icon.
            if (activity.confirmPwdInput != null) {
                activity.confirmPwdInput.setText("");
            }
        }
        //判断是否做出相应的操作
        if (!TextUtils.isEmpty(editable)
                && activity.confirmPwdInput.getText().toString().trim().equals(activity.newPwdInput.getText().toString().trim())) {
            activity.confirmButton.setEnabled(true);
        } else {
            activity.confirmButton.setEnabled(false);
        }
        activity.confirmButton.setTextColor(ResUtil.getColor(
                activity.context, (activity.confirmButton.isEnabled()?R.color.app_title_white:R.color.image_item_text_color)));
        activity.clearNewPwdButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }
}
