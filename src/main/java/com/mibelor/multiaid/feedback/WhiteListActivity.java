package com.mibelor.multiaid.feedback;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * The white list of the memory clean: one row per clone, ticked when the clean leaves it alone.
 */
public class WhiteListActivity extends BaseActivity {

    @NonNull
    @Override
    public String getActivityName() {
        return "白名单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<AppInfo> apps = InitialData.getInstance(this).getAppList(-1, -1);
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getName() + (app.getUid() > 0 ? " " + (app.getUid() + 1) : ""));
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        TaskCleaner cleaner = TaskCleaner.getInstance(this);
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, cleaner.isWhiteListed(apps.get(i).getPackageName(), apps.get(i).getUid()));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> cleaner.setWhiteListed(
                apps.get(position).getPackageName(), apps.get(position).getUid(), listView.isItemChecked(position)));
        setContentView(listView);
    }
}
