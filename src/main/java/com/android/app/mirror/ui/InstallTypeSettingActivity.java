package com.android.app.mirror.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.app.alone.AloneManager;
import com.android.app.manager.AITD;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The general setting: how each clone is installed (in the engine, as an independent copy, on the
 * cloud phone); a row's tap asks again with the install-type dialog and keeps the choice.
 */
public class InstallTypeSettingActivity extends BaseFragmentActivity {
    private final List<String> rows = new ArrayList<>();
    private List<AppInfo> apps;
    private ArrayAdapter<String> adapter;

    @NonNull
    @Override
    public String getActivityName() {
        return "通用设置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AppInfo app = apps.get(position);
            AITD.showInstallTypeDialog(this, app.getUid(), app.getPackageName(), type -> {
                if (type != -1) {
                    AloneManager.INSTANCE.saveInstallType(this, app, type);
                    load();
                }
            });
        });
        setContentView(listView);
        load();
    }

    private void load() {
        apps = InitialData.getInstance(this).getAppList(-1, -1);
        rows.clear();
        for (AppInfo app : apps) {
            rows.add(app.getName() + (app.getUid() > 0 ? " " + (app.getUid() + 1) : "") + "  "
                    + AloneManager.INSTANCE.getAppType(app));
        }
        adapter.notifyDataSetChanged();
    }
}
