/*
 * Runs the main screen: three tabs (home, cloud phone, mine) over a ViewPager whose page list
 * grows as each tab is first entered, with selectTab keeping the highlight in step for both taps
 * and swipes. onCreate builds the pager and tab bar, then sends message 1 to the main-thread
 * handler. That handler checks a marker file in the app data directory, waits two seconds through
 * message 3 while the file exists, binds DownloadService and sends it the download-complete
 * action. onResume schedules an engine readiness check (message 6) guarded by isQuerying, sets the
 * banner's visibility and may restart the download service. onDestroy drops queued messages and
 * unbinds the service.
 */
package com.mibelor.multiaid.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.app.cloud.ui.CloudFragment;
import com.mibelor.multiaid.DownloadService;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.IDownloadService;
import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AbiManager;
import com.mibelor.multiaid.feedback.AdPermissionUtil;
import com.mibelor.multiaid.feedback.BaseFragmentActivity;
import com.mibelor.multiaid.feedback.BaseFragmentPagerAdapter;
import com.mibelor.multiaid.feedback.ConfirmCallbacks;
import com.mibelor.multiaid.feedback.FragmentListener;
import com.mibelor.multiaid.feedback.ShortcutHost;
import com.mibelor.multiaid.feedback.TaskRunner;
import com.mibelor.multiaid.feedback.UserCenterFragment;
import com.mibelor.multiaid.banner.AdManager;
import com.mibelor.multiaid.feedback.banner.BannerHelper;
import com.mibelor.multiaid.feedback.VipStateChecker;
import com.mibelor.multiaid.banner.SplashAdHelper;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.FileNameHelper;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.splash.SplashUiUtil;

import splash.SplashManager;

import listener.ResumeListener;

import statistics.StatisticsHelper;

import abtest.AbTestUtil;

import forbid.ForbidChecker;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShortcutHost, ConfirmCallbacks.UpdateListener, ResumeListener {
    public static boolean isSplashFinished;
    public static boolean isAdEnabled;
    public TextView statusText;
    public BannerHelper bannerHelper;
    public TextView hintText;
    public TextView tipText;
    /**
     * onResume shows the splash ad only while this is true and no splash is in progress, and
     * clears it once the helper reports the ad as shown.
     */
    public boolean pendingSplash;
    public ImageView splashImage;
    public SplashAdHelper splashAdHelper;
    public RelativeLayout leftPanel;
    public RelativeLayout rightPanel;
    public RelativeLayout minePanel;
    /**
     * The tabPages index (0 home, 1 cloud, 2 mine) written by selectTab. It is not a pager
     * position, and the two differ once tabs join the pager out of order.
     */
    public int currentTab;
    public boolean isLoggedIn;
    /**
     * Set to this activity in onCreate; contextOf and the handler read it, so it is null until
     * onCreate runs.
     */
    public Context context;
    public MainFragment mainFragment;
    public CloudFragment cloudFragment;
    public UserCenterFragment userCenterFragment;
    // The page of each tab: home, cloud phone, mine.
    public List<Fragment> tabPages;
    public boolean isPaused;
    /**
     * The "extractInfo" preferences, which hold the first_start flag read in onCreate.
     */
    public SharedPreferences preferences;
    public SharedPreferences settingsPreferences;
    public AdManager adManager;
    /**
     * Pages now in the pager, in pager order. Only the home page is here at first, showTab follows
     * each add with notifyDataSetChanged, and onActivityResult forwards results to the attached
     * ones.
     */
    public ArrayList<Fragment> fragments;
    public BaseFragmentPagerAdapter pagerAdapter;
    public ImageView bannerView;
    public ImageView cornerView;
    public LinearLayout container;
    public ImageView logoView;
    /**
     * Stays null until bindDownloadService sets it and is cleared by onDestroy after unbinding;
     * while it is set, further bind calls do nothing.
     */
    public ServiceConnection serviceConnection = null;
    /**
     * Set and cleared by DownloadConnection through setDownloadService; it is still null right
     * after a bind call, until the connection arrives.
     */
    public IDownloadService downloadService = null;
    public FragmentListener fragmentListener = null;
    /**
     * True while a message-6 readiness check is queued or running. onResume queues a new one only
     * when this is false, and every path of case 6 resets it.
     */
    public boolean isQuerying = false;
    /**
     * False until the first onResume ends, so the download re-query is skipped on that first
     * resume.
     */
    public boolean hasResumed = false;

    // Watches the download marker file in the data dir and restarts the download service when needed
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        // Dispatches on msg.what: 1 is the first marker check, 3 its delayed follow-up, 4 marker
        // removal only, 6 the engine readiness check and 7 finishing; 2 calls K0. Codes with no
        // case, such as 5, do nothing.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // onCreate sets arg1 to 0 on the first start and to 1 on later starts.
                    int arg1 = msg.arg1;
                    // The marker path is the data directory plus the name from FileNameHelper;
                    // cases 3 and 4 rebuild the same path.
                    File filetPath = new File(MainActivity.contextOf(MainActivity.this).getApplicationInfo().dataDir + "/" + FileNameHelper.getInstance().getFileName());
                    // While the marker exists, the rest is deferred 2000 ms to case 3 with arg1
                    // carried along; removeMessages(3) first keeps at most one follow-up queued.
                    if (filetPath.exists()) {
                        MainActivity.handlerOf(MainActivity.this).removeMessages(3);
                        Message message = MainActivity.handlerOf(MainActivity.this).obtainMessage(3);
                        message.arg1 = arg1;
                        MainActivity.handlerOf(MainActivity.this).sendMessageDelayed(message, 2000);
                    } else {
                        MainActivity.bindDownloadService(MainActivity.this);
                        filetPath.delete();
                        // After a non-first start the download-complete action is sent at once.
                        // Example: on a second launch with no marker, the service is bound and
                        // started here, and the arg1 == 0 block below is skipped.
                        if (arg1 == 1) {
                            try {
                                // Explicit intent: the action is the package name plus
                                // ".action.downloadcomp", and setPackage and setComponent aim it
                                // at DownloadService in this app.
                                Intent it = new Intent(MainActivity.contextOf(MainActivity.this).getPackageName() + ".action.downloadcomp");
                                it.setPackage(MainActivity.contextOf(MainActivity.this).getPackageName());
                                it.setComponent(new ComponentName(MainActivity.contextOf(MainActivity.this).getPackageName(),
                                        DownloadService.class.getName()));
                                // Any exception from startService, such as a refused background
                                // start, is ignored, so the handler carries on.
                                startService(it);
                            } catch (Exception e) {
                            }
                        }

                    }
                    // Runs whether or not the marker exists. Example: on a first start with the
                    // marker present, the action is sent here now, and case 3 later only binds
                    // because its arg1 is 0.
                    if (arg1 == 0) {
                        try {
                            Intent it = new Intent(MainActivity.contextOf(MainActivity.this).getPackageName() + ".action.downloadcomp");
                            it.setPackage(MainActivity.contextOf(MainActivity.this).getPackageName());
                            it.setComponent(new ComponentName(MainActivity.contextOf(MainActivity.this).getPackageName(),
                                    DownloadService.class.getName()));
                            startService(it);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 2: {
                    MainActivity.K0(MainActivity.this);
                    break;
                }
                case 3: {
                    // Follow-up to case 1: removes the marker, then binds; bindDownloadService
                    // does nothing if a connection already exists.
                    File filetPath = new File(MainActivity.contextOf(MainActivity.this).getApplicationInfo().dataDir + "/" + FileNameHelper.getInstance().getFileName());
                    filetPath.delete();
                    MainActivity.bindDownloadService(MainActivity.this);
                    // An arg1 of 0 skips this start, because on a first start case 1 has already
                    // sent the action.
                    if (msg.arg1 == 1) {
                        try {
                            Intent it = new Intent(MainActivity.contextOf(MainActivity.this).getPackageName() + ".action.downloadcomp");
                            it.setPackage(MainActivity.contextOf(MainActivity.this).getPackageName());
                            it.setComponent(new ComponentName(MainActivity.contextOf(MainActivity.this).getPackageName(),
                                    DownloadService.class.getName()));
                            startService(it);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 4: {
                    // Only removes the marker, and any exception from the delete is dropped.
                    try {
                        File filePath = new File(MainActivity.contextOf(MainActivity.this).getApplicationInfo().dataDir + "/" + FileNameHelper.getInstance().getFileName());
                        filePath.delete();
                    } catch (Exception e) {
                    }
                    break;
                }
                // On the ready path, setQuerying receives false before AbiManager.check. An
                // exception also leads to setQuerying with false, so both outcomes pass the same
                // value.
                case 6: {
                    try {
                        if (GameUtil.isReady()) {
                            MainActivity.setQuerying(MainActivity.this, false);
                            AbiManager.check(MainActivity.contextOf(MainActivity.this));
                        } else {
                            ThreadUtil.runInBackground(new Runnable() {
                                // The engine is not up yet: start it, then run the check of the
                                // ready path.
                                @Override
                                public void run() {
                                    // GameUtil.init runs on the background thread, so on this path
                                    // setQuerying and AbiManager.check also run off the main
                                    // thread.
                                    GameUtil.init(MainActivity.contextOf(MainActivity.this));
                                    MainActivity.setQuerying(MainActivity.this, false);
                                    AbiManager.check(MainActivity.contextOf(MainActivity.this));
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainActivity.setQuerying(MainActivity.this, false);
                    }
                    break;
                }
                // Once the activity is finished, onDestroy drops all queued messages and unbinds.
                case 7: {
                    finish();
                    break;
                }
            }
        }

    };
    /**
     * Tab icons in tab order, filled in onCreate. selectTab indexes views and textViews together,
     * so both lists must hold one entry per tab.
     */
    public List<View> views = new ArrayList<>();
    public List<TextView> textViews = new ArrayList<>();
    /**
     * Returned by getActivityName, which onCreate passes to SplashUiUtil.reportUiExposure.
     */
    public String homeTitle = "主界面";

    @Override
    public void onResume() {
        setLightStatusBar(true);
        super.onResume();
        Log.d("MainActivity", "onResume: ");
        StatisticsHelper.onResume(this);
        TaskRunner.post(() -> lambda$made$0(this));
        ThreadUtil.runAsync(() -> lambda$made$1(this));
        if (bannerView != null) {
            // Visibility is decided again on each resume, so a change made while paused shows on
            // return.
            if (ForbidChecker.isForbidden(this)) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
            }
        }
        // isQuerying is set before the 10 ms delay, so a second resume inside that window does not
        // queue another check; removeMessages(6) drops any stale one.
        if (!GameUtil.isReady() && !isQuerying) {
            isQuerying = true;
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 10);
        }

        // Skipped on the first resume, which follows onCreate and its own message-1 start.
        if (hasResumed) {

            SharedPreferences playTimePrefs = getSharedPreferences("playTime", 0);
            long currentTime = System.currentTimeMillis();
            // The default is the current time, so with no saved value the difference is 0 and
            // nothing starts. A saved time 20 minutes (1,200,000 ms) ago passes the 900,000 ms
            // test, and Math.abs also lets a saved time in the future pass.
            long queryTime = playTimePrefs.getLong("querydl_qtime", currentTime);
            // re-query downloads at most once every 15 minutes
            if (Math.abs(currentTime - queryTime) >= 900000L) {
                // Same explicit download-complete intent as in the handler, and failures are again
                // ignored.
                try {
                    Intent i = new Intent(context.getPackageName() + ".action.downloadcomp");
                    i.setPackage(context.getPackageName());
                    i.setComponent(new ComponentName(context.getPackageName(), DownloadService.class.getName()));
                    startService(i);
                } catch (Exception e) {
                }
            }
        }
        hasResumed = true;
        if (AbTestUtil.isEnabled(context)) {
            if (AdPermissionUtil.shouldRequest(this) && !AdPermissionUtil.isGranted(context)) {
                AdPermissionUtil.request(this);
            }
        }
        // While another splash is showing, pendingSplash stays set, so the ad shows on a later
        // resume once SplashManager reports no splash.
        boolean splashing = SplashManager.getInstance().isSplashing();
        LogUtil.debug("MainActivity", "onResume: splashing=" + splashing + ", " + pendingSplash);
        if (splashAdHelper != null) {
            if (!splashing && pendingSplash) {
                splashAdHelper.show(this);
            }
            // The flag is cleared only when the helper confirms the ad was shown, so a show that
            // did not happen is tried again on the next resume.
            if (splashAdHelper.isShown()) {
                pendingSplash = false;
            }
        }
        handler.post(this::y1);
        if (splashAdHelper != null) {
            splashAdHelper.onResume();
        }
    }

    public static native void A0(MainActivity activity, List items, BannerHelper.BannerListener listener, View view);

    public static native void B0(MainActivity activity, BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native void C0(MainActivity activity, BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native void D0(MainActivity activity);

    public static native void E0(MainActivity activity, BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native boolean F0(MainActivity activity);

    public static native void G0(MainActivity activity, BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    /**
     * Returns the context set in onCreate, which is null before that.
     */
    public static Context contextOf(MainActivity activity) {
        return activity.context;
    }

    public static Handler handlerOf(MainActivity activity) {
        return activity.handler;
    }

    // Binds DownloadService once; DownloadConnection hands its binder back through
    // setDownloadService.
    public static void bindDownloadService(MainActivity activity) {
        if (activity.serviceConnection == null) {
            activity.serviceConnection = new DownloadConnection(activity);
            // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
            // through DownloadConnection, so callers must not expect downloadService to be set on
            // return.
            activity.bindService(new Intent(activity.context, DownloadService.class), activity.serviceConnection, BIND_AUTO_CREATE);
        }
    }

    public static native void K0(MainActivity activity);

    /**
     * Returns the value it stores, so a caller can store and test it in one expression.
     */
    public static boolean setQuerying(MainActivity activity, boolean value) {
        activity.isQuerying = value;
        return value;
    }

    public static native void M0(MainActivity activity, int value);

    public static native void N0(MainActivity activity);

    public static native ArrayList O0(MainActivity activity);

    public static native String P0(MainActivity activity);

    public static native String Q0(MainActivity activity, String value);

    /**
     * DownloadConnection passes null here on disconnect, which marks the service as unavailable.
     */
    public static IDownloadService setDownloadService(MainActivity activity, IDownloadService service) {
        activity.downloadService = service;
        return service;
    }

    private native void h1();

    private native boolean i1();

    private native void j1();

    private native boolean k1();

    private native void l1();

    private native void m1();

    private native void n1();

    private native void o1(View view);

    private native void p1(List items, BannerHelper.BannerListener listener, View view);

    public static void lambda$made$0(MainActivity activity) {
    }

    private native void q1(BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native void r0(MainActivity activity);

    private native void r1(BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native boolean s0(MainActivity activity);

    private native void s1();

    public static native void t0(MainActivity activity);

    private native void t1(List items, BannerHelper.BannerListener listener);

    public static native void u0(MainActivity activity, View view);

    private native void u1(BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static void lambda$made$1(MainActivity activity) {
    }

    private native void v1(BannerHelper.BannerListener listener, Bitmap bitmap, List targets);

    public static native void w0(MainActivity activity, List items, BannerHelper.BannerListener listener);

    private native void w1(View view);

    public static native void x0(MainActivity activity);

    public static native void y0(MainActivity activity, View view);

    public static native void z0(MainActivity activity);

    public native void A1();

    public final native void B1();

    public final native void C1();

    public native void D1(FragmentListener listener);

    public native void E1();

    public native void F1(boolean enabled);

    public native void G1(View view, String text);

    public final native void H1();

    // Marks the tab of the given page as selected.
    public final void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(i == index);
            // Example: selectTab(2) marks icon 2 selected with add_title_bg text, and icons 0 and
            // 1 unselected with color_333333 text.
            textViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.add_title_bg : R.color.color_333333));
        }
    }

    @Override
    public native void onComplete();

    public final native void S0();

    // Shows the page of the given tab. The cloud and mine tabs join the pager when they are first
    // entered, so a page's place in the pager is the order of first entry.
    public void showTab(int index) {
        // index is a tab index into tabPages, not a pager position; a value outside 0 to 2 throws.
        Fragment page = tabPages.get(index);
        if (!fragments.contains(page)) {
            fragments.add(page);
            // Pages are only appended, so pages already in the pager keep their positions and
            // MainPagerAdapter's position-based IDs.
            pagerAdapter.notifyDataSetChanged();
        }
        ViewPager pager = findViewById(R.id.vp_container);
        // The pager position comes from fragments, and false turns off the scroll animation.
        // Example: entering mine, then cloud, gives [home, mine, cloud], so showTab(1) moves to
        // position 2.
        pager.setCurrentItem(fragments.indexOf(page), false);
        selectTab(index);
    }

    public native void U0();

    public final native void V0(Intent intent);

    public final native void W0();

    public native void X0();

    // The tab bar gives way to the grid while it is in delete mode.
    @Override
    public void setDeleteMode(boolean value) {
        findViewById(R.id.ll_bottom_bar).setVisibility(value ? View.GONE : View.VISIBLE);
    }

    public CloudFragment getCloudFragment() {
        return cloudFragment;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    // Goes on with the account unblock started earlier, on the cloud phone tab.
    public void continueUnblock() {
        showTab(1);
    }

    public final native void a1();

    public final native void b1();

    public final native void c1(Intent intent);

    public native void d1();

    public final native void e1();

    @Override
    public native void onResumed();

    public final native void f1();

    public final native void g1();

    @Override
    public native void onPaused();

    // Pages that started an activity for a result get it here.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : fragments) {
            // Pages not yet attached are skipped, because they cannot take a result until the
            // pager adds them.
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Maps the three tab views to tab indexes 0, 1 and 2; clicks on any other view are
        // ignored.
        if (view == leftPanel) {
            showTab(0);
        } else if (view == rightPanel) {
            showTab(1);
        } else if (view == minePanel) {
            showTab(2);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // The pager with the home page, the tab bar, and the first look at the
    // download marker a second after start (arg1 0 on the first start, 1 after).
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything reads contextOf, including message 1 sent at the end of this
        // method.
        context = this;
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences("extractInfo", 0);
        bannerView = findViewById(R.id.iv_banner);
        leftPanel = findViewById(R.id.tab_main);
        rightPanel = findViewById(R.id.tab_cloud);
        leftPanel.setOnClickListener(this);
        rightPanel.setOnClickListener(this);
        minePanel = findViewById(R.id.tab_mine);
        minePanel.setOnClickListener(this);
        // Icons and labels are added in tab order, so index i in views, textViews and tabPages is
        // the same tab.
        views.add(findViewById(R.id.iv_main));
        views.add(findViewById(R.id.iv_cloud));
        views.add(findViewById(R.id.iv_mine));
        textViews.add(findViewById(R.id.tab_main_text));
        textViews.add(findViewById(R.id.tab_cloud_text));
        textViews.add(findViewById(R.id.tab_mine_text));
        mainFragment = new MainFragment();
        cloudFragment = new CloudFragment();
        userCenterFragment = new UserCenterFragment();
        // A fixed-size list; showTab and PageChangeListener only read it.
        tabPages = Arrays.asList(mainFragment, cloudFragment, userCenterFragment);
        fragments = new ArrayList<>();
        // Only the home page starts in the pager, and the other pages join through showTab.
        fragments.add(mainFragment);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), fragments);
        ViewPager pager = findViewById(R.id.vp_container);
        pager.setAdapter(pagerAdapter);
        // PageChangeListener maps each swiped page back to its tab through tabPages.indexOf.
        pager.addOnPageChangeListener(new PageChangeListener(this));
        selectTab(0);
        // The flag is read before it is cleared, so firstStart is true only on the first launch
        // with fresh preferences.
        boolean firstStart = preferences.getBoolean("first_start", true);
        if (firstStart) {
            preferences.edit().putBoolean("first_start", false).apply();
        }
        Message msg = handler.obtainMessage(1);
        msg.arg1 = firstStart ? 0 : 1;
        handler.sendMessageDelayed(msg, 1000);
        // The start decides between the main splash and going straight on (SplashUiUtil).
        SplashUiUtil.reportUiExposure(getIntent(), getActivityName());
        SplashUiUtil.shouldShowMainSplash(this);
    }

    @Override
    public void onDestroy() {
        // All messages are dropped first so that delayed messages 1, 3 and 6 cannot run against a
        // destroyed activity or bind again after the unbind below.
        handler.removeCallbacksAndMessages(null);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            // Cleared so that a later bindDownloadService call would bind again.
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest launch intent rather than the one from onCreate.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    @NonNull
    public String getActivityName() {
        return homeTitle;
    }

    public final native int x1(Intent intent);

    public void y1() {
    }

    // The main screen keeps no VIP state of its own: its pages read VipStateChecker when they show.
    public void refreshVipState() {
        VipStateChecker.clearCache();
    }

    public native void z1();
}
