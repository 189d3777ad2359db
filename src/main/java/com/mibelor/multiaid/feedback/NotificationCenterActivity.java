package com.mibelor.multiaid.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.mibelor.multiaid.R;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudPhoneManager;
import cloud.NotificationDotManager;
import cloudmodel.CloudItem;

/**
 * The message centre: the notices that light the mine page's red dot, one row per cloud slot that
 * wants renewing.
 */
public class NotificationCenterActivity extends BaseActivity {

    @NonNull
    @Override
    public String getActivityName() {
        return "消息中心";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        NotificationDotManager.getInstance().observe(this, data -> {
            rows.clear();
            for (CloudItem item : data) {
                if (item.getState() == 0 && !TextUtils.equals(item.getType(), CloudPhoneManager.IGNORED_TYPE)) {
                    rows.add(getString(R.string.notice_cloud_renew, item.uid + 1));
                }
            }
            if (rows.isEmpty()) {
                rows.add(getString(R.string.notice_none));
            }
            adapter.notifyDataSetChanged();
        });
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }
}
