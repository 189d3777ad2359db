/*
 * Runs a limited-time offer entry on a purchase page. startCountDown sends device and version
 * details, AES-encrypted, to a config endpoint on a background thread. A code 1 reply starts a
 * one-second VipCountDownTimer on the main thread. Each tick shows either a time-until-start or a
 * time-remaining text. The first tick that shows anything makes the entry views visible, reports a
 * display statistic and makes the views clickable, and a click reports again and opens the
 * returned URL. The manager and the timer share the destroyed and needStatistic flags, and
 * onFinish hides the views.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.mibelor.multiaid.R
import com.mibelor.multiaid.feedback.CommentWebActivity
import com.mibelor.multiaid.feedback.FeatureSwitch
import com.mibelor.multiaid.feedback.StatisticBeanBuilder
import com.mibelor.multiaid.feedback.TimeUtil
import com.mibelor.multiaid.util.enc.AES
import com.mibelor.multiaid.util.log.LogUtil
import com.mibelor.multiaid.uuu.info.DAI
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.HttpUtil
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.ThreadUtil
import device.DeviceInfoUtil
import network.NetworkUtil
import org.json.JSONObject
import kotlin.math.max

class VipDiscountManager(context: Context) {

    val context: Context = context
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set by destroy and checked only in startCountDownTimer, so a reply that arrives after
     * destroy starts no timer. startCountDown sets it back to false.
     */
    private var destroyed = false
    /**
     * While true, the next tick that shows text reveals the views and reports once. It is set to
     * true again by startCountDown and by onFinish.
     */
    var needStatistic = true
    /**
     * Stops ticking only. The views keep whatever visibility and text they had last.
     */
    fun cancelCountDown() {
        if (null != countDownTimer) {
            this.countDownTimer?.cancel()
        }
    }

    /**
     * 购买页的一元抢购入口：标题、"开始/剩余" 提示、倒计时，以及随倒计时显示的入口布局和箭头
     */
    fun bindViews(tvJumpToBuy: TextView, tvHint: TextView, tvStamp: TextView, layout: View, arrow: View) {
        // layout and arrow become the vararg views, whose visibility the timer changes.
        startCountDown(tvJumpToBuy, tvHint, tvStamp, layout, arrow)
    }

    fun destroy() {
        destroyed = true
        cancelCountDown()
    }

    fun startCountDown(
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        vararg views: View,
    ) {
        // Cancels a running timer so two timers never write to the same views.
        if (null != this.countDownTimer) {
            this.countDownTimer!!.cancel()
        }
        this.needStatistic = true
        this.destroyed = false
        // The request runs off the main thread. The views are only captured here and are touched
        // later on the main thread.
        ThreadUtil.runInBackground {
            queryOneGetVipConfig(this, mTvJumpToBuy, mTimeCountDown, mTimeStamp, views)
        }
    }

    /***
     * 获取一元购配置信息。
     * @param views 要改变可见性的view。
     * */
    private fun queryOneGetVipConfig(
        manager: VipDiscountManager,
        mTvJumpToBuy: TextView,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        views: Array<out View>,
    ) {
        try {
            val jsonBuilder = JsonBuilder(JSONObject())
            jsonBuilder.put("type", 1)
            jsonBuilder.put("aid", NetworkUtil.getAid(manager.context))
            jsonBuilder.put("pkgName", manager.context.packageName)
            jsonBuilder.put("model", DeviceInfoUtil.getModel())
            jsonBuilder.put("screen", DeviceInfoUtil.getScreen(manager.context))
            jsonBuilder.put("vercode", DAI.getApkVersion(manager.context))
            jsonBuilder.put("compVer", DAI.getCompVersion(manager.context))
            jsonBuilder.put("mainVer", DAI.getMainVersion(manager.context))
            jsonBuilder.put("otaVer", DAI.getOTAVersion(manager.context))
            jsonBuilder.put("chid", DAI.getApkMainCh(manager.context))
            jsonBuilder.put("subchid", DAI.getApkSubCh(manager.context))
            val body: JSONObject = jsonBuilder.json
            LogUtil.d(TAG, "queryOneGetVipConfig: $body")
            // The server receives only the Base64 text of the AES-encrypted JSON, not the plain
            // body.
            val encryptData: String = AES.encryptToBase64(body.toString())
            LogUtil.d(TAG, "queryOneGetVipConfig: encryptToBase64 = $encryptData")
            val versionParams = "supportType=202207"
            // FeatureSwitch chooses which of the two config endpoints is used.
            val url = StringBuilder(
                if (FeatureSwitch.isEnabled()) CommonData.ONE_YUAN_GET_VIP_URL else
                    CommonData.ONE_YUAN_GET_VIP_URL_MAJIA
            )
            // The resulting URL has the form base?supportType=202207.
            url.append("?")
                .append(versionParams)

            LogUtil.d(TAG, "queryOneGetVipConfig: $url")
            val postRes = HttpUtil.post(url.toString(), encryptData)
            LogUtil.d(TAG, "queryOneGetVipConfig response: $postRes")
            // On an empty reply, a code other than 1, or a missing data object, nothing changes on
            // screen.
            if (!TextUtils.isEmpty(postRes)) {
                val baseRes = JSONObject(postRes)
                val code = baseRes.optInt("code")
                if (code == 1) {
                    val dataJson = baseRes.optJSONObject("data") ?: return
                    val title: String = dataJson.optString("title")
                    val time: Long = dataJson.optLong("time")
                    val startTime: Long = dataJson.optLong("start_time")
                    val endTime: Long = dataJson.optLong("end_time")
                    val url: String = dataJson.optString("url")
                    val timeRange: Int = dataJson.optInt("time_range")
                    val activityId: Int = dataJson.optInt("acitivity_id")
                    val showTimeEnd: Long = dataJson.optLong("show_time_end")
                    val activityEndTime = max(showTimeEnd, endTime)
                    // Seconds from the server's current time to the end, for example end 4600
                    // minus time 1000 gives 3600. startCountDownTimer turns this into
                    // milliseconds.
                    val totalInterval = (endTime - time)
                    // The offer's length in seconds, or 0 when end is not after start. It sets the
                    // width of the time-remaining band.
                    val actuallyInterval = if (endTime > startTime) {
                        endTime - startTime
                    } else {
                        0L
                    }
                    // time_range is in minutes and becomes the time-until-start band in seconds,
                    // for example 30 becomes 1800.
                    val preCountdownInterval = if (timeRange > 0) {
                        timeRange * 60L
                    } else {
                        0L
                    }
                    ThreadUtil.runOnMainThread {
                        // beforeCountDownTime is 0 here, so the final hidden band in onTick is
                        // empty.
                        startCountDownTimer(
                            totalInterval,
                            manager,
                            mTvJumpToBuy,
                            title,
                            0,
                            mTimeCountDown,
                            mTimeStamp,
                            actuallyInterval,
                            preCountdownInterval,
                            views,
                            activityId,
                            url
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCountDownTimer(
        totalInterval: Long,
        vipDiscountManager: VipDiscountManager,
        mTvJumpToBuy: TextView,
        title: String,
        beforeCountDownTime: Int,
        mTimeCountDown: TextView,
        mTimeStamp: TextView,
        countDownInterval: Long,
        afterCountDownInterval: Long,
        views: Array<out View>,
        activityId: Int,
        url: String,
    ) {
        Log.d(TAG, "queryOneGetVipConfig: ${totalInterval}")
        // A non-positive interval means the offer is already over, so no timer starts and the
        // title is left unchanged.
        if (totalInterval > 0 && !vipDiscountManager.destroyed) {
            vipDiscountManager.countDownTimer?.cancel()
            vipDiscountManager.countDownTimer = VipCountDownTimer(
                beforeCountDownTime,
                mTimeCountDown,
                mTimeStamp,
                countDownInterval,
                afterCountDownInterval,
                vipDiscountManager,
                views,
                activityId,
                url,
                millisInFuture = totalInterval * 1000
            )
            // The title is written only when a timer actually starts.
            mTvJumpToBuy.text = title
            vipDiscountManager.countDownTimer?.start()
        }
    }

    /**
     * Splits the remaining seconds into bands counted back from the end: the last beforeTime
     * seconds are hidden, the countDownInterval seconds before them show the time remaining, and
     * the notCountDown seconds before those show the time until start.
     */
    class VipCountDownTimer(
        private val beforeTime: Int,
        private val tvHint: TextView,
        private val tvCountdown: TextView,
        private val countDownInterval: Long,
        private val notCountDown: Long,
        private val vipDiscountManager: VipDiscountManager,
        private val views: Array<out View>,
        private val activityId: Int,
        private val url: String,
        millisInFuture: Long,
    ) :
        CountDownTimer(millisInFuture, 1000) {


        /**
         * Reports the click with PriKey2 set to 2, where the display report uses 1, then opens the
         * offer URL.
         */
        private fun jumpToDetail() {
            StatisticBeanBuilder.obtain().createBean()
                .withDescription("一元抢购入口点击")
                .withPriKey1(57000)
                .withPriKey2(2)
                .withPriKey3(activityId)
                .enableIntKey0().uploadImmediately(vipDiscountManager.context)
            val intent = Intent(vipDiscountManager.context, CommentWebActivity::class.java)
            intent.putExtra("click_url", url)
            vipDiscountManager.context.startActivity(intent)
        }

        /**
         * Hides every entry view and resets needStatistic, so the next run reveals the views and
         * reports again.
         */
        override fun onFinish() {
            LogUtil.d(TAG, "onFinish: ")
            views.forEach {
                it.visibility = View.GONE
            }
            vipDiscountManager.needStatistic = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 5999 ms becomes 5. With beforeTime 0,
            // countDownInterval 3600 and notCountDown 1800, touch 4000 shows a start time of 400 s
            // and touch 1200 shows 1200 s remaining.
            val touch: Long = millisUntilFinished / 1000
            when {
                touch < beforeTime -> {
                    tvHint.visibility = View.GONE
                    tvCountdown.text = ""
                }
                touch < beforeTime + countDownInterval -> {
                    tvHint.setText(R.string.time_remaining)
                    tvCountdown.text = TimeUtil.formatCountdown(touch - beforeTime)
                }
                touch < beforeTime + countDownInterval + notCountDown -> {
                    tvHint.setText(R.string.time_start)
                    tvCountdown.text = TimeUtil.formatCountdown(touch - beforeTime - countDownInterval)
                }
                else -> {
                    // Beyond every band, the tick returns early, so nothing is revealed or
                    // reported yet.
                    return
                }
            }
            // needStatistic is shared with the manager, so the reveal and the display report
            // happen once per run, not on every tick.
            if (vipDiscountManager.needStatistic) {
                Log.d(TAG, "onTick: showNeedStatistic")
                vipDiscountManager.needStatistic = false
                views.forEach {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(this::onCountDownClick)
                }
                StatisticBeanBuilder.obtain().createBean()
                    .withDescription("一元抢购入口展示")
                    .withPriKey1(57000)
                    .withPriKey2(1)
                    .withPriKey3(activityId)
                    .enableIntKey0()
                    .uploadImmediately(vipDiscountManager.context)
            }
        }

        private fun onCountDownClick(view: View) {
            jumpToDetail()
        }


    }

    companion object {
        private const val TAG = "ActivityForDiscount"
    }

}
