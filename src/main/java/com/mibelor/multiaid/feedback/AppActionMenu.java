package com.mibelor.multiaid.feedback;

import android.app.Dialog;
import android.content.Context;

import com.android.app.content.avds.NativeListAvd;
import com.mibelor.multiaid.R;

import java.util.List;

/**
 * The menu of a recommended or ad item: "don't show again" takes it off the grid for a day.
 */
public class AppActionMenu {
    private Context context;
    private BaseAppAdapter adapter;
    private List<AppInfo> items;

    public void init(Context context, BaseAppAdapter adapter, List appList, List<AppInfo> items, NativeListAvd avd) {
        this.context = context;
        this.adapter = adapter;
        this.items = items;
    }

    public void show(AppInfo app) {
        CommonDialog.create(context, context.getString(R.string.recommend_hide_confirm, app.getName()), false,
                context.getString(R.string.dialog_cancel), context.getString(R.string.dialog_sure),
                new CommonDialog.DialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        DeletedRecommStore.add(app.getPackageName(), context);
                        if (items != null) {
                            items.remove(app);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }
}
