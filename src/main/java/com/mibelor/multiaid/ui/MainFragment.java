package com.mibelor.multiaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.app.content.avds.NativeListAvd;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.AppInfo2;
import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.banner.CustomGridView;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.feedback.AppInfo;
import com.mibelor.multiaid.feedback.AppShortcutGridAdapter;
import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.banner.AdManagerOfMain;
import com.mibelor.multiaid.feedback.banner.BannerItem;
import com.mibelor.multiaid.feedback.banner.BannerManager;
import com.mibelor.multiaid.feedback.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import callback.AdCallback;

/**
 * The home page of the main screen's pager: the grid of cloned apps, with the private-space cell,
 * the recommended apps, the promotion icons and the add button. It reloads when the clone config
 * changes.
 */
public class MainFragment extends Fragment {
    public View clickedView;
    public AppShortcutGridAdapter adapter;
    private final Set<Integer> clickedAds = new HashSet<>();
    private boolean activityIconsRequested;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), context.getPackageName() + ".action.switch.button")) {
                onSwitchButton(intent);
                return;
            }
            int type = intent.getIntExtra("type", -1);
            String pkg = intent.getStringExtra("pkg");
            if ((type == AppConfigManager.TYPE_NORMAL || type == AppConfigManager.TYPE_FAST) && !TextUtils.isEmpty(pkg)) {
                ArrayList<String> list = new ArrayList<>();
                list.add(pkg);
                startInstall(list, type, 0);
            } else {
                loadApps();
            }
        }
    };

    public static Context getContextOf(MainFragment fragment) {
        return fragment.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        adapter = new AppShortcutGridAdapter(requireActivity());
        adapter.mainFragment = this;
        adapter.hasHeader = true;
        adapter.showFooter = true;
        activityIconsRequested = false;
        GridView grid = root.findViewById(R.id.app_grid);
        grid.setNumColumns(adapter.columnCount);
        grid.setAdapter(adapter);
        if (requireActivity() instanceof MainActivity) {
            BannerManager.getInstance().setBanner(((MainActivity) requireActivity()).bannerView);
        }
        AdManagerOfMain ads = AdManagerOfMain.getInstance();
        ads.initShareTotal();
        ads.initAdvView(requireActivity(), root.findViewById(R.id.layout_main_banner), true, false);
        ads.loadMainAd(requireActivity(), this);
        IntentFilter filter = new IntentFilter(requireContext().getPackageName() + AppConfigManager.ACTION_SUFFIX);
        filter.addAction(requireContext().getPackageName() + ".action.refresh.app");
        filter.addAction(requireContext().getPackageName() + ".action.switch.button");
        root.findViewById(R.id.tv_sort_done).setOnClickListener(v -> {
            DragState.editUid = -1;
            showCloneGroups(false);
            loadApps();
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(receiver, filter);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadApps();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(receiver);
        adapter.onDestroy();
        super.onDestroyView();
    }

    /**
     * Shows the clones the engine holds, and the recommended apps not cloned or deleted yet; the
     * first load of a grid asks the server for its promotion icons.
     */
    public void loadApps() {
        Context context = getContext();
        if (context == null || adapter == null) {
            return;
        }
        AppConfigManager.getInstance().init(context);
        List<AppInfo> clones = InitialData.getInstance(context).getAppList(-1, -1);
        List<AppInfo2> recommended = AppConfigManager.getInstance().getRecommendApps(false);
        for (Iterator<AppInfo2> it = recommended.iterator(); it.hasNext(); ) {
            AppInfo2 app = it.next();
            boolean cloned = false;
            for (AppInfo clone : clones) {
                cloned |= clone.getPackageName().equals(app.packageName);
            }
            if (cloned || SpM.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm_" + app.packageName, false)) {
                it.remove();
            }
        }
        adapter.setRecommendList(recommended);
        adapter.setData(clones);
        if (!activityIconsRequested) {
            activityIconsRequested = true;
            HttpClient.getInstance().post(CommonData.ACTIVITY_ICON_URL, "", new ResultCallback(this));
        }
    }

    /**
     * The menu's change position (behavior 1: the uid's grid is in drag mode, DragState.editUid)
     * and change style (behavior 5, minify) show the clones grouped by uid, one grid per uid,
     * until done.
     */
    private void onSwitchButton(Intent intent) {
        int behavior = intent.getIntExtra("behavior", 0);
        if (behavior == 1 || behavior == 5) {
            showCloneGroups(behavior == 1 || intent.getBooleanExtra("minify", false));
        }
    }

    private void showCloneGroups(boolean show) {
        View root = getView();
        if (root == null) {
            return;
        }
        ViewGroup groups = root.findViewById(R.id.clone_groups);
        groups.removeAllViews();
        Map<Integer, List<AppInfo>> byUid = new TreeMap<>();
        if (show) {
            for (AppInfo app : InitialData.getInstance(requireContext()).getAppList(-1, -1)) {
                byUid.computeIfAbsent(app.getUid(), k -> new ArrayList<>()).add(app);
            }
        }
        for (List<AppInfo> apps : byUid.values()) {
            CustomGridView grid = new CustomGridView(requireActivity());
            grid.setNumColumns(4);
            grid.setList(apps);
            groups.addView(grid);
        }
        root.findViewById(R.id.main_scroller).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Clones each package under the first free uid from uid on, then reloads the grid. */
    public void startInstall(ArrayList<String> packages, int source, int uid) {
        Context context = requireContext();
        AppConfigManager.getInstance().init(context);
        for (String pkg : packages) {
            int free = uid;
            while (InitialData.getInstance(context).findApp(-1, free, pkg) != null) {
                free++;
            }
            GameUtil.getInstance().addPkg(pkg);
            AppConfigManager.getInstance().addLocalPkgToCfg(pkg, free);
        }
        loadApps();
    }

    public void addApps(ArrayList<String> packages, int source, int uid) {
        startInstall(packages, source, uid);
    }

    /** The install type's cloud choice: adds a cloud clone slot and switches to the cloud phone tab. */
    public void showCloudPhone() {
        showCloudPhone(false);
    }

    /** With unBlock the cloud tab asks the server for a free clone to unblock an account on, and launches it. */
    private void showCloudPhone(boolean unBlock) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getCloudFragment().addWeChatApp(getActivity(), false, unBlock);
            ((MainActivity) getActivity()).showTab(1);
        }
    }

    /** The clone grid's "other" install type: the same page as showCloudPhone. */
    public void switchToIndependent() {
        showCloudPhone();
    }

    /** Starts unblocking an account on the cloud phone and keeps when it started. */
    public void startUnblock(boolean newAccount) {
        SpM.putLong(requireContext(), "cloud_phone", "unblock_account_time", System.currentTimeMillis());
        showCloudPhone(newAccount);
    }

    /** The APK of an activity item was handed to the installer: its icon leaves the grid. */
    public void onActivityApkReady(String type, String id) {
        for (Iterator<AppInfo> it = adapter.getActivityList().iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getId(), id)) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void removeAd(int index) {
        List<AppInfo> ads = adapter.getAdItems();
        if (ads != null && index >= 0 && index < ads.size()) {
            ads.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isAdClicked(int index) {
        return clickedAds.contains(index);
    }

    public boolean isLuckyClicked() {
        return SpM.getBoolean(requireContext(), "app_info", "lucky_clicked", false);
    }

    public void openLucky(boolean clicked) {
        SpM.putBoolean(requireContext(), "app_info", "lucky_clicked", clicked);
        adapter.notifyDataSetChanged();
    }

    /** The main banner's ad (type 6): a page of the banner carousel, its title in the info bar. */
    public class NativeList2Callback implements AdCallback<NativeListAvd> {
        private NativeListAvd avd;

        public NativeList2Callback(NativeListAvd avd) {
            this.avd = avd;
        }

        @Override
        public void onAdLoaded(NativeListAvd ad) {
            AdManagerOfMain manager = AdManagerOfMain.getInstance();
            if (getContext() == null || manager.bannerPager == null) {
                return;
            }
            BannerItem item = new BannerItem(manager.bannerMap.size() + 1);
            BannerViewHolder holder = new BannerViewHolder(getContext());
            holder.rootView.setTag(R.id.viewholder, holder);
            item.view = holder.rootView;
            item.isAd = true;
            item.adType = 6;
            item.nativeAd = ad;
            item.factory = manager.adsFactory;
            item.contents.append(0, ad.data.title);
            ad.registerForViewInteraction(item.view, null, ad.data);
            holder.adLabelView.setOnClickListener(manager.createBannerClickListener(getActivity(), null));
            manager.bannerMap.put(String.valueOf(item.position), item);
            manager.bannerPager.addBanner(item);
        }

        @Override
        public void destroy() {
            avd = null;
        }
    }

    /** The native list ad of the grid (type 3), handed to the grid's adapter. */
    public class NativeListCallback implements AdCallback<NativeListAvd> {
        private NativeListAvd avd;

        public NativeListCallback(NativeListAvd avd) {
            this.avd = avd;
        }

        @Override
        public void onAdLoaded(NativeListAvd ad) {
            if (adapter != null) {
                adapter.setNativeAvd(ad);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void destroy() {
            avd = null;
        }
    }
}
