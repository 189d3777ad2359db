package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.CleanManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import theme.BackgroundUtil;

/**
 * 应用锁定管理界面
 */
public class LockAppActivity extends BaseActivity {
    /**
     * Shown while a background load runs; hidden when the main-thread handler gets message 0.
     */
    public LinearLayout loadingLayout;
    public LinearLayout emptyLayout;
    public ListView listView;
    public SharedPreferences prefs;
    public Context context;
    public LockAppAdapter adapter;
    /**
     * Locked entries first, then unlocked ones. Rebuilt on the main thread from the loader's
     * results and read by the adapter.
     */
    public List<com.mibelor.multiaid.feedback.AppInfo> apps;

    public boolean showLoading = true;
    /**
     * Stops a second load from starting while one is still running. Cleared only by the handler's
     * message 0.
     */
    public boolean loadingInProgress = false;
    private boolean reloadPending = false;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is dispatched on the main thread once apps and lockedPackages have been
            // rebuilt.
            switch (msg.what) {
                case 0:
                    loadingInProgress = false;
                    // The adapter is created on the first finished load and only refreshed after
                    // that.
                    if (adapter == null) {
                        adapter = new LockAppAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (adapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (reloadPending) {
                        reloadPending = false;
                        loadApps();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Lock keys in the form "<package>_<index>", the same form the loader builds and looks up.
     */
    public List<String> lockedPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_lockapp);
        context = this;

        BiReport.builder()
                .putKey("da_activity", getReportName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        prefs = getSharedPreferences("lock_app", MODE_PRIVATE);
        lockedPackages = new ArrayList<>();

        listView = findViewById(R.id.app_listview_app);
        listView.setBackgroundResource(R.color.highlight);
        loadingLayout = findViewById(R.id.ll_loading_all);
        emptyLayout = findViewById(R.id.add_no_app_layout);
        BackgroundUtil.setBgColor(emptyLayout, ResUtil.getColor(context, R.color.security_lock_bg_color), "list");
        ((TextView) findViewById(R.id.lock_app_title)).setText(R.string.lock_manager_name);

        TextView forgetPasswordText = findViewById(R.id.forget_text);
        forgetPasswordText.setVisibility(View.VISIBLE);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockAppActivity.this, com.mibelor.multiaid.feedback.ForgetPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        apps = new ArrayList<>();
        loadApps();

        initBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so that lock changes made on other screens show up. Right after onCreate this is
        // deferred until the first load finishes.
        loadApps();
    }

    /**
     * 加载加锁数据
     *
     * @param pkgs java.util.List<java.lang.String>
     */
    public final void applyLockedPackages(List<String> pkgs) {
        // Runs only when both lists are non-empty and their counts differ. Stored keys with no
        // installed app left over after the removal are unlocked, and the list is then replaced by
        // the keys that were found.
        if (lockedPackages != null && lockedPackages.size() != 0 && pkgs != null && pkgs.size() != lockedPackages.size()) {
            for (String pkgName : pkgs) {
                lockedPackages.remove(pkgName);
            }
            //解除没有安装的app
            List<String> tempPkgs = new ArrayList<>();
            tempPkgs.addAll(lockedPackages);
            for (String pkgName : tempPkgs) {
                AppPermissionChecker.getInstance().unlockByKey(context, pkgName);
            }
            lockedPackages.clear();
            lockedPackages.addAll(pkgs);
        }
    }

    @NonNull
    @Override
    public String getActivityName() {
        return "应用锁加锁界面";
    }

    public final void initBackButton() {
        ImageView backButton = findViewById(R.id.back);
        Drawable backIcon = getResources().getDrawable(R.drawable.button_back);
        backButton.setImageDrawable(backIcon);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadApps() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The loading view is still shown when a load is already running; the new load is
        // deferred until the running one finishes.
        if (loadingInProgress) {
            reloadPending = true;
            return;
        }
        loadingInProgress = true;
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                int maxUserId = CleanManager.getMaxUserId(context);
                final List<com.mibelor.multiaid.feedback.AppInfo> tempList = new ArrayList<com.mibelor.multiaid.feedback.AppInfo>();
                //加载各用户的应用
                for (int userId = 0; userId < maxUserId + 1; userId++) {
                    ArrayList<com.mibelor.multiaid.feedback.AppInfo> data = InitialData.getInstance(LockAppActivity.this)
                            .getAppList(-1, userId);
                    if (data.size() != 0) {
                        tempList.addAll(data);
                    }
                }


                // Comma-separated keys. An empty pref splits to a single "" entry, so no keys are
                // added, and reading stops at the first empty entry.
                String[] pkgs = prefs.getString("lock_app_package", "").split(",");
                final List<String> storedKeys = new ArrayList<>();
                if (pkgs != null && pkgs.length > 0) {
                    storedKeys.clear();
                    for (int i = 0; i < pkgs.length; i++) {
                        if (pkgs[i].length() > 0) storedKeys.add(pkgs[i]);
                        else break;
                    }
                } else {
                    storedKeys.clear();
                }
                int j = 0;

                final List<String> updatedLockPackage = new ArrayList<>();
                //把加锁的游戏移到最前面
                for (int i = 0; i < tempList.size(); i++) {
                    com.mibelor.multiaid.feedback.AppInfo info = tempList.get(i);
                    int multi = info.getIndex();
                    String pkg = info.getPackageName() + "_" + multi;
                    if (storedKeys.contains(pkg)) {
                        tempList.remove(info);
                        updatedLockPackage.add(pkg);
                        tempList.add(j, info);
                        j++;
                    }
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        lockedPackages.clear();
                        lockedPackages.addAll(storedKeys);
                        // updatedLockPackage holds only the stored keys that matched an installed app.
                        applyLockedPackages(updatedLockPackage);

                        int oldCount = apps.size();
                        int newCount = tempList.size();
                        int maxCount = Math.max(oldCount, newCount);

                        com.mibelor.multiaid.feedback.AppInfo newApp;
                        // Merges in place so the adapter keeps the same list. Slots that exist in both are
                        // overwritten, new items are appended, and surplus old slots are removed from the
                        // tail.
                        for (int i = 0; i < maxCount; i++) {
                            newApp = null;
                            if (i < newCount) {
                                newApp = tempList.get(i);
                            } else if (newCount < apps.size()) {
                                // 删除多余的旧条目
                                apps.remove(newCount);
                            }
                            if (newApp != null) {
                                if (i < oldCount) {
                                    apps.set(i, newApp);
                                } else {
                                    apps.add(newApp);
                                }
                            }
                        }

                        handler.dispatchMessage(handler.obtainMessage(0));
                    }
                });
            }
        });
    }

    public class LockAppAdapter extends BaseAdapter {

        public View mItemView;
        public ViewHolder holder;

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its position. Callers read the data from apps directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                mItemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            } else {
                mItemView = View.inflate(getApplicationContext(), R.layout.listview_lockapp, null);
                holder = new ViewHolder();
                holder.gameItemRoot = mItemView.findViewById(R.id.lock_game_item_root);
                holder.itemRoot = mItemView.findViewById(R.id.lock_rl_list_item);
                holder.nameText = (TextView) mItemView.findViewById(R.id.tv_app_name);
                BackgroundUtil.setTextColor(holder.nameText, ResUtil.getColor(context, R.color.add_game_app_color), "tv_app_name");
                holder.iconView = (ImageView) mItemView.findViewById(R.id.iv_app_icon);
                holder.lockButton = (Button) mItemView.findViewById(R.id.but_lockapp);

                holder.headerLayout = mItemView.findViewById(R.id.lock_game_item_header_layout);
                holder.headerText = (TextView) mItemView.findViewById(R.id.lock_game_item_header);
                BackgroundUtil.setTextColor(holder.headerText, ResUtil.getColor(context, R.color.add_game_app_color), "holder.tvHeader");
                mItemView.findViewById(R.id.lock_game_item_header_ll).setBackgroundResource(R.color.highlight);
                mItemView.setTag(holder);
            }
            // Views are recycled, so every field is reset on each bind.
            holder.itemRoot.setBackgroundResource(R.color.color_ffffff);
            com.mibelor.multiaid.feedback.AppInfo app = apps.get(position);
            Drawable localdrawable = null;
            Bitmap icon = app.getIcon();
            if (icon != null) {
                holder.iconView.setImageDrawable(new BitmapDrawable(icon));
            } else {
                Bitmap iconBitmap = IconCache.getInstance(context).get(app.getIconName());
                if (iconBitmap != null) {
                    holder.iconView.setImageDrawable(new BitmapDrawable(iconBitmap));
                } else {
                    String iconName = app.getIconName();
                    // An empty name or a name containing a path separator is passed to Glide. Any
                    // other name is looked up as a drawable resource in this package.
                    if (TextUtils.isEmpty(iconName) || iconName.contains(File.separator)) {
                        GlideUtil.setUseAppIcon(context, app, holder.iconView);
                    } else {
                        localdrawable = context.getResources().getDrawable(context.getResources().getIdentifier(iconName, "drawable", getPackageName()));
                        holder.iconView.setImageDrawable(localdrawable);
                    }
                }
            }

            String multi = "";
            int t = app.getIndex();
            // Index 0 shows the label alone. Index t shows t+1, so index 1 gives "Name 2".
            multi = multi + ((t != 0) ? "" + (t + 1) : "");
            holder.nameText.setText(app.getLabel() + " " + multi);
            String appKey = AppPermissionChecker.getInstance().getLockKey(app);
            // Locked items sit at positions 0..size-1, so the locked header goes on position 0 and
            // shows the locked count.
            if (lockedPackages.size() > 0 && lockedPackages.contains(appKey)) {
                holder.lockButton.setBackgroundResource(R.drawable.lockapp_on);
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    String header = getResources().getString(R.string.lockapp_lock);
                    holder.headerText.setText(header + " (" + lockedPackages.size() + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            } else {
                holder.lockButton.setBackgroundResource(R.drawable.lockapp_off);
                // The first unlocked item sits at position lockedPackages.size(). Its header shows
                // how many apps are unlocked.
                if (position == lockedPackages.size()) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    String header = getResources().getString(R.string.lockapp_unlock);
                    holder.headerText.setText(header + " (" + (apps.size() - lockedPackages.size()) + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is updated right away. loadApps then reorders the list so the
                    // item moves to its new section.
                    if (apps.size() > 0) {
                        com.mibelor.multiaid.feedback.AppInfo app = apps.get(position);
                        String appKey = AppPermissionChecker.getInstance().getLockKey(app);
                        // An app with no lock key cannot be toggled.
                        if (TextUtils.isEmpty(appKey)) return;
                        if (lockedPackages.contains(appKey)) {
                            v.findViewById(R.id.but_lockapp).setBackgroundResource(R.drawable.lockapp_off);
                            AppPermissionChecker.getInstance().unlock(context, app);
                        } else {
                            AppPermissionChecker.getInstance().lock(context, app);
                            // Reported only when the first APK version is at least 423. priKey1 is
                            // 2 when SpHelper reports enabled and 1 otherwise.
                            if (DualaidApkInfoUser.getFirstApkVersion(context) >= 423) {
                                if (SpAesUtil.getInstance().isLockEnabled(context)) {
                                    // 开启
                                    StatisticBeanBuilder.obtain().createBean().withId(119).withPriKey1(2)
                                            .enableIntKey2()
                                            .upload(context);
                                } else {
                                    // 未开启
                                    StatisticBeanBuilder.obtain().createBean().withId(119).withPriKey1(1)
                                            .enableIntKey2()
                                            .upload(context);
                                }
                            }

                            v.findViewById(R.id.but_lockapp).setBackgroundResource(R.drawable.lockapp_on);
                        }

                        loadApps();
                    }
                }
            });
            return mItemView;
        }
    }

    public final void showEmptyView() {
        if (listView != null && emptyLayout != null) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder {
        public View gameItemRoot;
        public View headerLayout;
        public TextView headerText;
        public View itemRoot;
        public TextView nameText;
        public ImageView iconView;
        public Button lockButton;
    }
}
