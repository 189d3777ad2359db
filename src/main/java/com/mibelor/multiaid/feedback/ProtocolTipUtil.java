package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.widget.CheckBox;

import com.mibelor.multiaid.R;

/**
 * Tells the user to tick the protocol box before going on.
 */
public class ProtocolTipUtil {

    public static void showProtocolTip(Context context, CheckBox protocolCheck) {
        protocolCheck.requestFocus();
        ToastUtil.showToast(context, R.string.protocol_tip);
    }
}
