/*
 * Fills the two membership-time TextViews on a payment screen from a VIP level code, end times
 * passed as strings, and free-trial end times kept in SpM under "alipay". showVipTime picks which
 * lines are shown and what they say by level, and for some levels it calls updateFreeTrialStatus,
 * which can overwrite the main line. Both methods build their text through buildSpannedText, whose
 * output depends on the shared plainTextMode flag, so that flag must be set before either is
 * called.
 */
package app.payment

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.mibelor.multiaid.R
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.feedback.VipStateChecker
import com.mibelor.multiaid.pay.PU
import kotlin.math.max

object PayMoreUtil {

    /**
     * Shared by every call. When true, text is built without HTML colors, and levels of 1 or less
     * get a different prompt string.
     */
    @JvmField
    var plainTextMode: Boolean = false

    /**
     * Overwrites mTvTime only when a free trial is active or the user is VIP, showing the later of
     * the two stored trial end times (stored values 500 and 800 give 800). Otherwise the view is
     * left as it was.
     */
    @SuppressLint("SetTextI18n")
    fun updateFreeTrialStatus(context: Context, mTvTime: TextView) {
        val checkFreePay = PU.isFreePay(context)
        Log.d("PayMoreUtil", "changeFreeTrialStatus: checkFreePay=$checkFreePay")
        if (checkFreePay) {
            val endTime = SpM.getLong(context, "alipay", "trial_endTime", 0L)
            val oneEnd = SpM.getLong(context, "alipay", "free_one_trial_endTime", 0L)
            val string = PU.formatTime(max(endTime, oneEnd).toString())
            val pay_adv_txt = context.getString(R.string.try_use_endtime_title)
            mTvTime.text = buildSpannedText(pay_adv_txt, string)
            mTvTime.visibility = View.VISIBLE
        } else if (VipStateChecker.isVip(context)) {
            val string = context.getString(R.string.vip_pay_close_title)
            mTvTime.text = Html.fromHtml(string + " <font color='#3B84D8'>${VipStateChecker.vipEndTime(context)}</font>")
            mTvTime.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    fun showVipTime(
        activity: Context,
        vip: Int,
        endTime: String,
        ad_end_time: String,
        mTvTime: TextView,
        mNoadTime: TextView
    ) {
        Log.d(
            "PayMoreUtil",
            "dealVipTimeShow: activity = $activity vip = $vip, endTime = $endTime, ad_end_time = $ad_end_time"
        )
        mTvTime.visibility = View.VISIBLE
        mNoadTime.visibility = View.GONE

        // For level 4, each line is shown only if its end time is present; the free-trial check
        // may then replace the main line.
        if (vip == 4) {
            val has_due_time = activity.getString(R.string.has_due_time)
            if (!TextUtils.isEmpty(endTime)) {
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = buildSpannedText( activity.getString(R.string.vip_pay_close_title), PU.formatTime(endTime), has_due_time )
            } else {
                mTvTime.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, ignoreCase = true)) {
                mNoadTime.visibility = View.VISIBLE
                val text = activity.getString(R.string.no_ad_vip_end_time)
                mNoadTime.text = buildSpannedText(text, PU.formatTime(ad_end_time), has_due_time)
            } else {
                mNoadTime.visibility = View.GONE
            }
            updateFreeTrialStatus(activity, mTvTime)
        } else if (vip > 1) {

            Log.d("PayMoreUtil", "endTime = $endTime")
            val hasAdEndTime =
                !TextUtils.isEmpty(ad_end_time) && !"null".equals(ad_end_time, ignoreCase = true)
            // true when endTime is empty or "null"
            val hasEndTime =
                TextUtils.isEmpty(endTime) || "null".equals(endTime, ignoreCase = true)
            val checkFreePay = PU.isFreePay(activity)
            // Both strings must be numeric when they are compared here, or toLong throws. For
            // example, ad_end_time "200" against endTime "100" shows the no-ad line.
            if (hasAdEndTime && (hasEndTime || ad_end_time.toLong() > endTime.toLong())) {
                val text = activity.getString(R.string.no_ad_vip_end_time)
                mNoadTime.text = buildSpannedText(text, PU.formatTime(ad_end_time))
                mNoadTime.visibility = View.VISIBLE
                // Reduces to: no free trial, and either no endTime or level 5.
                if (((hasEndTime && !checkFreePay) || vip == 5) && !checkFreePay) {
                    mTvTime.visibility = View.GONE
                }
            }
            // Reached for levels 2 and 3 that have an endTime, or for any level above 1 except 4
            // during a free trial.
            if ((!hasEndTime && vip < 4) || checkFreePay) {
                val id: Int
                val currentEndTime = if (checkFreePay) {
                    val startTime = SpM.getLong(activity, "alipay", "trial_endTime", 0L)
                    val oneTime = SpM.getLong(activity, "alipay", "free_one_trial_endTime", 0L)
                    val realStartTime = max(startTime, oneTime)
                    val currentVipPayEndTime = if (hasEndTime) "0" else endTime
                    val max = max(currentVipPayEndTime.toLong(), realStartTime)
                    // Ties go to the trial title. A trial end of 500 against endTime "300" gives
                    // 500 with the trial title, while endTime "900" gives 900 with the VIP title.
                    if (max == realStartTime) {
                        id = R.string.try_use_endtime_title
                        max.toString()
                    } else {
                        id = R.string.vip_pay_close_title
                        max.toString()
                    }
                } else {
                    id = R.string.vip_pay_close_title
                    endTime
                }
                val string = PU.formatTime(currentEndTime)
                mTvTime.text = buildSpannedText(activity.getString(id), string)
            }
        } else {
            // Levels of 1 or less get a fixed prompt, which the free-trial or VIP check may then
            // replace.
            mTvTime.setText(
                if (plainTextMode) R.string.user_center_vip_open_rights else R.string.pay_adv
            )
            updateFreeTrialStatus(activity, mTvTime)
        }
    }

    /**
     * Plain mode joins start and middle with no space and drops end. Otherwise the text is HTML,
     * with middle shown in blue and end in red.
     */
    fun buildSpannedText(start: String, middle: String, end: String = ""): Spanned {
        return if (plainTextMode) {
            SpannedString(start + middle)
        } else {
            Html.fromHtml(
                "$start <font color='#3B84D8'>$middle</font> <font color='#FF0000'>$end</font>"
            )
        }
    }

    fun setPlainTextMode(mode: Boolean) {
        plainTextMode = mode
    }

}
