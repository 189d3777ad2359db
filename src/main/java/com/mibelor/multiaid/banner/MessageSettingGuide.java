package com.mibelor.multiaid.banner;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.component.DialogFactory;

/**
 * The steps that turn the app's notifications on, with a button that opens the settings.
 */
public class MessageSettingGuide {

    public void show(Context context) {
        Dialog dialog = DialogFactory.create(context, R.layout.dialog_message_setting_guide);
        dialog.findViewById(R.id.tv_right).setOnClickListener(v -> {
            dialog.dismiss();
            NotificationHelper.openNotificationSettings(context);
        });
        dialog.show();
    }
}
