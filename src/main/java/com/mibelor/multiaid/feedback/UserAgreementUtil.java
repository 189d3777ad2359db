package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.widget.CheckBox;

import com.mibelor.multiaid.R;

public class UserAgreementUtil {

    /**
     * 未勾选协议时的提示
     */
    public static void showAgreeTip(Context context, CheckBox checkBox) {
        ToastUtil.show(context, R.string.agree_protocol_first);
        checkBox.requestFocus();
    }
}
