package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.R;

import java.util.List;

/**
 * The delete menu of a grid item: on confirm an ad item leaves the ad list, and a clone is removed
 * from the engine and from the grid.
 */
public class AppEditMenu {
    private Context context;
    private BaseAppAdapter adapter;
    private List appList;
    private List<AppInfo> adItems;

    public void init(Context context, BaseAppAdapter adapter, List appList, List<AppInfo> adItems) {
        this.context = context;
        this.adapter = adapter;
        this.appList = appList;
        this.adItems = adItems;
    }

    public void show(AppInfo app) {
        String message = context.getString(R.string.delete_app_confirm, app.getName());
        CommonDialog.create(context, message, false, context.getString(R.string.dialog_cancel),
                context.getString(R.string.dele), new CommonDialog.DialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        if (adItems != null && adItems.remove(app)) {
                            DeletedRecommStore.add(app.getPackageName(), context);
                        } else {
                            AppConfigManager.getInstance().init(context);
                            AppConfigManager.getInstance().removeApp(app.getPackageName(), app.getUid());
                            appList.remove(app);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }
}
