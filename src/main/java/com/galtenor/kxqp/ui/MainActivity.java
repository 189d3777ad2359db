/*
 * Runs the app's main screen: a four-page pager of fragments switched by a custom bottom bar, plus
 * the startup work around it. onCreate decides whether to show the splash screen and the splash
 * ad, migrates game resource data from older external-storage folders, and builds the pager either
 * at once or 100 ms later. It then queues delayed messages on uiHandler that bind the background
 * service, write an installed-app cache file, retry fake-device setup and initialise the
 * game-center engine. abiCheckPending, configWriting and several static flags are shared between
 * onCreate, onResume, the handler and background threads. Later lifecycle callbacks refresh the
 * make-money tab mode, the red dot, the splash ad and the download checks, and onDestroy drops
 * every pending message.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.multiaid.DownloadService;
import com.mibelor.multiaid.GameCenterHelper;
import com.mibelor.multiaid.GameResManager;
import com.mibelor.multiaid.IRemoteService;
import com.mibelor.multiaid.ViewBgUtil;
import com.mibelor.multiaid.core.AccountUtil;
import com.mibelor.multiaid.core.AddAppActivity;
import com.mibelor.multiaid.core.AppInitManager;
import com.mibelor.multiaid.core.AppListUtil;
import com.mibelor.multiaid.core.BackKeyInterceptor;
import com.mibelor.multiaid.core.BaseActivity;
import com.mibelor.multiaid.core.ChannelUtil;
import com.mibelor.multiaid.core.ClickUtil;
import com.mibelor.multiaid.core.DensityUtil;
import com.mibelor.multiaid.core.DiscoverFragment;
import com.mibelor.multiaid.core.EnvHelper;
import com.mibelor.multiaid.core.EventTracker;
import com.mibelor.multiaid.core.ExploreAdLoader;
import com.mibelor.multiaid.core.FakeDeviceManager;
import com.mibelor.multiaid.core.FocusCallback;
import com.mibelor.multiaid.core.GlobalState;
import com.mibelor.multiaid.core.GuideState;
import com.mibelor.multiaid.core.HelpGuide;
import com.mibelor.multiaid.core.IntroActivity;
import com.mibelor.multiaid.core.MainTabFragment;
import com.mibelor.multiaid.core.MineFragment;
import com.mibelor.multiaid.core.ResourceExtractor;
import com.mibelor.multiaid.core.SpUtils;
import com.mibelor.multiaid.core.StartupHelper;
import com.mibelor.multiaid.core.StatReporter;
import com.mibelor.multiaid.core.TabPagerAdapter;
import com.mibelor.multiaid.core.lifecycle.LifecycleHelper;
import com.mibelor.multiaid.core.widget.NoScrollViewPager;
import com.mibelor.multiaid.core.widget.ResUtil;
import com.mibelor.multiaid.core.widget.SplashController;
import com.mibelor.multiaid.core.widget.VipFragment;
import com.mibelor.multiaid.stats.user.UserProfile;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ServiceStarter;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.avds.money.MakeMoneyHelper;
import com.galtenor.kxqp.avds.money.ZeroTimeUtil;
import com.galtenor.kxqp.avds.splash.SplashAdManager;
import com.galtenor.kxqp.config.UiConfig;
import com.galtenor.kxqp.helper.AddAppHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.splash.SplashStatus;
import com.galtenor.kxqp.ui.drawable.BottomBarDrawable;
import com.galtenor.kxqp.ui.view.GuideView;
import com.galtenor.kxqp.util.AbiManager;
import com.galtenor.kxqp.util.ActivityChecker;
import com.galtenor.kxqp.util.FlagFileManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionHelper;
import com.galtenor.kxqp.util.PluginLoadCallback;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.util.SpHelper;
import com.galtenor.kxqp.util.ThreadPool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, BackKeyInterceptor,HelpGuide.Callback{
    private final String TAG = "MainActivity";

    /**
     * Static, so this state object is created once per process and shared by every instance of
     * this activity.
     */
    public static GlobalState sharedState = new GlobalState();

    /**主界面*/
    public MainTabFragment mainTabFragment;
    public HelpFeedbackFragment helpFragment;
    private ServiceConnection serviceConnection = null;
    private IRemoteService remoteService = null;
    public DiscoverFragment gameFragment;
    public VipFragment userFragment;
    public MineFragment toolsFragment;
    private ExploreAdLoader adFragment;
    Object lock = null;
    /**
     * Notified on every window focus change, whether focus is gained or lost; stays null until
     * setFocusCallback is called.
     */
    FocusCallback focusCallback = null;
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private NoScrollViewPager vp_container;
    /**
     * Static guard for writeAppCacheConfig so only one cache-writing thread runs at a time. It is
     * set before the worker starts and cleared when the worker ends or when the cache file already
     * exists.
     */
    public static boolean configWriting = false;
    private LinearLayout ll_bottom_bar;
    private RelativeLayout tab_main;
    private LinearLayout tab_explore;
    private LinearLayout tab_vip;
    private LinearLayout tab_user;
    /**
     * Only ever true in this class, so the second page depends on ChannelUtil.isDiscoverEnabled
     * alone.
     */
    private boolean adTabEnabled = true;

    private LinearLayout tabAddApp;
    private TextView tab_main_text;
    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * True while a splash ad still has to be shown. onCreate sets it, and onResume clears it once
     * the ad has been shown after the splash screen has gone.
     */
    private boolean adShowPending;
    private ImageView addAppIcon;
    private ImageView exploreIcon;
    private TextView exploreText;
    /**
     * Static flag set through setBackKeyIntercept. While it is true, onKeyDown turns the back key
     * into an .action.dele broadcast.
     */
    public static boolean keyBackIntercept = false;

    private ViewGroup rootView;
    /**
     * Read only by dismissRevealAnimation, which acts only when both this view and revealAnimator
     * are non-null.
     */
    private View revealView;
    private AnimatorSet revealAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Passing null instead of savedInstanceState means no saved fragments are restored, so the
        // pager always starts with the fresh instances built in setupViewPager.
        super.onCreate(null);
        setupWindow(false);
        initialized = false;

        appContext = this;
        // The splash decision is stored in SplashStatus so that onResume can hold back the splash
        // ad until the splash screen is no longer showing.
        boolean showSplash = SplashController.getInstance().shouldShowSplash(appContext);
        SplashStatus.getInstance().setSplashing(showSplash);
        if (showSplash) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("position", 1);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Preloading here gives the ad time to load while the splash and main views are set up;
        // onResume shows it later.
        adShowPending = SplashAdManager.getInstance().isAdEnabled(appContext);
        if (adShowPending) {
            SplashAdManager.getInstance().preloadAd(appContext);
        }
        StartupHelper.onPreCreate(this);
        GameUtilBuild.checkStaticSdkInited(appContext);

        StartupHelper.onPostSdkCheck(this);
        Intent launcherIntent = getIntent();
        // The click point from the launch intent becomes the reveal centre. Both values default to
        // 0, and 0,0 means no reveal; the reveal also needs API 21 or higher.
        int clickX = (int) launcherIntent.getFloatExtra("clickX", 0);
        int clickY = (int) launcherIntent.getFloatExtra("clickY", 0);

        setContentView(R.layout.ly_mainactivity);
        adjustStatusBarHeight();
        rootView = (ViewGroup) findViewById(R.id.mainactivity);
        if ((clickX != 0 || clickY != 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The end radius is the screen diagonal, so the circle covers the whole root from any
            // start point. Example: 1080x1920 gives sqrt(1166400 + 3686400), about 2202.
            int radius = (int) Math.sqrt(Math.pow(display.getWidth(), 2) + Math.pow(display.getHeight(), 2));
            int startRadius = 0;
            int radiusEnd = radius;
            Log.d(TAG, clickX + "" + clickY + ", startRadius = " + startRadius + ", endRadius = " + radius);

            // Posted to the root view so the reveal starts only after the view is attached, which
            // starting a circular reveal requires.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    Animator animator = ViewAnimationUtils.createCircularReveal(rootView, clickX, clickY, startRadius, radiusEnd);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.setDuration(400);
                    animator.start();
                }
            });
        }

        AppInitManager.getInstance().init(appContext);
        checkFakeDeviceInfo();

        // Mode 0 is MODE_PRIVATE. gameCenterFirstStart defaults to true when absent, so a fresh
        // install takes the first-start branch once.
        extractPrefs = getSharedPreferences("extractInfo", 0);
        mFirstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
        userInfoPrefs = getSharedPreferences("USERINFO", 0);
        if (mFirstStart) {
            // The intro screen opens only on a first start whose launch intent carries from=hello.
            if (TextUtils.equals("hello", getIntent().getStringExtra("from"))) {
                Intent intent1 = new Intent(appContext, IntroActivity.class);
                startActivity(intent1);
            }
            if (StartupHelper.isGameCenterMode(appContext)) {
                ResourceExtractor.onFirstStart(appContext);
            }
            //设置第一次启动保存状态
            extractPrefs.edit().putBoolean("gameCenterFirstStart", false).commit();
            extractPrefs.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();

            // Both migration flags are cleared on a fresh install, so the old-directory and config
            // moves in the else branch never run for new users.
            extractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
            extractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
        } else {
            //将旧目录的游戏数据和配置迁移到新目录中
            GameCenterHelper cfgHelper = GameCenterHelper.getInstance();
            cfgHelper.init(this);
            // Both flags default to true when absent, so a profile that never stored them migrates
            // once. Each flag is cleared after its step so that the step runs only once.
            boolean moveOldDir = extractPrefs.getBoolean("gameCenterMoveOldDir", true);
            boolean moveCfg = extractPrefs.getBoolean("gameCenterCfg", true);
            GameResManager resManager = GameResManager.getInstance();
            resManager.init(this);
            // If the data directory is not ready, both flags stay set and the migration is retried
            // on the next launch.
            if (cfgHelper.isDataDirReady(appContext)) {
                if (moveOldDir) {
                    String newFilesDir = resManager.getResDirName();
                    String oldFilesDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
                    // Copying happens only when the resource directory is named dygameres.apps and
                    // the old path is not that same folder.
                    if(newFilesDir.equals("dygameres.apps") && !oldFilesDir.endsWith(newFilesDir)){
                        if(new File(oldFilesDir).exists()){
                            cfgHelper.copyDir(oldFilesDir, resManager.getResDir(), false);
                            String gameApps = resManager.readFile(resManager.getResDir() + "game_res/3rd/config/app_list.config");
                            // The copied config files still name the old folder. Each occurrence
                            // of the old path plus a slash is replaced by the new resource
                            // directory, so oldDir/x becomes getResDir() + x.
                            if (gameApps != null && gameApps.contains(oldFilesDir + "/")) {
                                String targetStr = oldFilesDir + "/";
                                String replaceStr = resManager.getResDir();
                                gameApps = gameApps.replaceAll(targetStr, replaceStr);
                                resManager.writeFile(resManager.getResDir() + "game_res/3rd/config/app_list.config", gameApps);
                            }
                            String nexGame = resManager.readFile(resManager.getResDir() + "game_res/3rd/config/upgrade_list.config");
                            if (nexGame != null && nexGame.contains(oldFilesDir + "/")) {
                                String targetStr = oldFilesDir + "/";
                                String replaceStr = resManager.getResDir();
                                nexGame = nexGame.replaceAll(targetStr, replaceStr);
                                resManager.writeFile(resManager.getResDir() + "game_res/3rd/config/upgrade_list.config", nexGame);
                            }
                        }
                    }
                    // Cleared even when no old folder existed, so this check runs at most once
                    // after the data directory is ready.
                    extractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
                }

                if (moveCfg) {
                    String newCfgDir = resManager.getConfigDir();
                    String orignCfgDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";
                    // Skipped when the new config directory already lies inside the original
                    // folder, which would otherwise be copied into itself.
                    if (!newCfgDir.startsWith(orignCfgDir)) {
                        // Copies only when the old location has an app list and the new one does
                        // not, so this step never overwrites an existing new app list.
                        if (new File(orignCfgDir + "/game_res/3rd/config/app_list.config").exists() &&
                                !new File(newCfgDir + "game_res/3rd/config/app_list.config").exists()) {
                            cfgHelper.copyDir(orignCfgDir, newCfgDir, true);
                        }
                    }
                    extractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
                }
            }
        }

        // The views must exist before setupViewPager runs, because it relabels exploreIcon and
        // exploreText when the help page replaces the discover page.
        initViews();
        getMainTabFragment();
        // When shouldDelayInit returns true, the pager gets its adapter 100 ms later, which is
        // after the tab intent below has already been handled.
        if(mainTabFragment.shouldDelayInit(this)){
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupViewPager();
                }
            }, 100);
        } else {
            setupViewPager();
        }

        handleTabIntent(getIntent());

        markGuideViewed();

        // Message 1 runs one second later. arg1 is 0 on the first start and 1 afterwards, and it
        // decides where the handler sends the downloadcomp intent.
        Message msgClean = uiHandler.obtainMessage(1);
        msgClean.arg1 = mFirstStart ? 0: 1;
        uiHandler.sendMessageDelayed(msgClean, 1000);
        afterCreate();

        Log.v(TAG, "mFirstStart:" + mFirstStart);
        // Called after getMainTabFragment has created mainTabFragment, which handleInviteIntent
        // requires.
        handleInviteIntent(getIntent());

        // Returning false removes the idle handler after one run, so the backup-app check on
        // SmtServService starts once, the first time the main queue goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Intent iback = new Intent(appContext, SmtServService.class);
                iback.setAction(appContext.getPackageName() + ".action.check_back_up_app");
                ServiceStarter.start(appContext, iback);
                return false;
            }
        });
        // abiCheckPending keeps only one message 6 in flight, and removeMessages drops any earlier
        // copy before the new one is queued. Otherwise, when the engine is ready or an init is
        // already pending, the ABI check runs on a background thread, gated on
        // ActivityChecker.canUse.
        if (!GameCenterHelper.isInitialized() && !abiCheckPending) {
            abiCheckPending = true;
            uiHandler.removeMessages(6);
            uiHandler.sendEmptyMessageDelayed(6, 10);
        } else {
            ThreadPool.executeBackground(new Runnable() {
                @Override
                public void run() {
                    boolean activityCanUse = ActivityChecker.canUse(appContext);
                    LogUtil.d(TAG, "run: activityCanUse = " + activityCanUse);
                    if (activityCanUse) {
                        AbiManager.checkAbiStatusCanUse(appContext);
                    }
                }
            });
        }
    }

    /**
     * Applies fake device info only for new users. While GameCenterHelper is not initialised,
     * message 2 calls this again 500 ms later, and removeMessages keeps just one retry queued, so
     * it polls every 500 ms until init completes. A negative result is only logged. On success,
     * with a first APK version of 758 or higher, vm_user_fake_device_info_0 is stored as false. An
     * exception is printed and schedules no further retry.
     */
    private void checkFakeDeviceInfo(){
        try{
            boolean isNewUser = GameCenterHelper.isNewUser(appContext, 0);
            if(!isNewUser){
                return;
            }
            if (GameCenterHelper.isInitialized()) {
                int ret = FakeDeviceManager.getInstance().handleFakeDeviceInfo(0, 1);
                if(ret < 0){
                    Log.d(TAG, "handleFakeDeviceInfo failed ret = " + ret);
                } else {
                    if (isNewUser) {
                        int firstApkVersion = DualaidApkInfoUser.getFirstApkVersion(appContext);
                        if (firstApkVersion >= 758) {
                            Log.d(TAG, "isNewUser: " + isNewUser + ", " + firstApkVersion);
                            SpUtils.putBoolean(appContext, "vm_flag_config", "vm_user_fake_device_info_0", false);
                        }
                    }
                }
            }  else {
                uiHandler.removeMessages(2);
                Message msg = uiHandler.obtainMessage(2);
                uiHandler.sendMessageDelayed(msg, 500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Always builds four pages, in the order main, discover or help, VIP, mine, matching tab
     * indexes 0 to 3 used by updateTabStatus, onClick and handleTabIntent. The discover branch
     * also starts an ExploreAdLoader with argument 2, while the help branch relabels the second
     * tab. Each call replaces the fragment list and adapter and adds one more page-change listener
     * to the pager.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();
        fragments.add(getMainTabFragment());
        if (ChannelUtil.isDiscoverEnabled(appContext.getPackageName())&& adTabEnabled) {
            Fragment fragment = getDiscoverFragment();
            fragments.add(fragment);
            adFragment = new ExploreAdLoader();
            if(adFragment != null) {
                adFragment.load(appContext, 2);
            }
        } else {
            exploreIcon.setImageResource(R.drawable.main_icon_help_feedback);
            exploreText.setText(R.string.help);
            fragments.add(getHelpFragment());
        }
        fragments.add(getUserFragment());
        fragments.add(getToolsFragment());

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        if (vp_container != null) {
            // A limit of 4 covers all four pages, so switching tabs does not tear down the pages
            // next to the current one.
            vp_container.setOffscreenPageLimit(4);
            vp_container.setAdapter(pagerAdapter);
            vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    updateTabStatus(i);
                    // Other components learn the new tab through this broadcast; curr_position is
                    // the page index from 0 to 3.
                    Intent intent = new Intent(appContext.getPackageName() + ".action_tab_change");
                    intent.putExtra("curr_position", i);
                    appContext.sendBroadcast(intent);
                    dismissRevealAnimation();
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    Log.d(TAG, "onPageScrollStateChanged: i=" + i);
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so a drag that starts also
                    // removes the reveal overlay.
                    if (i == 1) {
                        dismissRevealAnimation();
                    }
                }
            });
        }
    }

    /**
     * Sizes the placeholder status-bar view to the real status-bar height so that the content
     * below starts under the bar.
     */
    private void adjustStatusBarHeight() {
        View statusBar = findViewById(R.id.view_status_bar);
        int barHeight = ResUtil.getStatusBarHeight(this);
        Log.d(TAG, "statusBarHeight = " + barHeight);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = barHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    private ImageView mainIcon;
    private TextView redDot;
    /**
     * Must run after setContentView. tabIcons and tabTexts are filled in page order 0 to 3; the
     * add-app button is not in these lists, so updateTabStatus styles it separately. makeMoneyMode
     * is true only when MakeMoneyHelper is enabled and neither account kind is bound. It swaps the
     * first tab's label and icon, and onClick and updateRedDot read it later.
     */
    private void initViews() {
        vp_container = (NoScrollViewPager) findViewById(R.id.vp_container);
        vp_container.setSlide(false);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        ViewBgUtil.setBackground(ll_bottom_bar, new BottomBarDrawable(10));
        tab_main = (RelativeLayout) findViewById(R.id.tab_main);
        tab_explore = (LinearLayout) findViewById(R.id.tab_explore);
        tab_vip = (LinearLayout) findViewById(R.id.tab_vip);
        tab_user = (LinearLayout) findViewById(R.id.tab_user);
        tabAddApp = (LinearLayout) findViewById(R.id.tab_add_app);
        addAppIcon = (ImageView) findViewById(R.id.iv_add_app);
        exploreIcon = (ImageView) findViewById(R.id.iv_explore);
        exploreText = (TextView) findViewById(R.id.tab_explore_text);
        mainIcon = (ImageView) findViewById(R.id.iv_main);
        tab_main_text = (TextView) findViewById(R.id.tab_main_text);
        redDot = (TextView) findViewById(R.id.red_dot);
        redDot.setOnClickListener(this);
        tabIcons.add(mainIcon);
        tabIcons.add(exploreIcon);
        tabIcons.add(findViewById(R.id.iv_vip));
        tabIcons.add(findViewById(R.id.iv_user));

        tabTexts.add(tab_main_text);
        tabTexts.add(exploreText);
        tabTexts.add((TextView) findViewById(R.id.tab_vip_text));
        tabTexts.add((TextView) findViewById(R.id.tab_user_text));

        tab_main.setOnClickListener(this);
        tab_explore.setOnClickListener(this);
        tab_vip.setOnClickListener(this);
        tab_user.setOnClickListener(this);
        tabAddApp.setOnClickListener(this);
        boolean isBind = AccountUtil.isAccountBound(appContext) || AccountUtil.isThirdPartyBound(appContext);
        makeMoneyMode = MakeMoneyHelper.isEnabled(appContext) && !isBind;
        tab_main_text.setText(makeMoneyMode ? R.string.make_money : R.string.home);
        mainIcon.setBackgroundResource(makeMoneyMode ? R.drawable.icon_tab_make_money : R.drawable.main_icon_main);
        updateRedDot();
        updateTabStatus(0);
    }

    private boolean makeMoneyMode;
    /**
     * -1 means not yet decided for the current period, 1 means shown and 0 means hidden. It is
     * static, so the decision outlives activity recreation within the process.
     */
    public static int redDotStatus = -1;
    /**
     * In make-money mode the dot shows at most red_dot_num times per period, and each period ends
     * at a stored next-zero time. Example: with num 1, shown 0 and status -1, the status becomes
     * 1, the dot shows and the next zero time is saved. A tab_main click then raises shown to 1
     * and sets the status to 0. Once the clock passes the saved time, the status resets to -1 and
     * the count to 0, so the dot shows again. A stored time of 0 always counts as passed.
     */
    private void updateRedDot(){
        if(makeMoneyMode){
            StatReporter.getInstance().newEvent().setExtra("").setPageId(120000).setActionId(5).build().send(appContext);
            // Custom text switches the dot to a wrap-content pill background; without that text,
            // the layout's own size and background stay.
            String redDotText = SpUtils.getString(appContext, "app_info", "red_dot_text", "");
            if(!TextUtils.isEmpty(redDotText)){
                redDot.setBackgroundResource(R.drawable.new_tab_red_point);
                redDot.setText(redDotText);
                ViewGroup.LayoutParams params = redDot.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            try {
                int redDotShown = SpUtils.getInt(appContext, "app_info", "red_dot_show_time", 0);
                int redDotNum = SpUtils.getInt(appContext, "app_info", "red_dot_num", 1);
                // The period key includes red_dot_type, so each dot type keeps its own reset time.
                String zeroTimeKey = "fls_float_next_zero_time_" + SpUtils.getString(appContext, "app_info", "red_dot_type", "");
                long zeroTime = SpUtils.getLong(appContext, "app_info", zeroTimeKey, 0L);
                long curTime = System.currentTimeMillis();
                if(curTime > zeroTime){
                    redDotStatus = -1;
                    SpUtils.remove(appContext, "app_info", "red_dot_show_time");
                    redDotShown = 0;
                }
                LogUtil.d(TAG, "initView: showRedBot=" + redDotStatus + ", " + redDotShown + ", " + redDotNum + ", " + zeroTime);
                if(redDotStatus == -1){
                    redDotStatus = redDotShown < redDotNum ? 1 : 0;
                    if(redDotStatus == 1){
                        SpUtils.putLong(appContext, "app_info", zeroTimeKey, ZeroTimeUtil.getNextZeroTime(curTime));
                    }
                }
                redDot.setVisibility(redDotStatus != 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * The pager's 48 dp bottom margin follows the visibility the caller asked for, and it is set
     * before simple mode forces the bar to GONE. The cast needs the pager's layout params to be
     * FrameLayout.LayoutParams.
     */
    public void setBottomBarVisibility(int visibility) {
        if (vp_container!= null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vp_container.getLayoutParams();
            params.bottomMargin = (visibility == View.GONE) ? 0 : DensityUtil.dip2px(appContext, 48);
            vp_container.setLayoutParams(params);
        }

        if(UiConfig.isSimpleMode(this)){
            visibility = View.GONE;
        }

        if (ll_bottom_bar != null) {
            ll_bottom_bar.setVisibility(visibility);
        }
    }

    /**
     * Static, and it holds the value set by the latest onCreate: true only on the run that found
     * gameCenterFirstStart unset.
     */
    public static boolean mFirstStart;
    private SharedPreferences extractPrefs;
    private SharedPreferences userInfoPrefs;
    private Context appContext;

    /**
     * A tab_type of -1, or no tab_type, means no switch. The extra is removed afterwards, so
     * handling the same intent again does not switch tabs a second time. Index 2 is the VIP page,
     * which also receives the intent.
     */
    private void handleTabIntent(Intent intent) {
        if (intent != null) {
            int switchTab = intent.getIntExtra("tab_type", -1);
            Log.d(TAG, "checkIntent: switchTab=" + switchTab);
            if (switchTab != -1) {
                updateTabStatus(switchTab);
                vp_container.setCurrentItem(switchTab, false);
                if (2 == switchTab) {
                    getUserFragment().handleIntent(intent);
                }
            }
            intent.removeExtra("tab_type");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Fast repeated taps are dropped before any tab logic runs.
        if (ClickUtil.isFastClick(appContext)) {
            return;
        }
        LogUtil.d(TAG, "onClick: id=" + i);
        if (i == R.id.tab_main) {
            // In make-money mode the first tab opens the make-money page instead of switching
            // pages. The shown count grows only when the dot was actually visible, which feeds the
            // limit checked in updateRedDot.
            if(makeMoneyMode){
                int redDotShown = SpUtils.getInt(appContext, "app_info", "red_dot_show_time", 0);
                if(redDotStatus == 1) {
                    SpUtils.putInt(appContext, "app_info", "red_dot_show_time", ++redDotShown);
                }
                redDotStatus = 0;
                redDot.setVisibility(View.GONE);
                StatReporter.getInstance().newEvent().setExtra("").setPageId(120000).setActionId(6).build().send(appContext);
                MakeMoneyHelper.open(appContext);
            } else {
                vp_container.setCurrentItem(0, false);
                updateTabStatus(0);
            }
        } else if (i == R.id.tab_explore) {
            updateTabStatus(1);
            vp_container.setCurrentItem(1, false);
        } else if (i == R.id.tab_vip) {
            StatReporter.getInstance()
                    .newEvent()
                    .setPageId(121000)
                    .setActionId(17)
                    .build()
                    .send(appContext);
            updateTabStatus(2);
            vp_container.setCurrentItem(2, false);
        } else if (i == R.id.tab_user) {
            StatReporter.getInstance()
                    .newEvent()
                    .setPageId(121000)
                    .setActionId(6)
                    .build()
                    .send(appContext);
            updateTabStatus(3);
            vp_container.setCurrentItem(3, false);
        } else if(i == R.id.tab_add_app){
            // A tap from another tab returns to the main page; only a tap made while already on
            // page 0 opens the add-app screen.
            int currentPos = vp_container.getCurrentItem();
            vp_container.setCurrentItem(0, false);
            updateTabStatus(0);
            if(currentPos == 0) {
                openAddAppPage();
            }
        }
    }

    /**
     * Indexed like the pager pages, and filled once by initViews.
     */
    List<View> tabIcons = new ArrayList<>();
    List<TextView> tabTexts = new ArrayList<>();
    /**
     * Selects the icon and colours the text at index and leaves all others unselected; an index at
     * or beyond the list size leaves them untouched. It then restyles the centre add-app button.
     * In make-money mode on any page other than 0, the button shows the main icon at 24 dp on a
     * flat bar background. Otherwise it shows the add icon at 40 dp with a 4 dp bottom margin.
     * Example: makeMoneyMode with index 2 gives the 24 dp main icon.
     */
    private void updateTabStatus(int index) {
        LogUtil.d(TAG, "updateTabStatus: tab=" + index + ", " + makeMoneyMode);
        if (tabIcons.size() > 0 && index < tabIcons.size()) {
            for (int i = 0; i < tabIcons.size(); i++) {
                tabIcons.get(i).setSelected(i == index);
            }
        }
        if (tabTexts.size() > 0 && index < tabTexts.size()) {
            for (int i = 0; i < tabTexts.size(); i++) {
                TextView textView = tabTexts.get(i);
                if (i == index) {
                    textView.setTextColor(getResources().getColor(R.color.add_title_bg));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        }
        if(makeMoneyMode && index != 0) {
            addAppIcon.setBackgroundResource(R.drawable.main_icon_main);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addAppIcon.getLayoutParams();
            params.height = DensityUtil.dip2px(appContext, 24);
            params.width = DensityUtil.dip2px(appContext, 24);
            params.bottomMargin = 0;
            ViewBgUtil.setBackground(ll_bottom_bar, new BottomBarDrawable(10, false));
        } else {
            // Overrides the colour set in the loop above, so the main tab's text stays dark even
            // when page 0 is selected.
            tab_main_text.setTextColor(getResources().getColor(R.color.color_333333));
            addAppIcon.setBackgroundResource(R.drawable.main_icon_add_new);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addAppIcon.getLayoutParams();
            params.height = DensityUtil.dip2px(appContext, 40);
            params.width = DensityUtil.dip2px(appContext, 40);
            params.bottomMargin = DensityUtil.dip2px(appContext, 4);
            ViewBgUtil.setBackground(ll_bottom_bar, new BottomBarDrawable(10));
        }
    }

    /**
     * Public entry point for other classes; it keeps the bar highlight and the page in step, with
     * no page animation.
     */
    public void switchTab(int index) {
        updateTabStatus(index);
        vp_container.setCurrentItem(index, false);
    }

    /**打开添加app页面*/
    public void openAddAppPage(){
        if (ClickUtil.isFastClick(appContext)) {
            return;
        }
        // The .action.dele broadcast goes out before the add-app screen starts; the same action is
        // sent when the back key is intercepted.
        AddAppHelper.onOpenAddApp(appContext);
        EventTracker.getInstance().track(appContext, 4);
        Intent dele = new Intent(appContext.getPackageName() + ".action.dele");
        appContext.sendBroadcast(dele);
        Intent intent = new Intent(appContext, AddAppActivity.class);
        appContext.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode);
        // Every non-null fragment in the support manager gets every result, so each fragment has
        // to check requestCode itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (focusCallback != null) {
            focusCallback.onWindowFocused();
        }
        initPayPlugin();
    }

    /**
     * Class.forName with initialize set to false only tests whether the payment class is visible
     * to the application class loader. While the class is absent, every focus change queues
     * another load of the payment plugin and the package plugin jar on the loader thread.
     */
    private void initPayPlugin() {
        //判断加载支付插件
        boolean isLoaded = false;
        try {
            Class.forName("com.alipay.sdk.app.PayTask", false, appContext.getApplicationContext().getClassLoader());
            isLoaded = true;
        } catch (ClassNotFoundException e) {
            isLoaded = false;
        }

        Log.d(TAG, "isLoaded:" + isLoaded);
        if (!isLoaded) {
            // Reflecting.mClassLoader is filled once, with the application class loader, before
            // the loader task is queued.
            if (Reflecting.mClassLoader == null) {
                Reflecting.mClassLoader = getApplicationContext().getClassLoader();
            }
            ThreadPool.executeLoader(new Runnable() {
                @Override
                public void run() {
                    InitialData.getInstance(appContext).loadPlugin(appContext, "alipay", "com.alipay.sdk.app.PayTask", new PluginLoadCallback());

                    InitialData.getInstance(appContext).loadDynamicJar("plugin", "com.galtenor.packageplugin.PackagePluginCallbackImpl");
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: " + mainTabFragment + ", " + intent);
        super.onNewIntent(intent);
        uiHandler.removeMessages(4);
        Message msg = uiHandler.obtainMessage(4);
        msg.arg1 = 1;
        uiHandler.sendMessageDelayed(msg, 1000);
        handleTabIntent(intent);
        handleInviteIntent(intent);
    }

    /**
     * Only intents with from=UIWrapperProvider and a non-empty pkgName start a download. When the
     * main fragment is attached, the download starts at once with argument 100 and the uid, which
     * defaults to 0. Otherwise the same values are stored in the fragment's arguments. Nothing
     * happens while mainTabFragment is null.
     */
    private void handleInviteIntent(Intent intent) {
        if(intent == null || mainTabFragment == null){
            return;
        }

        String from = intent.getStringExtra("from");
        Log.d(TAG, "queueIdle: from = " + from);
        if (TextUtils.equals(from, "UIWrapperProvider")) {
            List<String> downloadSet = new ArrayList<>();
            int uid = intent.getIntExtra("uid", 0);
            String pkgName = intent.getStringExtra("pkgName");
            if (!TextUtils.isEmpty(pkgName)) {
                downloadSet.add(pkgName);
                if (mainTabFragment.isAdded()) {
                    mainTabFragment.startDownload(downloadSet, 100, uid);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "UIWrapperProvider");
                    bundle.putString("pkgName", pkgName);
                    bundle.putInt("uid", uid);
                    mainTabFragment.setArguments(bundle);
                }
            }
        }

    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, so a request for several permissions is judged by its
        // first entry. The pending callback is cleared after one call, which makes it one-shot. A
        // denial also goes to handleDenied even when no callback was waiting.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        int result = grantResults[0];
        if (result == PackageManager.PERMISSION_GRANTED) {
            //同意权限
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onGranted();
                PermissionHelper.pendingCallback = null;
            }
        } else {
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onDenied();
                PermissionHelper.pendingCallback = null;
            }
            PermissionHelper.handleDenied(appContext, permissions, grantResults, requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The VIP type is pushed to the user profile off the main thread, and only when a user id
        // exists.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                GameResManager resManager = GameResManager.getInstance();
                resManager.init(appContext);
                if (!TextUtils.isEmpty(resManager.getUserId())) {
                    UserProfile.with(appContext.getApplicationContext(), "").put("vipType", AccountUtil.getVipType(appContext));
                }
            }
        });

        // Checked on every resume, so switching simple mode on or off takes effect the next time
        // the screen resumes.
        if (UiConfig.isSimpleMode(this)) {
            tabAddApp.setVisibility(View.GONE);
        } else {
            tabAddApp.setVisibility(View.VISIBLE);
        }

        // The same single-pending guard as in onCreate, so a resume while an init is already
        // queued adds nothing.
        if(!GameCenterHelper.isInitialized()){
            if (!abiCheckPending) {
                abiCheckPending = true;
                uiHandler.removeMessages(6);
                uiHandler.sendEmptyMessageDelayed(6, 10);
            }
        }

        // Skipped on the first resume. querydl_qtime defaults to now, giving a gap of 0 when it
        // was never saved. A gap of 900000 ms (15 minutes) or more, in either direction, starts
        // DownloadService with the downloadcomp action. Example: a last query 20 minutes ago gives
        // 1200000, which triggers it.
        if (resumedOnce) {
            SharedPreferences pref = getSharedPreferences("playTime", 0);
            long playTime = pref.getLong("querydl_qtime", System.currentTimeMillis());
            long subTime = Math.abs(System.currentTimeMillis() - playTime);
            if (subTime >= 900000) {
                try {
                    Intent iback = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                    iback.setPackage(appContext.getPackageName());
                    ComponentName service = new ComponentName(appContext.getPackageName(), DownloadService.class.getName());
                    iback.setComponent(service);
                    startService(iback);
                } catch (Exception e) {
                }
            }
        }
        resumedOnce = true;

        // In game-center mode, resource extraction starts again on resume when it is still needed
        // and no extraction is running.
        if (StartupHelper.isGameCenterMode(appContext)) {
            if (ResourceExtractor.needExtract(this)) {
                if (!ResourceExtractor.isExtracting(appContext)) {
                    ResourceExtractor.startExtract(this);
                }
            }
        }

        guidePrefs = appContext.getSharedPreferences("use_guide", Context.MODE_PRIVATE);
        boolean hasEntered = guidePrefs.getBoolean("has_entered", false);
        boolean showLeftSlide = guidePrefs.getBoolean("show_left_slide", false);

        boolean launchSuccess = SpUtils.getBoolean(appContext, "user_phone_info", "launch_app_success", false);
        Log.d(TAG, "onResume: launchAppSuccess=" + launchSuccess);
        if(hasEntered && !showLeftSlide && launchSuccess){
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // The splash ad is shown on the first resume after the splash screen has finished.
        // Clearing adShowPending makes later resumes skip it.
        boolean showingSplash = SplashStatus.getInstance().isSplashing();
        LogUtil.d(TAG, "onResume: splashing=" + showingSplash + ", " + adShowPending);
        if(!showingSplash && adShowPending) {
            SplashAdManager.getInstance().showAd(appContext);
            adShowPending = false;
        }
        // Posted so the mode refresh runs after onResume has returned.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshMakeMoneyMode();
            }
        });
    }

    /**
     * Acts only when the SWITCH_ACCOUNT flag is set in USERINFO. It recomputes makeMoneyMode from
     * the current account bindings, restyles the first tab and the current tab's highlight, and
     * re-evaluates the red dot. The flag is not cleared here, so every resume repeats this while
     * the flag stays set.
     */
    private void refreshMakeMoneyMode(){
        boolean switchAccount = SpHelper.getInstance().getBoolean(userInfoPrefs, "SWITCH_ACCOUNT");
        LogUtil.d(TAG, "refreshInitial: switchAccount=" + switchAccount);
        if (switchAccount) {
            boolean qqBind = AccountUtil.isAccountBound(appContext);
            boolean isBind = qqBind || AccountUtil.isThirdPartyBound(appContext);
            boolean hasBind = isBind;
            LogUtil.d(TAG, "refreshInitial: " + hasBind);
            tab_main_text.setText(hasBind ? R.string.home : R.string.make_money);
            mainIcon.setBackgroundResource(hasBind ? R.drawable.main_icon_main : R.drawable.icon_tab_make_money);
            makeMoneyMode = MakeMoneyHelper.isEnabled(appContext) && !hasBind;
            updateTabStatus(vp_container.getCurrentItem());
            updateRedDot();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Marks the splash ad as no longer showing once the activity leaves the foreground.
        if (SplashAdManager.getInstance().isShowing()) {
            SplashAdManager.getInstance().setShowing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message and callback stops deferred flag deletion, service binding, ABI
        // init and the delayed finish from running after destruction.
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        unbindRemoteService();
        ThreadPool.shutdown();
        ThreadPool.cancel(TAG);

        LifecycleHelper.onMainDestroy(getApplicationContext());
        SplashController.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // Back first returns to page 0, then closes a visible guide, then lets the main fragment
        // consume it; the activity handles it only when all three decline.
        if(vp_container != null && vp_container.getCurrentItem() != 0){
            vp_container.setCurrentItem(0, false);
            updateTabStatus(0);
            return;
        }
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            return;
        }
        if(mainTabFragment != null && mainTabFragment.handleBackPressed()){
            return;
        }
        if (!isFinishing()) {
            try {
                // On API 24 the task is also moved to the back, and message 7 finishes the
                // activity 100 ms later. Exceptions from the default back handling are swallowed.
                if (Build.VERSION.SDK_INT == 24) {
                    moveTaskToBack(true);
                    uiHandler.removeMessages(7);
                    uiHandler.sendEmptyMessageDelayed(7, 100);
                }
                super.onBackPressed();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each touch before normal dispatch. Listeners cannot
        // consume an event, since the super call always follows.
        for (TouchListener touchListener : touchListeners) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**标明已经看了新手引导*/
    private void markGuideViewed() {
        // Writes guide_viewed only once; later calls just read the preference.
        SharedPreferences sharedPreferences = getSharedPreferences("hello", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("guide_viewed", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("guide_viewed", true);
            editor.commit();
        }
    }

    /**返回main页面*/
    public MainTabFragment getMainTabFragment() {
        // Every call also marks the guide as viewed. The fragment is created on the first call and
        // returned unchanged afterwards.
        markGuideViewed();
        if (mainTabFragment == null) {
            mainTabFragment = new MainTabFragment();
        }
        return mainTabFragment;
    }

    /**
     * This getter and the ones below create each fragment on first use and return the same
     * instance afterwards, so a rebuilt pager reuses the existing pages.
     */
    private MineFragment getToolsFragment() {
        if (toolsFragment == null) {
            toolsFragment = new MineFragment();
        }
        return toolsFragment;
    }

    private VipFragment getUserFragment() {
        if (userFragment == null) {
            userFragment = new VipFragment();
        }
        return userFragment;
    }

    public Fragment getDiscoverFragment() {
        if (gameFragment == null) {
            gameFragment = new DiscoverFragment();
        }
        return gameFragment;
    }

    public Fragment getHelpFragment() {
        if (helpFragment == null) {
            helpFragment = new HelpFeedbackFragment();
        }
        return helpFragment;
    }

    /**
     * Returns early when bg_running is false in gameCenter_setting; mode 4 is MODE_MULTI_PROCESS,
     * so values written by other processes are read again. Binding goes through the application
     * context, so it is not tied to this activity, and the connection object is reused across
     * calls. If binding throws, the service is started instead, and a failure there is ignored.
     */
    private void bindRemoteService() {
        boolean mbgRunning = true;
        final SharedPreferences sp = getSharedPreferences("gameCenter_setting", 4);
        mbgRunning = sp.getBoolean("bg_running", true);
        if (!mbgRunning) {
            return;
        }
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // remoteService is set only once the service connects, and unbindRemoteService
                    // checks it before unbinding.
                    remoteService = IRemoteService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    remoteService = null;
                }
            };
        }
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                intent.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
                startService(intent);
            } catch (Exception ee) {

            }
        }

    }

    private void unbindRemoteService() {
        // Acts only after onServiceConnected has set remoteService. Both fields are then cleared
        // so that a later bind builds a new connection.
        if ((serviceConnection != null) && (remoteService != null)) {
            getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            remoteService = null;
        }
    }

    /**
     * 写一个配置文件，记录已安装app的包名、图标路径、版本、名称
     */
    private synchronized void writeAppCacheConfig() {
        if (configWriting) {
            return;
        }
        configWriting = true;

        GameResManager resManager = GameResManager.getInstance();
        resManager.init(appContext);

        final String cmtFilesDir = resManager.getConfigDir();
        final String fileDir = cmtFilesDir + "game_res/3rd/config/cache_list.config";
        final File cacheFile = new File(fileDir);
        if (cacheFile.exists()) {
            configWriting = false;
            return;
        }

        new Thread() {
            @Override
            public void run() {
                String appList = getSharedPreferences("appsConfig", 0).getString("app_list", null);
                Map<String, Boolean> pkgMaps = new HashMap<String, Boolean>();
                // app_list is a semicolon-separated package list, and empty entries are dropped.
                // Example: "a;;b" yields the keys a and b.
                if (appList != null) {
                    String[] ins = appList.split(";");
                    if (ins != null) {
                        for (int i = 0; i < ins.length; i++) {
                            if (ins[i].length() > 0) {
                                pkgMaps.put(ins[i], true);
                            }
                        }
                    }
                }

                // Parent directories are created before icons and the temp file are written under
                // them.
                cacheFile.getParentFile().mkdirs();
                PackageManager pm = getPackageManager();

                List<ApplicationInfo> infos = null;
                try {
                    infos = AppListUtil.getInstalledApps(appContext);
                } catch (Exception e) {

                }

                int count = 0;
                count = infos != null ? infos.size() : 0;
                boolean gamesAvailable = false;
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                for (int i = 0; i < count; i++) {
                    try {
                        ApplicationInfo info = null;
                        if (infos != null && infos.size() > 0) {
                            info = infos.get(i);
                        }

                        // With a saved list, only listed packages are kept; with no list, system
                        // apps are skipped. Apps without a launcher intent are skipped in both
                        // cases.
                        if ((pkgMaps.size() > 0 && !pkgMaps.containsKey(info.packageName))
                                || (pkgMaps.size() == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                            continue;
                        }

                        if (pm.getLaunchIntentForPackage(info.packageName) == null) {
                            continue;
                        }

                        PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);

                        String pkgName = packageInfo.packageName;
                        String appVer = packageInfo.versionName;
                        int gameVer = packageInfo.versionCode;
                        String appName = info.loadLabel(pm).toString();
                        Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);

                        GameResManager manager = GameResManager.getInstance();
                        manager.init(appContext);

                        // The icon is saved as a PNG named by package under the resource
                        // directory, and that path goes into the entry.
                        final String ppath = manager.getResDir() + "game_res/3rd/icon/" + pkgName + ".png";
                        Bitmap appBitmap = GameCenterHelper.drawableToBitmap(appIcon);
                        // Apps whose icon cannot be turned into a bitmap, or whose label is null,
                        // are left out of the list.
                        if (appBitmap == null) {
                            continue;
                        }

                        if (appName == null) {
                            continue;
                        }

                        GameCenterHelper.saveBitmap(appBitmap, ppath);

                        // Ampersands and double quotes are removed so that the name cannot break
                        // the quoting of the hand-built XML attributes.
                        if (appName.contains("&") || appName.contains("\"")) {
                            appName = appName.replaceAll("&", "").replace("\"", "");
                        }
                        sb.append("<glist ")
                                .append("glib=\"" + pkgName + "\" ")
                                .append("gver=\"" + gameVer + "\" ")
                                .append("gvername=\"" + appVer + "\" ")
                                .append("gname=\"" + appName + "\" ")
                                .append("ppath=\"" + ppath + "\" ")
                                .append("flag=\"" + info.flags + "\" ")
                                .append("/>");
                        // Set only after a full entry has been appended; if a single app throws,
                        // it is skipped and the loop goes on.
                        gamesAvailable = true;
                    } catch (Exception e) {
                    }
                }
                sb.append("</listpack>");

                // No file is written when no app qualified, so a later call tries again.
                if (gamesAvailable) {
                    File cFile = new File(fileDir + ".tmp");

                    try {
                        if (!cFile.exists()) {
                            cFile.getParentFile().mkdirs();
                        } else {
                            cFile.delete();
                        }
                        cFile.createNewFile();

                        FileOutputStream fos = new FileOutputStream(cFile);
                        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                        BufferedWriter bw = new BufferedWriter(osw);
                        // The buffer is written in slices of 4096 chars. Example: 10000 chars are
                        // written as 0 to 4096, then 4096 to 8192, then the remaining 1808 from
                        // 8192.
                        int flag = sb.length();
                        int start = 0;
                        int end = 4096;
                        while (start < sb.length() && flag > 0) {
                            String temp = null;
                            if (flag > 4096) {
                                temp = sb.substring(start, end);
                                start = end;
                                end += 4096;
                                flag -= 4096;
                            } else {
                                temp = sb.substring(start);
                                flag = 0;
                            }
                            bw.write(temp);
                        }
                        bw.close();
                        cFile.renameTo(new File(fileDir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared when the worker ends, which allows a later call to write again.
                configWriting = false;
            }
        }.start();
    }

    @Override
    public void setBackKeyIntercept(boolean enable) {
        // Static, so the setting applies to whichever instance handles the next back key.
        keyBackIntercept = enable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While interception is on, back sends .action.dele and the key-down is consumed instead
        // of going to the default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode && keyBackIntercept){
            Intent tabIntent = new Intent(getPackageName() + ".action.dele");
            sendBroadcast(tabIntent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives every raw touch event from dispatchTouchEvent; listeners are registered with
     * addTouchListener.
     */
    public interface TouchListener {
        void onTouch(MotionEvent ev);
    }

    @Override
    public void onShowHelp() {
        // Falls back to a built-in hint text when the hint_help string is empty or null. It then
        // clicks the main fragment's help-center view when that view exists.
        String helpContent = ResUtil.getString(appContext, "hint_help");
        if(TextUtils.isEmpty(helpContent)){
            helpContent = "如需帮助请点击右上角“帮助中心”";
        }
        Toast.makeText(appContext, helpContent, Toast.LENGTH_LONG).show();
        if(mainTabFragment != null && mainTabFragment.helpCenterView != null){
            mainTabFragment.helpCenterView.performClick();
        }
    }

    private ArrayList<TouchListener> touchListeners = new ArrayList<>();

    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    private GuideView guideView;
    boolean hasPendingGuide = false;

    /**
     * Overlays a new GuideView on the decor view and reveals it in timed steps. At 100, 600 and
     * 1100 ms the switchView highlight gets its circle, arrow and image; at 1600, 2100 and 2600 ms
     * the add-app icon gets the same. Both highlights share one bean list, which is set again and
     * redrawn at each step. Each call adds another overlay, and guideView refers to the newest. A
     * tap anywhere, a circle click or onBackPressed hides it.
     */
    public void showGuide(final View switchView, final String hintText) {
        Log.d(TAG, "run: index=" + switchView);
        guideView = new GuideView(appContext);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(guideView, layoutParams);
        guideView.setVisibility(View.VISIBLE);
        // The bitmaps are decoded up front, so the delayed steps only attach them.
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_arrow_new);
        Bitmap appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_app);
        Bitmap addAppIMG = BitmapFactory.decodeResource(getResources(), R.drawable.guide_add_app);
        final List<GuideView.GuideBean> beans = new ArrayList<>();
        if (switchView != null) {
            final GuideView.GuideBean bean = new GuideView.GuideBean(appContext);
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: showNewGuideMask1");
                    beans.add(bean);
                    bean.setTarget(switchView, 0, 20, false).setOnCircleClickListener(new GuideView.OnCircleClickListener() {
                        @Override
                        public void onCircleClick() {
                            Log.d(TAG, "onCircleClick: Start");
                            // 点击开始后立刻设置静态变量为true
                            GuideState.flagAddAndStart = true;
                            switchView.performClick();
                            guideView.setVisibility(View.GONE);
                        }
                    });
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 100);

            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bean.setArrow(arrowBitmap, -1).setArrowMargin(DensityUtil.dip2px(appContext, 20)).setArrowDirection(2);
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 600);

            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bean.setImage(appBitmap).setImageGravity(11);
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 1100);
        }

        Log.d(TAG, "run: showNewGuideMask2 mAddApp=" + addAppIcon);
        if (addAppIcon != null) {
            final GuideView.GuideBean bean = new GuideView.GuideBean(appContext);
            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beans.add(bean);
                    // The add-app circle clicks tabAddApp, so the usual onClick path decides
                    // between returning to page 0 and opening the add-app screen.
                    bean.setTarget(addAppIcon, DensityUtil.dip2px(appContext, 7), 20, false).setOnCircleClickListener(new GuideView.OnCircleClickListener() {
                        @Override
                        public void onCircleClick() {
                            Log.d(TAG, "onCircleClick: add");
                            if (tabAddApp != null) {
                                tabAddApp.performClick();
                            }
                            guideView.setVisibility(View.GONE);
                        }
                    });
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 1600);

            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bean.setArrow(arrowBitmap, 100).setArrowDirection(4).setImageGravity(10);
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 2100);

            guideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bean.setImage(addAppIMG);
                    guideView.setGuideBeanList(beans);
                    guideView.invalidate();
                }
            }, 2600);
        }
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: mGuideLayout");
                guideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancels the reveal animator and removes its overlay from the root, only when both exist. It
     * is called when a page is selected and when a drag starts.
     */
    private void dismissRevealAnimation() {
        if (revealAnimator != null && revealView != null) {
            revealAnimator.cancel();
            rootView.removeView(revealView);
        }
    }

    private SharedPreferences guidePrefs;
    /**
     * Stays false until the first onResume, so the 15-minute download check skips that first
     * resume.
     */
    private boolean resumedOnce = false;
    /**
     * Main-looper handler for deferred work, keyed by msg.what: 1 does post-start service and
     * cache work, 2 retries the fake-device setup, 3 is the deferred form of 1, 4 deletes the flag
     * file, 6 runs game-center init and the ABI check, and 7 finishes the activity. onDestroy
     * clears all of them.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case 1:
                    // If the FlagFileManager flag file exists, binding is deferred 2 s to message
                    // 3 with the same arg1; otherwise the service is bound and the flag file is
                    // removed. For arg1 1, downloadcomp is sent on the path that runs, either here
                    // or in message 3. For arg1 0 it is sent below on either path. The cache file
                    // is then written in every case.
                    final int type = msg.arg1;
                    final File writeFinishFlag = new File(appContext.getApplicationInfo().dataDir + "/" + FlagFileManager.getInstance().getFlagFileName());
                    if (writeFinishFlag.exists()) {
                        uiHandler.removeMessages(3);
                        Message msg1 = uiHandler.obtainMessage(3);
                        msg1.arg1 = type;
                        uiHandler.sendMessageDelayed(msg1, 2000);
                    } else {
                        bindRemoteService();
                        writeFinishFlag.delete();
                        if (type == 1) {
                            try {
                                Intent iback = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                                iback.setPackage(appContext.getPackageName());
                                ComponentName service = new ComponentName(appContext.getPackageName(), "");
                                iback.setComponent(service);
                                startService(iback);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (type == 0) {
                        try {
                            Intent iback = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                            iback.setPackage(appContext.getPackageName());
                            ComponentName service = new ComponentName(appContext.getPackageName(), "");
                            iback.setComponent(service);
                            startService(iback);
                        } catch (Exception e) {
                        }
                    }
                    writeAppCacheConfig();
                    break;
                // The 500 ms retry scheduled by checkFakeDeviceInfo while the engine is not yet
                // initialised.
                case 2:
                    checkFakeDeviceInfo();
                    break;
                // Runs 2 s after message 1 found the flag file: it deletes the flag, binds the
                // service and, for arg1 1, sends downloadcomp.
                case 3:
                    final File writeFinishFlag1 = new File(appContext.getApplicationInfo().dataDir + "/" + FlagFileManager.getInstance().getFlagFileName());
                    writeFinishFlag1.delete();
                    bindRemoteService();
                    if (msg.arg1 == 1) {
                        try {
                            Intent iback = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                            iback.setPackage(appContext.getPackageName());
                            ComponentName service = new ComponentName(appContext.getPackageName(), "");
                            iback.setComponent(service);
                            startService(iback);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Sent by onNewIntent; it only deletes the flag file and ignores any error.
                case 4:
                    try {
                        final File writeFinishFlag2 = new File(appContext.getApplicationInfo().dataDir + "/" + FlagFileManager.getInstance().getFlagFileName());
                        writeFinishFlag2.delete();
                    } catch (Exception e) {
                    }
                    break;
                // Initialises the game-center engine and environment on the serial pool, then
                // queues the ABI check on the deferred pool. abiCheckPending is cleared when that
                // task ends, even after an exception. It is also cleared at once when the engine
                // is already initialised or scheduling throws, so onCreate and onResume can queue
                // the next check.
                case 6:
                    try {
                        if(!GameCenterHelper.isInitialized()){
                            ThreadPool.executeSerial(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        GameCenterHelper.getInstance().initialize(appContext);
                                        EnvHelper.prepare(appContext);

                                        ThreadPool.executeDeferred(new Runnable() {
                                            @Override
                                            public void run() {
                                                AbiManager.checkAbiStatusCanUse(appContext);
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                    abiCheckPending = false;
                                }
                            });
                        } else {
                            abiCheckPending = false;
                            AbiManager.checkAbiStatusCanUse(appContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        abiCheckPending = false;
                    }
                    break;
                // Finishes the activity; onBackPressed sends this message 100 ms after moving the
                // task back on API 24.
                case 7:
                    finish();
                    break;

            }
        }
    };
    /**
     * True while a message 6 or its init task is outstanding. It is written both on the main
     * thread and on the serial pool thread.
     */
    private boolean abiCheckPending = false;
}
