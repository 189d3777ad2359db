/*
 * Shows the user's cloud clone apps in a four-column grid and tracks whether a cloud launch really
 * connected. When the view is created, the fragment first draws the cached VIP status. It then
 * asks CloudAppStore for fresh data, and DataCallback passes the result to loadDataWillShow on the
 * UI thread. That method either adds a pending clone or rebuilds appList through
 * handleAppConfigAndShow, and it can queue an automatic launch for when the main queue goes idle.
 * appList is the single list shared with the adapter and the span lookup, so it is cleared and
 * refilled in place. checkConnect arms a ten-second message on CheckConnectHandler, and
 * connectReceiver cancels that message when a connect confirmation arrives.
 */
package com.android.app.cloud.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.cloud.data.CloudAppInfo
import com.android.app.cloud.data.CloudAppStore
import com.android.app.cloud.data.CloudFlags
import com.android.app.cloud.data.VipStatusInfo
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager
import com.android.app.cloudPhone.client.R
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.feedback.DensityUtil
import com.mibelor.multiaid.util.log.LogUtil
import com.galtenor.kxqp.util.ThreadUtil
import session.CloudSessionStore
import f6.FragmentIdleHandler
import page.CloudTabPage
import com.mibelor.multiaid.feedback.ToastUtil
import launcher.CloudLauncher
import login.LoginManager
import abtest.AbTestUtil
import network.NetworkUtil
import app.cloud.list.CloudAppAdapter
import t7.ProgressHandler

/**
 * 云空间碎片
 */
class CloudFragment : Fragment(), CloudTabPage {

    private val TAG = "CloudFragment"
    /**
     * Set in onAttach and kept after that; addWeChatApp copies its argument in only while this is
     * still null. The item decoration reads the fragment's own getContext() rather than this
     * field.
     */
    private var context: Context? = null

    /**
     * 是否需要添加微信APP，在新创建的游戏分身中
     */
    private var needAddWeChatApp = false

    /**
     * 是否需要启动第一个云端的微信
     */
    private var needLaunchFirstCloudWx = false

    /**
     * 是否需要启动第一个免费的云端的微信
     */
    private var needLaunchLastFreeCloudWx = false
    /**
     * Set by addWeChatApp and used once by onCreateView, which passes it to initData as
     * launchLastFree and then resets it.
     */
    private var needUnblock = false
    /**
     * Passed to setLaunchLocal on the uid 0 WeChat entry just before that entry is launched
     * automatically.
     */
    private var needLaunchLocal = false
    /**
     * The first PREF_PACKAGE app in the uid 0 server group, found by handleAppConfigAndShow; a
     * rebuild only ever reassigns it and never clears it.
     */
    private var wechatApp: CloudAppInfo? = null

    /**
     * 是否加载了布局
     */
    private var viewCreated = false
    /**
     * True between onResume and onPause.
     */
    private var resumed = false
    private var lastRootViewWidth = 0
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CloudAppAdapter? = null
    /**
     * The same list object is handed to CloudAppAdapter and read by the span lookup, so it is
     * changed in place and never replaced.
     */
    private var appList: MutableList<CloudAppInfo> = ArrayList()

    /**
     * Copied from the latest VipStatusInfo whose serverTime is positive.
     */
    private var serverTime = 0

    /**
     * 是否已登录
     */
    private var isLoggedIn = false

    /**
     * 上次刷新数据的时间
     */
    private var lastInitTime: Long = 0
    /**
     * Maps each uid to the first WeChat app of its server group: uid 0 is recorded whatever its
     * state, other uids only when their group state is 1. initData clears it, and the next shown
     * result fills it again.
     */
    private val appByUid: MutableMap<Int, CloudAppInfo> = LinkedHashMap()

    /**
     * 最大分身uid
     */
    private var maxUid = -1
    /**
     * Bound to the main looper so the connection check runs on the UI thread; it keeps a strong
     * reference to this fragment.
     */
    private val handler: CheckConnectHandler = CheckConnectHandler(this, Looper.getMainLooper())
    /**
     * Every action is the package name plus a suffix and must match the filter built in onCreate.
     * A connect confirmation sets the shared success flag and cancels the pending check, a launch
     * failure runs the check at once, a refresh calls initData(true) so it skips the five-second
     * throttle, and a check request arms the ten-second timer.
     */
    private val connectReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "onReceive: $action")
            if (TextUtils.equals(action, context.packageName + ".action.check.Connect")) {
                CloudConnectManager.sCloudConnectSuccess = true
                handler.removeMessages(MSG_CHECK_CONNECT)
            } else if (TextUtils.equals(
                    action,
                    context.packageName + ".action.cloud.launch.failed"
                )
            ) {
                handler.removeMessages(MSG_CHECK_CONNECT)
                handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            } else if (TextUtils.equals(
                    action,
                    context.packageName + ".action.cloud.refresh.data"
                )
            ) {
                //刷新首页列表
                initData(true, false)
            } else if (TextUtils.equals(
                    action,
                    context.packageName + ".action.check_cloud_connect"
                )
            ) {
                checkConnect()
            }
        }
    }


    /**
     * Nested rather than inner, so it reaches the fragment through its constructor argument. On
     * MSG_CHECK_CONNECT, if the shared success flag is still false, it broadcasts a finish-video
     * action and then a launch-local action, sending each only while the fragment's context is
     * non-null.
     */
    class CheckConnectHandler(private val fragment: CloudFragment, looper: Looper) :
        Handler(
            looper
        ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_CHECK_CONNECT) {
                Log.d(fragment.TAG,
                    "handleMessage: MSG_CHECK_CONNECT " + CloudConnectManager.sCloudConnectSuccess
                )
                if (!CloudConnectManager.sCloudConnectSuccess) {
                    val finishVideoIntent = Intent(fragment.context?.packageName + ".action.finish.video_activity")
                    if (fragment.context != null)
                        fragment.context!!.sendBroadcast(finishVideoIntent)
                    val launchLocalIntent = Intent(fragment.context?.packageName + ".action.launch.local.app")
                    if (fragment.context != null)
                        fragment.context!!.sendBroadcast(launchLocalIntent)
                }
            }
        }
    }

    /**
     * Read once when the fragment is built, with true as the default. onAttach stores false, but
     * this field stays true for this instance until loadDataWillShow shows data.
     */
    private var firstEnter = SpM.getBoolean(AbTestUtil.getAppContext(), "cloud_phone", "first_enter_cloud_tab", true)

    private val progressHandler: ProgressHandler = FragmentIdleHandler(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        Log.d(TAG, "onAttach: firstEnter = $firstEnter")
        // After this write, later fragment instances read false, unless the preference is cleared.
        if (firstEnter) SpM.putBoolean(context, "cloud_phone", "first_enter_cloud_tab", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: $activity, orientation = ${resources.configuration.orientation}")
        val intentFilter = IntentFilter()
        // Registration happens only when context is non-null, and onDestroy unregisters only under
        // the same condition. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside
        // this app.
        intentFilter.addAction(context?.packageName + ".action.check.Connect")
        intentFilter.addAction(context?.packageName + ".action.cloud.launch.failed")
        intentFilter.addAction(context?.packageName + ".action.cloud.refresh.data")
        intentFilter.addAction(context?.packageName + ".action.check_cloud_connect")
        if (context != null) context!!.registerReceiver(
            connectReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
        if (CloudFlags.enabled) {
            // Runs off the main thread, and only while CloudFlags.enabled is set.
            ThreadUtil.executeAsync {
                CloudLauncher.initialize(context?.applicationContext)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Marking the view as created stops the onResume that follows from fetching a second time.
        // onPause clears the flag, so each later resume calls initData(false), which is subject to
        // the network check and the throttle.
        viewCreated = true
        rootView = inflater.inflate(R.layout.fragment_cloud, container, false)
        Log.d(
            TAG,
            "onCreateView: $rootView, needLaunchFirstCloudWx = $needLaunchFirstCloudWx"
        )
        initRecyclerView(rootView)
        activity?.apply {
            //首先使用VipStatusInfo缓存加载
            val vipStatusInfo: VipStatusInfo? = CloudAppStore.getCachedVipStatus(this)
            if (vipStatusInfo != null) {
                loadDataWillShow(vipStatusInfo, false)
            }
        }
        // Reset straight after use so that only this view creation asks to launch the last free
        // clone.
        initData(true, needUnblock)
        needUnblock = false
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
        if (context != null) context!!.unregisterReceiver(connectReceiver)
        // Drops any pending connection check and any queued guide popup.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause: ")
        resumed = false
        viewCreated = false
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: $viewCreated")
        resumed = true
        isLoggedIn = LoginManager.getInstance().isLogin(context)
        // Goes through the network check and the five-second throttle inside initData.
        if (!viewCreated) initData(false)
    }

    fun handleBackPressed(): Boolean {
        Log.d(TAG, "onBackPressed: needLaunchFirstCloudWx = $context")
        // Returning false leaves the back press for the host to handle.
        return false
    }

    fun setNeedLaunchFirstCloudWx(launch: Boolean) {
        needLaunchFirstCloudWx = launch
    }

    fun setNeedLaunchLastFreeCloudWx(launchLastFree: Boolean) {
        needLaunchLastFreeCloudWx = launchLastFree
    }

    /**
     * 显示长按图标的引导
     */
    fun showToastGuide(context: Context, view: View?) {
        if (view == null) {
            return
        }
        Log.d(TAG, "showToastGuide: view = $view")
        val popupWindow = PopupWindow(context)
        val guideView = TextView(context)
        guideView.text = "长按图标，查看更多功能"
        // -0x1 is ARGB 0xFFFFFFFF, which is opaque white.
        guideView.setTextColor(-0x1)
        guideView.textSize = 14f
        guideView.gravity = Gravity.CENTER
        guideView.setBackgroundResource(R.drawable.img_guide_hui)
        val padding = DensityUtil.dp2px(context, 10F)
        // The bottom padding is zero and the other three sides get 10dp.
        guideView.setPadding(padding, padding, padding, 0)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DensityUtil.dp2px(context, 47F)
        )
        guideView.layoutParams = layoutParams
        popupWindow.contentView = guideView
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Because the popup is both outside-touchable and focusable, a tap outside it or the back
        // key dismisses it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        try {
            // measure(0, 0) measures with UNSPECIFIED specs; the anchor is measured only when it
            // has not been laid out yet. Any exception is printed and ignored.
            guideView.measure(0, 0)
            if (view.width == 0) {
                view.measure(0, 0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            // Anchors the popup below the icon and 14dp to the right; an exception while showing
            // is printed instead of being thrown.
            popupWindow.showAsDropDown(
                view,
                DensityUtil.dp2px(context, 14F),
                0
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 添加微信应用
     */
    fun addWeChatApp(
        ctx: Context?,
        autoLaunch: Boolean = false,
        unBlock: Boolean = false
    ) {
        Log.d(
            TAG,
            "addWeChatApp: $needAddWeChatApp, unBlock=$unBlock, autoLaunch=$autoLaunch" + ", firstEnter=" + firstEnter + ", maxUid=" + maxUid + ", mContext=" + context + ", context=" + ctx
        )
        if (context == null) {
            context = ctx
        }
        // Compared before the increment. With maxUid at 99 the call still goes through and creates
        // uid 100; once maxUid is 100, every later call is refused.
        if (maxUid >= 100) {
            ToastUtil.show(context, "云分身最多支持100个")
            return
        }
        needUnblock = unBlock
        // Outside the first entry, a plain add that happens after the config has loaded (maxUid of
        // 0 or more) reserves the next uid, flags it as new, stores it and rebuilds the list with
        // no server request. If the config has not loaded yet, the add is left to loadDataWillShow
        // through needAddWeChatApp. An unblock or auto-launch request instead triggers a refresh,
        // but only after the config has loaded.
        if (!firstEnter) {
            if (!needUnblock && !autoLaunch) {
                if (maxUid >= 0) {
                    maxUid += 1
                    SpM.putBoolean(context, "cloud_phone", "app_install_new__" + maxUid, true)
                    CloudAppStore.addCloneUid(context!!, maxUid)
                    handleAppConfigAndShow()
                } else {
                    needAddWeChatApp = true
                }
            } else {
                needLaunchFirstCloudWx = autoLaunch
                if (maxUid >= 0) {
                    //需要添加，直接请求刷新一遍
                    initData(true, needUnblock)
                }
            }
        } else {
            //先判断是否有
            if (!CloudSessionStore.getInstance().hasClonedCloudGame(0) && maxUid != -1) {
                needAddWeChatApp = false
            } else {
                needAddWeChatApp = true
            }
            needLaunchFirstCloudWx = autoLaunch
        }
    }

    /**
     * 检查连接
     */
    fun checkConnect() {
        Log.d(TAG, "checkConnect: ")
        handler.removeMessages(MSG_CHECK_CONNECT)
        // Removing the earlier message first leaves only one timeout pending, and it fires ten
        // seconds after the latest call.
        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 10 * 1000L)
    }

    fun getAppList(): List<CloudAppInfo> {
        return appList
    }

    //初始化首页列表
    fun initAppList() {
        // Appends a full-width banner (type 1) and a type 4 entry without clearing anything first,
        // so callers must clear appList beforehand.
        val appInfoList: MutableList<CloudAppInfo> = ArrayList()
        //添加banner
        val bannerApp = CloudAppInfo( 1)
        bannerApp.iconPath = R.drawable.cloud_banner
        appInfoList.add(bannerApp)
        appList.addAll(appInfoList)
        appList.addAll(listOf(CloudAppInfo( 4)))
    }

    /**
     * 返回标识是否需要启动第一个进行微信启动
     *
     * @return 返回是否需要启动第一个微信
     */
    fun isNeedLaunchFirstCloudWx(): Boolean {
        return needLaunchFirstCloudWx
    }

    /**
     * 处理首页列表与管理配置
     */
    fun handleAppConfigAndShow() {
        Log.d(TAG, "handleAppConfigAndShow: ")
        // The list is rebuilt from the stored config. maxUid here can only rise, never fall.
        appList.clear()
        initAppList()
        val group = CloudAppStore.getAppConfig(context!!)
        val cloudApps = group.getGroups()
        for (cloudGroup1 in cloudApps) {
            //uid
            if (cloudGroup1.getUid() > maxUid) {
                maxUid = cloudGroup1.getUid()
            }
            LogUtil.debug(
                TAG,
                "handleAppConfigAndShow: " + "maxUid = " + maxUid + "," + cloudGroup1.getApps()
            )
            //appList
            appList.addAll(cloudGroup1.getApps())
            LogUtil.debug(
                TAG,
                "handleAppConfigAndShow: uid = " + cloudGroup1.getUid() + " , serverApp = " +  cloudGroup1.isServerApp() + ", size = " + cloudGroup1.getApps().size
            )
            //appByUid，只取分身中的第一个微信
            if ( cloudGroup1.isServerApp()) {
                for ( cloudApp1 in cloudGroup1.getApps()) {
                    if (TextUtils.equals(cloudApp1.getPackageName(), PREF_PACKAGE)) {
                        if (cloudGroup1.getUid() == 0) {
                            wechatApp = cloudApp1
                            appByUid[ cloudGroup1.getUid()] = cloudApp1
                        } else if (cloudGroup1.getState() == 1) {
                            appByUid[cloudGroup1.getUid()] = cloudApp1
                        }
                        // Stops at the first WeChat app, so each server group gives at most one
                        // entry.
                        break
                    }
                }
            }
        }

        //移除末尾类型为4的条目
        if (appList.size > 0 && appList[appList.size - 1].type == 4) appList.removeAt(
            appList.size - 1
        )
        Log.d(TAG, "handleAppConfigAndShow: appInfoList size = " + appList.size)
        if (adapter != null) adapter!!.setItems(appList)

        //判断是否需要显示长按图标的引导
        if ( CloudSessionStore.getInstance().hasClonedCloudGame(0) && !CloudSessionStore.getInstance().isShowGuide()) {
            handler.postDelayed({
                val view: View? = recyclerView?.getChildAt(2)
                if (view != null) {
                    showToastGuide(context!!, view)
                    CloudSessionStore.getInstance().setGuideShown()
                }
            }, 200)
        }

    }

    /**
     * 展示全部数据
     * retrieve app list which need show
     */
    fun initData(isInit: Boolean = false, launchLastFree: Boolean = false) {
        Log.d(TAG, "initData: $isInit")
        // When isInit is true, both the network check and the throttle are skipped. Example: calls
        // at 0ms and 3000ms mean the second one returns early, while a call at 6000ms goes ahead.
        // The abs() also blocks calls when the clock has moved backwards by less than five
        // seconds.
        if (!isInit) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtil.show(context, "网络异常，请检查网络")
                return
            }
            Log.d(
                TAG,
                "initData: lastRootViewWidth = " + lastRootViewWidth + ", mRootView = " + rootView?.width
            )
            //5秒内不重复刷新
            if (Math.abs(System.currentTimeMillis() - lastInitTime) < 5 * 1000L) {
                LogUtil.info(TAG, "initData: refresh in 5s")
                return
            }
        }
        // Updated only when a request actually goes out.
        lastInitTime = System.currentTimeMillis()

        //清空数据
        appByUid.clear()
        //请求服务器数据
        CloudAppStore.requestAppData(
            context,
            launchLastFree,
            DataCallback(launchLastFree, this)

        )
    }

    /**
     * 根据VipStatusInfo加载并显示数据
     */
    fun loadDataWillShow(vipStatusInfo: VipStatusInfo?, fromServer: Boolean) {
        Log.d(TAG, "loadDataWillShow: vipStatusInfo=$vipStatusInfo, fromServer=$fromServer")
        // Data is shown only if the list is non-empty and serverTime is positive. A negative
        // serverTime passes the outer check but fails the inner one, so the method returns with no
        // login prompt. A zero serverTime or an empty list falls through to the login check.
        if (vipStatusInfo != null && vipStatusInfo.list != null && vipStatusInfo.list.size != 0
            && (vipStatusInfo.serverTime == null || vipStatusInfo.serverTime != 0)
        ) {
            if (vipStatusInfo.list != null && vipStatusInfo.list.size > 0 && vipStatusInfo.serverTime > 0) {
                this.serverTime = vipStatusInfo.serverTime
                Log.d(TAG, "loadDataWillShow: needAddWeChatApp = $needAddWeChatApp, firstEnter=$firstEnter")
                // The deferred add recomputes maxUid from the stored config and then calls
                // addWeChatApp. Now that firstEnter is false, that call adds a clone at once if
                // maxUid is 0 or more. If the config has no groups, the flag that call sets is
                // cleared again on the next line.
                if (needAddWeChatApp && !firstEnter) {
                    for (cloudGroup in CloudAppStore.getAppConfig(context!!).getGroups()) {
                        if (cloudGroup.getUid() > maxUid) {
                            maxUid = cloudGroup.getUid()
                        }
                    }
                    addWeChatApp(context)
                    needAddWeChatApp = false
                } else {
                    needAddWeChatApp = false
                    handleAppConfigAndShow()
                    if (firstEnter) {
                        firstEnter = false
                    }
                    Log.d(
                        TAG,
                        "loadDataWillShow: needLaunchFirstCloudWx = $needLaunchFirstCloudWx, needLaunchLastFreeCloudWx = $needLaunchLastFreeCloudWx"
                    )
                    if (needLaunchFirstCloudWx) {
                        // The idle handler returns false, so it runs only once. It checks the flag
                        // again because the flag may have been cleared before the queue went idle.
                        // The first-WeChat launch takes priority over the last-free launch, and
                        // both flags are cleared.
                        Looper.myQueue().addIdleHandler {
                            if (needLaunchFirstCloudWx) {
                                needLaunchFirstCloudWx = false
                                needLaunchLastFreeCloudWx = false
                                wechatApp?.setLaunchLocal(needLaunchLocal)
                                adapter?.launchApp(activity, wechatApp)
                            }
                            false
                        }
                    } else if (needLaunchLastFreeCloudWx) {
                        Looper.myQueue().addIdleHandler {
                            if (needLaunchLastFreeCloudWx) {
                                needLaunchLastFreeCloudWx = false
                                needLaunchFirstCloudWx = false
                                if (appByUid.size >= 1) {
                                    //启动uid最大的分身
                                    var lastUid = 0
                                    // Chooses the largest uid key. Example: keys {0, 3, 7} launch
                                    // uid 7, and {0} alone launches uid 0, because lastUid starts
                                    // at 0.
                                    for (uid in appByUid.keys) {
                                        if (uid > lastUid) {
                                            lastUid = uid
                                        }
                                    }
                                    adapter?.launchApp(activity, appByUid[lastUid])
                                }
                            }
                            false
                        }
                    }
                }
            }
            return
        }
        // Reached whenever the data check above fails; the user is sent to log in only if not
        // already logged in.
        if (!LoginManager.getInstance().isLogin(context)) {
            ToastUtil.show(context, "使用云分身请先登录")
            LoginManager.getInstance().login(activity)
        }
    }

    /**
     * Nested class holding the fragment. onSuccess sets the last-free flag first and then posts
     * loadDataWillShow to the UI thread.
     */
    class DataCallback(private val launchLastFree: Boolean, private val fragment: CloudFragment) : CloudAppStore.CloudDataCallback {
        override fun onSuccess(vipStatusInfo: VipStatusInfo?) {
            if (launchLastFree) fragment.setNeedLaunchLastFreeCloudWx(true)
            //在主线程加载数据
            ThreadUtil.runOnUiThread { fragment.loadDataWillShow(vipStatusInfo, true) }
        }

        override fun onFailed(info: String?) {
            Log.d(fragment.TAG, "onFailed: $info")
            // If an automatic launch is waiting, the connection check runs at once so the fallback
            // broadcasts do not wait for the timeout.
            if (fragment.isNeedLaunchFirstCloudWx()) {
                fragment.handler.removeMessages(MSG_CHECK_CONNECT)
                fragment.handler.sendEmptyMessage(MSG_CHECK_CONNECT)
            }
        }
    }


    /**
     * 初始化列表
     */
    fun initRecyclerView(rootView: View?) {
        val vHolder: View? = rootView?.findViewById(R.id.v_holder)
        if (vHolder != null) {
            //处理头处遮罩
            vHolder.setVisibility(View.VISIBLE)
        }
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        recyclerView?.setNestedScrollingEnabled(false)
        recyclerView?.setMotionEventSplittingEnabled(false)
        val gridLayoutManager: GridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val app = getAppList()[position]
                // The grid has 4 spans: the banner (type 1) and the type 4 entry each fill a whole
                // row, and every other item takes one span.
                return if (app.type != 1 && app.type != 4) 1 else 4
            }
        }
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val v1Px = DensityUtil.dp2px(this@CloudFragment.getContext(), 1f)
                // Every item gets a 1dp top gap, and items at adapter positions not divisible by 4
                // also get a 1dp left gap. Example: position 4 has no left gap and position 5
                // does.
                if (parent.getChildAdapterPosition(view) % 4 != 0)
                    outRect.left = v1Px
                outRect.top = v1Px
            }

        })
        recyclerView?.setLayoutManager(gridLayoutManager)
        // The adapter is given the appList object itself, so later in-place changes reach it.
        adapter = CloudAppAdapter(activity, appList)
        recyclerView?.setAdapter(adapter)
    }

    override fun getActivityName(): String {
        //标签页名称
        return "云多开"
    }

    companion object {
        /**
         * Package name used to pick each server group's WeChat app for appByUid and wechatApp.
         */
        private const val PREF_PACKAGE = "com.tencent.mm"

        private const val MSG_CHECK_CONNECT = 100

        @JvmField
        var sShowGuide = true
    }
}
