package com.android.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.NotificationHelper;
import com.mibelor.multiaid.feedback.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置：按通知快照的顺序列出各通知渠道是否开启，并可去系统设置；进入时弹出每天一次的消息设置提示，
 * 当天已提示过则在通知偏少时弹出底部引导。
 */
public class MessageSettingActivity extends BaseFragmentActivity {
    public LinearLayout channelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        channelList = findViewById(R.id.ll_channels);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_open_settings).setOnClickListener(v -> NotificationHelper.openNotificationSettings(this));
        // From here on the app keeps a snapshot of its notification channels.
        NotificationHelper.saveAlreadyAppliedFlag(this, getPackageName(), true);
        if (!NotificationHelper.showNotificationPopup(this, getPackageName(), null)) {
            NotificationHelper.showMessageSettingBottomDialog(this, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.isLessNotification(this);
        channelList.removeAllViews();
        try {
            JSONObject snapshot = new JSONObject(NotificationHelper.getSavedPermissionJson(this, getPackageName()));
            JSONArray order = snapshot.getJSONArray("data_sort");
            for (int i = 0; i < order.length(); i++) {
                String name = order.getString(i);
                View row = LayoutInflater.from(this).inflate(R.layout.item_message_setting, channelList, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText("all".equals(name) ? getString(R.string.notification_all) : name);
                ((TextView) row.findViewById(R.id.tv_state)).setText(snapshot.getBoolean(name) ? R.string.notification_on : R.string.notification_off);
                channelList.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActivityName() {
        return "消息设置";
    }
}
