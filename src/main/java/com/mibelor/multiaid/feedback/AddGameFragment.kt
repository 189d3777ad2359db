/*
 * Shows a list of apps the user can add: installed and searched entries from a shared cache, plus
 * recently added ones stored as a comma-separated preference. A tap may first wait for a
 * background upgrade check, then show an upgrade prompt, a tip dialog or a batch-count dialog, and
 * ends in addGameAsync, which registers the app on a worker thread and broadcasts an intent. A
 * main-looper handler carries list rebuilds, close and retry steps posted from callbacks and
 * worker threads. The call order matters: onAttach stores the context every method reads, onCreate
 * creates the upgrade manager, and onCreateView builds the views before starting worker tasks that
 * later fill the list through GameCache callbacks.
 */
package com.mibelor.multiaid.feedback

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.AddGameHelper
import com.mibelor.multiaid.AppConfigManager
import com.mibelor.multiaid.AppInfo2
import com.mibelor.multiaid.ChannelUtil
import com.mibelor.multiaid.DragState
import com.mibelor.multiaid.GameUtil
import com.mibelor.multiaid.R
import com.mibelor.multiaid.feedback.banner.BannerHelper
import com.mibelor.multiaid.banner.BaseSmartConfig
import com.mibelor.multiaid.banner.MinifyUtil
import com.mibelor.multiaid.banner.PrivacyActivity
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.pay.PU
import com.mibelor.multiaid.platforms.FindActivity
import com.mibelor.multiaid.statistic.StatisticUtil
import com.mibelor.multiaid.ui.MainActivity
import com.mibelor.multiaid.util.VMFU
import com.mibelor.multiaid.util.log.LogUtil
import com.mibelor.multiaid.wra.PMW
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.ui.view.IndexView
import com.galtenor.kxqp.util.BatchAddUtil
import com.galtenor.kxqp.util.DialogHelper
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.RecommendUtil
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.ThreadUtil

import page.CloudTabPage

import abtest.AbTestUtil

import app.addgame.AddGameAdapter

import blacklist.BlacklistConfig

import process.ProcessHelper

import java.io.File
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as the UpdateListener through onComplete and as a CloudTabPage through getActivityName; all
 * list state lives in the three AppInfo2 lists and the single adapter.
 */
class AddGameFragment : Fragment(), ConfirmCallbacks.UpdateListener, CloudTabPage {

    /**
     * updateAppList takes at most this many cached installed entries before dropping blacklisted
     * ones, so 7 cached entries with one blacklisted among the first 4 leave only 3 shown.
     */
    private val maxDisplayCount = 4
    /**
     * loadAppList adds 1000 to waitedMillis per retry and gives up once the total exceeds this,
     * which is on the call after the 31st scheduled wait.
     */
    private val timeoutMillis = 30 * 1000L
    private var lastClickTime = 0L
    private lateinit var upgradeManager: UpgradeManager
    /**
     * Holds -1 until an upgrade result is known, then 0 for no newer version or 1 for a newer one;
     * it is atomic because initUpgradeState writes it on a worker thread while clicks read it on
     * the main thread.
     */
    private val checkVersion = AtomicInteger(-1)
    /**
     * A click made while checkVersion is still -1 is kept here and run by initUpgradeState on the
     * main thread; a later queued click replaces an earlier one.
     */
    private var pendingTask: Runnable? = null
    private lateinit var rootView: View
    /**
     * When true, the next onResume skips its rebuild and clears the flag; MSG_ON_RESUME sets it
     * after each rebuild, so one resume after a rebuild does not rebuild again unless
     * needGenerateCache forces it off.
     */
    private var noRefresh = false
    private var noAppLayout: View? = null
    private lateinit var appList: RecyclerView
    /**
     * These three lists are cleared and refilled together in updateAppList and handed to the
     * adapter as one set; the empty-layout check counts only this list and installedGames.
     */
    private val visibleAppItems: MutableList<AppInfo2> = mutableListOf()
    private val installedGames: MutableList<AppInfo2> = mutableListOf()
    private val recentGames: MutableList<AppInfo2> = mutableListOf()
    private val adapter = AddGameAdapter()
    /**
     * updateAppList rebuilds the lists only while this is false.
     */
    private var privacyAccepted = false
    private var loadingDialog: Dialog? = null
    /**
     * Milliseconds of one-second retries spent in loadAppList; compared against timeoutMillis.
     */
    private var waitedMillis = 0L
    private lateinit var helper: AddGameHelper
    private var needGenerateCache = false
    private var canReadAppList = false
    private lateinit var context: Context
    private lateinit var letterView: TextView
    private lateinit var indexView: IndexView
    /**
     * Snapshot taken in onCreateView; addGameAsync compares it with the current PU state to decide
     * whether to turn dragging off.
     */
    private var hasPayPermission = false
    private var batchAddEnabled = false
    /**
     * Number of copies to add, set by the batch dialog's confirm button before the click proceeds;
     * a value above 1 makes addGameAsync take the batch branch.
     */
    private var batchCount = 1
    /**
     * Bound to the main looper so UI work requested from worker threads and GameCache callbacks
     * runs on the UI thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Rebuilds the list, then sets noRefresh so the next onResume does not queue a
                // second rebuild right away.
                MSG_ON_RESUME -> {
                    updateAppList()
                    setNoRefresh(true)
                }

                // arg1 of 0 finishes the host activity; messages sent with sendEmptyMessageDelayed
                // also carry arg1 0, so the close reached from MSG_CHECK_PROCESS finishes the
                // activity too.
                MSG_CLOSE -> {
                    dismissLoadingDialog()
                    // The empty layout shows only when both counts are zero, for example 0
                    // searched plus 0 installed; any entry in either list hides it.
                    noAppLayout?.visibility =
                        if (visibleAppItems.size + installedGames.size != 0) View.GONE else View.VISIBLE
                    if (msg.arg1 == 0) {
                        (context as Activity).finish()
                    }
                }

                // Polls every 10 seconds while the process is judged running, reusing the same
                // obj, and schedules a close 500 ms after it is not; the name only guards against
                // null here, since isProcessRunning matches on the pid stored in preferences.
                MSG_CHECK_PROCESS -> {
                    val processName = msg.obj as String?
                    if (processName != null && isProcessRunning(processName)) {
                        val nextMsg = obtainMessage(MSG_CHECK_PROCESS)
                        nextMsg.obj = msg.obj
                        sendMessageDelayed(nextMsg, 10000)
                        return
                    }
                    sendEmptyMessageDelayed(MSG_CLOSE, 500)
                }

                MSG_SHOW_ADDGAME_DIALOG -> {
                    val title = ResUtil.getString(context, R.string.add_game_dialog)
                    val confirmText = ResUtil.getString(context, R.string.add_dialog_sure)
                    // In confirm-only mode no cancel text is passed, so the dialog offers only the
                    // confirm button.
                    val isConfirmOnly = SpConfigHelper.getInstance().isConfirmOnly(context)
                    val cancelText =
                        if (isConfirmOnly) null else ResUtil.getString(context, R.string.dialog_cancel)
                    val dialog = DialogHelper.createConfirmDialog(
                        context,
                        title,
                        isConfirmOnly,
                        cancelText,
                        confirmText,
                        AddGameDialogCallback(this@AddGameFragment)
                    )
                    dialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    // Showing a dialog for an activity that is finishing fails with a bad window
                    // token, so the dialog is shown only while the host activity is still alive.
                    dialog?.let {
                        if (context is Activity && !(context as Activity).isFinishing) {
                            it.show()
                        }
                    }
                }

                MSG_SHOW_TOAST -> {
                    // obj must be a non-null String; any other payload makes this cast throw on
                    // the main thread.
                    val message = msg.obj as String
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }

                // Re-enters loadAppList, which checks the accumulated wait against timeoutMillis
                // before trying again.
                MSG_RETRY_CLOSE -> {
                    loadAppList()
                }
            }
        }
    }
    /**
     * Vertical and not reversed; updateLetterIndex reads visible positions from it and the letter
     * index uses it to jump to the top.
     */
    private lateinit var rtlManager: LinearLayoutManager

    /**
     * Reports the source with code 6 when LaunchState is active and 3 otherwise, records the
     * package in LaunchState, resets and enables AloneLauncher, then hands off to the
     * worker-thread add; a null game does nothing.
     */
    fun recordAndAddGame(game: AppInfo2?) {
        if (game == null) {
            return
        }
        if (LaunchState.isActive()) {
            StatisticUtil.reportSource(game.pkg, context, 6)
            LaunchState.setType(6)
            LaunchState.setPkg(game.pkg)
        } else {
            StatisticUtil.reportSource(game.pkg, context, 3)
            LaunchState.setType(3)
            LaunchState.setPkg(game.pkg)
        }
        AloneLauncher.reset()
        AloneLauncher.setEnabled(true)
        LaunchState.setPkg(game.pkg)
        addGameAsync(game)
    }

    /**
     * Runs entirely on a worker thread: registers the package, builds an intent whose action is
     * the app's package name plus the configured suffix, fills it per mode, broadcasts it, saves
     * the recent entry, schedules the close that finishes the activity, then registers the package
     * with UpgradeManager and starts its process.
     */
    fun addGameAsync(game: AppInfo2) {
        ThreadUtil.execute {
            try {
                GameUtil.getInstance().addPkg(game.pkg)
                val cxt = context
                val action = "${cxt.packageName}${AppConfigManager.ACTION_SUFFIX}"
                val intent = Intent(action)
                // For example a batch count of 3 asks BatchAddUtil for the uid list and adds,
                // optionally iconizes and reports each uid in turn; the number of loop runs is the
                // list size, not batchCount itself.
                if (batchCount > 1) {
                    intent.putExtra("type", AppConfigManager.TYPE_BATCH)
                    val uidList = BatchAddUtil.getUidList(cxt, game, batchCount)
                    val size = uidList.size
                    for (i in 0 until size) {
                        val uid = uidList[i]
                        LogUtil.debug("AddGameActivity", "addApp: batch add app only show icon: uid = $uid")
                        val pkgInfo = AppConfigManager.getInstance().addLocalPkgToCfg(game.pkg, uid)
                        // Desktop icons are added per uid only when MinifyUtil allows the minified
                        // mode.
                        if (MinifyUtil.shouldShowMinify(cxt)) {
                            DesktopIconHelper.addIcon(cxt, pkgInfo.pkg, uid)
                        }
                        val installed = GameUtil.isInstalled(cxt, game.pkg)
                        StatisticUtil.reportAdd(cxt, game.pkg, uid, pkgInfo.source, installed)
                        StatisticUtil.reportAddResult(
                            cxt,
                            game.pkg,
                            uid,
                            pkgInfo.source,
                            installed
                        )
                    }
                } else {
                    // Single adds choose the fast type under minify mode and the normal type
                    // otherwise.
                    if (MinifyUtil.shouldShowMinify(cxt)) {
                        intent.putExtra("type", AppConfigManager.TYPE_FAST)
                    } else {
                        intent.putExtra("type", AppConfigManager.TYPE_NORMAL)
                    }
                }
                val usePaySdk = PU.isPermitted(cxt) || PU.isEnabled(cxt)
                intent.putExtra("pay", usePaySdk)
                intent.putExtra("game", GameSerializer.serialize(game))
                intent.putExtra("pkg", game.pkg)
                intent.putExtra("appPkgName", "" + game.appPkgName)
                var searchedGame = PU.isEnabled(cxt) || PU.isPermitted(cxt)
                // Dragging is turned off only when PU reports access now but did not when the view
                // was created.
                if (searchedGame && !hasPayPermission) {
                    DragState.dragEnabled = false
                }
                // This one hard-coded package also has its add time recorded before the broadcast.
                if (TextUtils.equals(game.pkg, "com.tencent.mm")) {
                    DualaidApkInfoUser.setAddMmTime(cxt)
                }
                cxt.sendBroadcast(intent)
                saveRecentApp(cxt, game.pkg)
                // Removing pending closes first leaves one close queued; the zero delay runs it on
                // the main thread's next turn, and arg1 0 makes it finish the host activity.
                handler.removeMessages(MSG_CLOSE)
                val message = handler.obtainMessage(MSG_CLOSE)
                message.arg1 = 0
                handler.sendMessageDelayed(message, 0)
                // When that package is not installed, a connectivity-change intent is dispatched
                // through PMW with a list naming only that package.
                if (game.pkg == "com.tencent.mm") {
                    val installed = GameUtil.isInstalled(cxt, "com.tencent.mm")
                    if (!installed) {
                        val list = mutableListOf<String>()
                        val connIntent = Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                        list.add("com.tencent.mm")
                        PMW.getInstance().dispatch(connIntent, list)
                    }
                }
                // The package is registered with UpgradeManager, an upgrade check runs, and then
                // addPkgs is called again with null; this order keeps the check tied to the newly
                // added package.
                val pkgs = mutableListOf<String>()
                pkgs.add(game.pkg)
                UpgradeManager.getInstance(cxt).addPkgs(pkgs)
                ChannelUtil.markAdded(cxt, game.pkg)
                ProcessHelper.startProcess(cxt.applicationContext, game.pkg)
                UpgradeManager.getInstance(cxt).checkUpgrade(cxt, false)
                UpgradeManager.getInstance(cxt).addPkgs(null)
                // The stored context is the host activity, so a FindActivity host also opens
                // MainActivity.
                if (cxt is FindActivity) {
                    cxt.startActivity(Intent(cxt, MainActivity::class.java))
                }
            } catch (e: Exception) {
                // Any exception stops the remaining steps and is only printed, so a failure
                // partway can leave the broadcast sent but the close or upgrade steps undone.
                e.printStackTrace()
            }
        }
    }

    /**
     * The count lives in a local captured by the click listeners and stays within 1 to 10; two
     * taps on increase give 3, which confirm copies into batchCount before continuing the click.
     */
    fun showBatchAddDialog(context: Context, game: AppInfo2) {
        val dialog = DialogHelper.createDialog(context, R.layout.batch_add_app_dialog, false)
        var count = 1
        val decrease = dialog.findViewById<TextView>(R.id.batch_add_decrease)
        val countText = dialog.findViewById<TextView>(R.id.batch_add_count)
        val increase = dialog.findViewById<TextView>(R.id.batch_add_increase)
        val cancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        val confirm = dialog.findViewById<TextView>(R.id.tv_confirm)
        countText.text = count.toString()
        updateCountButtons(count, decrease, context, increase)
        decrease.setOnClickListener {
            // The bounds are checked before changing the count, and updateCountButtons then greys
            // out whichever button has reached its limit.
            if (count > 1) {
                countText.text = (--count).toString()
            }
            updateCountButtons(count, decrease, context, increase)
        }
        increase.setOnClickListener {
            if (count < 10) {
                countText.text = (++count).toString()
            }
            updateCountButtons(count, decrease, context, increase)
        }
        cancel.setOnClickListener {
            DialogUtil.dismiss(dialog)
        }
        confirm.setOnClickListener {
            // batchCount must be set before processGameClick, because addGameAsync reads it later
            // on the worker thread.
            batchCount = count
            processGameClick(game)
            DialogUtil.dismiss(dialog)
        }
        DialogUtil.show(dialog)
    }

    /**
     * Closes both the shared LoadingDialog and this fragment's own dialog, nulling the field so a
     * second call does not cancel it again.
     */
    private fun dismissLoadingDialog() {
        LoadingDialog.getInstance().dismiss()
        loadingDialog?.let {
            it.cancel()
            loadingDialog = null
        }
    }

    private fun postLetterUpdate() {
        // Posting defers the update to a later turn of the main loop, after pending layout work,
        // so the visible positions reflect the new data.
        handler.post { updateLetterIndex() }
    }

    fun setIndexVisible(visible: Boolean) {
        indexView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A resume refresh reuses the current lists only when all three are non-empty and otherwise
     * rebuilds them; a non-resume refresh passes null in place of the recent list.
     */
    fun refreshAdapter(fromResume: Boolean) {
        if (fromResume) {
            if (recentGames.isNotEmpty() && installedGames.isNotEmpty() && visibleAppItems.isNotEmpty()) {
                adapter.updateData(visibleAppItems, installedGames, recentGames)
            } else {
                updateAppList()
            }
        } else {
            adapter.updateData(visibleAppItems, installedGames, null)
        }
    }

    /**
     * Maps the first and last visible positions to section titles and takes each title's first
     * character as the index range; any exception, such as a position of -1 with no visible rows
     * or an empty title, leaves the index unchanged.
     */
    private fun updateLetterIndex() {
        try {
            val firstPos = rtlManager.findFirstVisibleItemPosition()
            val lastPos = rtlManager.findLastVisibleItemPosition()
            val startLetter = adapter.getSectionTitle(firstPos)
            val endLetter = adapter.getSectionTitle(lastPos)
            Log.d(TAG, "updateAppList: firstVisibleItemPosition=$firstPos, $lastPos")
            indexView.updateVisibleRange(startLetter[0], endLetter[0])
        } catch (_: Exception) {
        }
    }

    /**
     * Needs rootView and context already set; the list starts hidden and updateAppList makes it
     * visible once data is built.
     */
    fun initViews() {
        appList = rootView.findViewById(R.id.add_game_lv)
        noAppLayout = rootView.findViewById(R.id.add_game_no_apk_layout)
        rtlManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        appList.layoutManager = rtlManager
        appList.adapter = adapter
        adapter.setOnItemClickListener { _, game ->
            if (isClickThrottled()) return@setOnItemClickListener
            val clickTask = Runnable { checkUpgradeThenClick(game) }
            val checkResult = checkVersion.get()
            Log.d(TAG, "onCreateViewHolder: checkVer=$checkResult")
            // A click before the background upgrade check finishes shows a loading dialog and is
            // parked in pendingTask; initUpgradeState runs it once checkVersion is set.
            if (checkResult == -1) {
                LoadingDialog.getInstance().also {
                    it.show(context)
                    it.setMessage(R.string.loading3)
                }
                pendingTask = clickTask
            } else {
                clickTask.run()
            }
        }
        appList.visibility = View.GONE
        indexView = rootView.findViewById(R.id.index_view)
        indexView.setTextColor(context.resources.getColor(R.color.color_ffffff))
        // A rounded background with a 10 dp corner radius is built in code and applied to the
        // index view.
        val shape = GradientDrawable()
        shape.cornerRadius = DensityUtil.dp2px(context, 10f).toFloat()
        shape.setColor(Color.parseColor("#33000000"))
        indexView.background = shape
        indexView.setmListener(object : IndexView.OnLetterChangeListener {
            override fun onLetterReleased() {
                letterView.visibility = View.GONE
            }

            override fun onLetterChanged(char: Char, position: Int) {
                Log.d(TAG, "onLetterChanged: s:$char position:$position")
                letterView.visibility = View.VISIBLE
                letterView.text = char.toString()
                // Position 0 scrolls straight to the top; any other letter is resolved by the
                // adapter.
                if (position == 0) {
                    rtlManager.scrollToPositionWithOffset(0, 0)
                } else {
                    adapter.scrollToLetter(char.toString())
                }
            }
        })
        indexView.visibility = View.VISIBLE
        // letterView is looked up after the listener is registered; the listener only uses it when
        // a letter is touched.
        letterView = rootView.findViewById(R.id.tv_letter)
        letterView.visibility = View.GONE
    }

    // Shows the upgrade dialog first when the clicked game needs a newer version of the app
    private fun checkUpgradeThenClick(game: AppInfo2) {
        // Closes the loading dialog shown for a queued click before deciding.
        LoadingDialog.getInstance().dismiss()
        val updateInfo = upgradeManager.updateInfo
        LogUtil.debug(TAG, "queueIdle: upl = $updateInfo")
        // The upgrade dialog replaces the click only when the pending update targets this game,
        // upgrades are enabled, a version code exists and is newer, and the APK is not yet
        // downloaded or the update type is the string "3"; otherwise the click goes ahead.
        if (updateInfo != null && upgradeManager.isTargetGame(updateInfo, game)) {
            if (upgradeManager.isUpgradeEnabled(context) && !TextUtils.isEmpty(updateInfo.versionCode)) {
                if (upgradeManager.checkHasNewVersion(updateInfo.versionCode)) {
                    if (!upgradeManager.isApkDownloaded(context, updateInfo.apkPath)
                        || TextUtils.equals(updateInfo.updateType, "3")
                    ) {
                        // The callback resumes the click through onGameItemClick once the upgrade
                        // reports success.
                        upgradeManager.setListener(AddGameUpgradeCallback(this, game))
                        upgradeManager.showUpgradeDialog(context, true)
                        upgradeManager.setPendingInfo(null)
                        return
                    }
                }
            }
        }
        onGameItemClick(game)
    }

    /**
     * Accepts at most one click per second; a click at 5000 ms followed by one at 5800 ms is
     * ignored without updating lastClickTime, so a click at 6001 ms is accepted.
     */
    private fun isClickThrottled(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < 1000) return true
        lastClickTime = now
        return false
    }

    /**
     * Reads a pid from the "gameInfo" preferences, 0 when absent, and reports true when any
     * running process listed by ActivityManager has that pid.
     */
    fun isProcessRunning(processName: String?): Boolean {
        val targetPid = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE)
            .getInt("currentGameProcess", 0)
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (targetPid == process.pid) {
                return true
            }
        }
        return false
    }

    /**
     * Resets the AppConfigManager config before starting the add.
     */
    fun addGameDirectly(game: AppInfo2) {
        AppConfigManager.getInstance().resetConfig(context)
        recordAndAddGame(game)
    }

    private fun onGameItemClick(game: AppInfo2) {
        // The hard-coded package bypasses the batch dialog and is added as a single copy.
        if (batchAddEnabled && !TextUtils.equals(game.pkg, "com.tencent.mm")) {
            showBatchAddDialog(context, game)
        } else {
            processGameClick(game)
        }
    }

    /**
     * A non-empty package with a tip bean shows the tip dialog, whose still-add action calls
     * addGameDirectly; an empty package or no tip adds at once.
     */
    fun processGameClick(game: AppInfo2) {
        Log.d(TAG, "onClick: item click = ${game.pkg}, $game")
        if (!TextUtils.isEmpty(game.pkg)) {
            val pkg = game.pkg
            val tipBean = TipHelper.getTipBean(context, pkg)
            Log.d(TAG, "onClick: tipBean = $tipBean")
            if (tipBean != null) {
                val builder =
                    TipHelper.buildTipDialog(
                        tipBean,
                        context,
                        { addGameDirectly(game) },
                        null,
                        resources.getString(R.string.still_add),
                        pkg
                    )
                val dialog = builder.create(context)
                dialog?.show()
                Log.d(TAG, "show my dialog")
            } else {
                addGameDirectly(game)
            }
        } else {
            addGameDirectly(game)
        }
    }

    /**
     * Replaces any queued resume rebuild with one sent immediately and closes loading dialogs;
     * reached both as the UpdateListener callback and from loadAppList.
     */
    override fun onComplete() {
        handler.removeMessages(MSG_ON_RESUME)
        handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0)
        dismissLoadingDialog()
    }

    fun setBatchAddEnabled(enabled: Boolean) {
        batchAddEnabled = enabled
    }

    fun setupScrollListener() {
        // Only the idle scroll state of a non-empty list updates the letter index, so it is not
        // recomputed on every scrolled pixel.
        appList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = Unit
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.itemCount != 0) {
                    postLetterUpdate()
                }
            }
        })
    }

    fun setNoRefresh(noRefresh: Boolean) {
        this.noRefresh = noRefresh
    }

    /**
     * Past the timeout it opens the current game if one is recorded and completes; when the plugin
     * directory exists it launches component 3 of the first loaded config; otherwise it completes
     * when no current game is recorded, or shows loading and retries after one second.
     */
    private fun loadAppList() {
        if (waitedMillis > timeoutMillis) {
            if (!TextUtils.isEmpty(PackageUtil.getCurrentGamePkg(context))) {
                PackageUtil.openCurrentGame(context)
            }
            onComplete()
            return
        }
        val base = PluginLauncher.getBaseDir(context)
        val filePath = base + PackageUtil.getFilePath(context, "_applist")
        val pluginFile = File(filePath)
        // This branch does not call onComplete, so the loading dialog and list refresh are left to
        // whatever the launched page triggers.
        if (pluginFile.exists() && pluginFile.isDirectory) {
            val configPath = BannerHelper.getConfigPath(context)
            val configs = BaseSmartConfig.load(configPath)
            if (configs != null && configs.isNotEmpty()) {
                configs[0].getComponent(3)?.let { component ->
                    val title = component.getTitle()
                    val url = component.getUrl()
                    PluginLauncher.launch(
                        configPath,
                        filePath,
                        title,
                        url,
                        context as FragmentActivity,
                        0,
                        false,
                        component.getLocalPath(context),
                        component.getType()
                    )
                }
            }
        } else {
            Log.e(TAG, "${pluginFile.absolutePath} is not exists")
            if (TextUtils.isEmpty(PackageUtil.getCurrentGamePkg(context))) {
                onComplete()
            } else {
                showLoadingDialog()
                handler.sendEmptyMessageDelayed(MSG_RETRY_CLOSE, 1000)
                waitedMillis += 1000
            }
        }
    }

    fun showLoadingDialog() {
        LoadingDialog.getInstance().show(context)
        LoadingDialog.getInstance().setMessage(R.string.loading3)
    }

    /**
     * Clears all three lists and rebuilds them from copies of the GameCache lists, with searched
     * entries filtered and sorted by the AddGameHelper comparator; only while privacyAccepted is
     * false are the lists refilled and handed to the adapter.
     */
    private fun updateAppList() {
        Log.d(TAG, "updateAppList: ")
        installedGames.clear()
        visibleAppItems.clear()
        recentGames.clear()
        val cachedInstalled = mutableListOf<AppInfo2?>().apply { addAll(GameCache.getInstalled()) }
        val cachedSearched = mutableListOf<AppInfo2?>().apply { addAll(GameCache.getSearched()) }
        GameUtil.filterGames(context, cachedSearched)
        Collections.sort(cachedSearched, helper)
        appList.visibility = View.VISIBLE
        if (!privacyAccepted) {
            SpM.getBoolean(
                context,
                "app_info", "privacy_setting_status", true
            )
            GameUtil.fillGameStatus(context, cachedInstalled)
            // subList is a view of the cached copy, but each entry is copied into installedGames
            // before that copy goes away.
            val installedList =
                if (cachedInstalled.size > maxDisplayCount) cachedInstalled.subList(
                    0,
                    maxDisplayCount
                ) else cachedInstalled
            for (megame in installedList) {
                if (megame == null) continue
                if (GameCache.isBlacklisted(context, megame.pkg)) continue
                installedGames.add(megame)
            }
            // A copy of installedGames, so later changes to that list do not affect it.
            // saveRecentApp skips packages found here.
            addableGames = installedGames.toMutableList()
            GameUtil.filterGames(context, cachedSearched)
            LogUtil.debug(TAG, "handleMessage: searchedGameList=${cachedSearched.size}")
            val showRecent = SpM.getBoolean(
                context,
                "user_phone_info", "recent_app_switch", true
            )
            val recentStr =
                SpM.getString(context, "app_info", "recent_added_packages", "")
            // A stored value of "a,b," splits to a, b and an empty string, and dropLastWhile
            // removes the trailing empty part, giving [a, b]; with the switch off the list is
            // empty.
            val recentPkgs = if (showRecent) {
                if (recentStr.isNotEmpty()) {
                    recentStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
                } else {
                    mutableListOf<String>()
                }
            } else {
                mutableListOf<String>()
            }
            Log.d(
                TAG,
                "updateAppList: packagesList = $recentPkgs recentPackagesStr = $recentStr"
            )
            for (game in cachedSearched) {
                if (game == null) continue
                if (GameCache.isBlacklisted(context, game.pkg)) continue
                visibleAppItems.add(game)
            }
            // Recent games keep the stored order and include only packages present in
            // visibleAppItems; with [a, b] stored and only b visible, recentGames is [b].
            for (pkg in recentPkgs) {
                for (app in visibleAppItems) {
                    if (TextUtils.equals(pkg, app.pkg)) {
                        recentGames.add(app)
                        break
                    }
                }
            }
            adapter.updateData(visibleAppItems, installedGames, recentGames)
            dismissLoadingDialog()
            // The letter index is updated after the adapter receives its data, on a later loop
            // turn.
            postLetterUpdate()
        }
        noAppLayout?.visibility =
            if (visibleAppItems.size + installedGames.size != 0) View.GONE else View.VISIBLE
    }

    /**
     * Every other method reads this stored context, so nothing touching it may run before attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BiReport.launchFromOther = false
        helper = AddGameHelper()
        batchAddEnabled = SpM.getBoolean(
            context,
            "user_phone_info", "batch_add_switch", true
        )
        // When cached update info already exists, checkVersion is set here so clicks do not wait
        // for the background check.
        upgradeManager = UpgradeManager.getInstance(context, 3)
        upgradeManager.updateInfo?.let {
            val hasUpdate = upgradeManager.checkHasNewVersion(it.versionCode)
            checkVersion.set(if (hasUpdate) 1 else 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initViews must run before setupScrollListener, which needs appList.
        rootView = inflater.inflate(R.layout.add_game_main, container, false)
        initViews()
        setupScrollListener()
        hasPayPermission = PU.isEnabled(context) || PU.isPermitted(context)
        defaultPkgList = RecommendUtil.getInstance().getRecommendArray(context)
        recentPackages.clear()
        val configMgr = AppConfigManager.getInstance()
        configMgr.resetConfig(context)
        // GameCache search callbacks post updateAppList to the main thread, so the list is rebuilt
        // whenever a search finishes.
        GameCache.setCallback(object : GameCache.SearchCallback {
            override fun onCommonSearchDone() {
                Log.d(TAG, "updateAppList commonSearchDone: ")
                handler.post { updateAppList() }
            }

            override fun onHotSearchDone() {
                Log.d(TAG, "updateAppList hotSearchDone: ")
                handler.post { updateAppList() }
            }
        })
        var letterEnabled = SpM.getBoolean(
            context,
            "user_phone_info", "letter_guide_switch", true
        )
        setIndexVisible(letterEnabled)
        // Both tasks run on worker threads after the view is returned; initUpgradeState also
        // starts the GameCache refresh that later fires the callbacks above.
        ThreadUtil.execute { initUpgradeState() }
        ThreadUtil.execute { resetAppState(configMgr) }
        return rootView
    }

    /**
     * Sets checkVersion before posting pendingTask so a queued click, when it runs, sees the
     * result; then enables ads in GameCache, refreshes it and initializes VMFU.
     */
    private fun initUpgradeState() {
        val hasUpdate = upgradeManager.checkUpgrade(context, false)
        checkVersion.set(if (hasUpdate) 1 else 0)
        handler.post { pendingTask?.run() }
        GameCache.setAdEnabled(context, true)
        GameCache.refresh(context)
        VMFU.getInstance(context).init()
    }

    private fun resetAppState(configMgr: AppConfigManager) {
        configMgr.refreshCache()
    }

    /**
     * Detaching the upgrade listener and GameCache callback and clearing the handler keeps late
     * callbacks from touching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy: ")
        super.onDestroy()
        upgradeManager.setListener(null)
        GameCache.setCallback(null)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        GameUtil.setForeground(true)
        // With the AB test on, reading the app list depends on a PackageUtil flag; otherwise it is
        // allowed.
        canReadAppList =
            if (AbTestUtil.isEnabled(context)) {
                PackageUtil.getBooleanFlag(context, false, null)
            } else {
                true
            }
        // A missing app list that can be read forces this resume to rebuild even when noRefresh
        // was set.
        needGenerateCache =
            !PackageUtil.hasAppList(context) && canReadAppList
        if (needGenerateCache) {
            noRefresh = false
        }
        Log.d(
            TAG,
            "canReadAppList = $canReadAppList, noRefresh = $noRefresh, needGenerateCache = $needGenerateCache"
        )
        // When the list cannot be read and nothing is shown yet, the plugin path in loadAppList is
        // tried instead.
        if (!canReadAppList && visibleAppItems.isEmpty()) {
            loadAppList()
        }
        // For example canReadAppList true and noRefresh false queue one rebuild, while noRefresh
        // true skips it and is reset for the next resume.
        if (!noRefresh && canReadAppList) {
            Log.d(TAG, "MSG_ON_RESUME")
            handler.removeMessages(MSG_ON_RESUME)
            handler.sendEmptyMessage(MSG_ON_RESUME)
        } else {
            noRefresh = false
        }
    }

    override fun onStop() {
        super.onStop()
        GameUtil.setForeground(false)
    }

    override fun getActivityName(): String {
        // Returns a fixed display name for this page.
        return "添加列表界面"
    }

    /**
     * Companion state is shared by every instance of this fragment.
     */
    companion object {
        private const val TAG = "AddGameFragment"
        /**
         * Replaced with the recommend array each time a view is created.
         */
        private var defaultPkgList: Array<String> = PackageUtil.DEFAULT_PKG_LIST
        private val defaultBlackList: Array<String> = BlacklistConfig.DEFAULT_BLACK_LIST
        private const val MSG_ON_RESUME = 0
        private const val MSG_CLOSE = 1
        private const val MSG_SHOW_ADDGAME_DIALOG = 8
        private const val MSG_SHOW_TOAST = 5
        private const val MSG_CHECK_PROCESS = 3
        private const val MSG_RETRY_CLOSE = 9
        @JvmField
        var addableGames: MutableList<AppInfo2> = mutableListOf()
        /**
         * Cleared each time a view is created.
         */
        private val recentPackages: LinkedList<String> = LinkedList()

        @JvmStatic
        fun saveRecentApp(context: Context?, pkg: String) {
            if (TextUtils.isEmpty(pkg)) {
                return
            }
            for (game in addableGames) {
                if (game.pkg == pkg) {
                    return
                }
            }
            val recentPkgsStr = SpM.getString(context, "app_info", "recent_added_packages", "")
            val pkgList =
                if (recentPkgsStr.isEmpty()) {
                    mutableListOf<String>()
                } else {
                    recentPkgsStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
                }
            pkgList.remove(pkg)
            pkgList.add(0, pkg)
            while (pkgList.size > 4) {
                pkgList.removeAt(pkgList.size - 1)
            }
            val updated = TextUtils.join(",", pkgList)
            Log.d(TAG, "saveRecentApp: updatedPackagesStr = $updated")
            SpM.putString(context, "app_info", "recent_added_packages", updated)
        }

        /**
         * Count 1 disables and greys decrease, count 10 disables and greys increase; anything
         * between leaves both enabled in the darker color.
         */
        private fun updateCountButtons(
            count: Int,
            decrease: TextView,
            context: Context,
            increase: TextView
        ) {
            if (count <= 1) {
                decrease.isEnabled = false
                decrease.setTextColor(context.resources.getColor(R.color.color_999999))
            } else {
                decrease.isEnabled = true
                decrease.setTextColor(context.resources.getColor(R.color.color_333333))
            }
            if (count >= 10) {
                increase.isEnabled = false
                increase.setTextColor(context.resources.getColor(R.color.color_999999))
            } else {
                increase.isEnabled = true
                increase.setTextColor(context.resources.getColor(R.color.color_333333))
            }
        }
    }

    /**
     * On success it continues with onGameItemClick, skipping the upgrade check that led here;
     * while loading it only shows a toast.
     */
    class AddGameUpgradeCallback(
        private val fragment: AddGameFragment,
        private val game: AppInfo2
    ) : UpgradeManager.Callback {
        override fun onSuccess() {
            fragment.onGameItemClick(game)
        }

        override fun onLoading() {
            ToastUtil.showToast(fragment.context, R.string.dialog_loading)
        }
    }

    /**
     * Cancel just dismisses; confirm reports event 5, dismisses and opens PrivacyActivity in a new
     * task by explicit component name.
     */
    class AddGameDialogCallback(private val fragment: AddGameFragment) :
        CommonDialog.DialogListener {
        override fun onCancel(dialog: Dialog) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        override fun onConfirm(dialog: Dialog) {
            EventReporter.reportVersion(fragment.context, 5)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            val intent = Intent()
            intent.component = ComponentName(
                fragment.context.packageName, PrivacyActivity::class.java.name
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
        }
    }
}
