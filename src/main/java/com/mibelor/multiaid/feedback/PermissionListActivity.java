package com.mibelor.multiaid.feedback;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.mibelor.multiaid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the app asks for, each with whether it is granted.
 */
public class PermissionListActivity extends BaseActivity {

    @NonNull
    @Override
    public String getActivityName() {
        return "权限列表";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
                CharSequence label = permission;
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    label = permissionInfo.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                boolean granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                rows.add(label + "  " + getString(granted ? R.string.has_open : R.string.has_closed));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
