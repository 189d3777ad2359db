/*
 * Shows the customer-service screen, reports an analytics event when it is created, and sends taps
 * on the back button and five cards through one click handler. onCreate has to set the layout
 * before initViews looks up views, and it initializes the service helper last. Two cards open
 * dialogs whose buttons start a call, a phone-number screen or a feedback screen and then dismiss
 * the dialog. The other cards open their activities directly. The reception-hours text is read
 * from preferences, with a string resource passed as the fallback.
 */
package com.galtenor.kxqp.customer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.R
import com.mibelor.multiaid.customer.FeedbackActivity2
import com.mibelor.multiaid.customer.FeedbackRecordActivity
import com.mibelor.multiaid.customer.GetCustomerPhoneActivity
import com.mibelor.multiaid.feedback.BaseFragmentActivity
import com.mibelor.multiaid.feedback.CommentWebActivity
import com.mibelor.multiaid.feedback.CustomerServiceHelper
import com.mibelor.multiaid.component.DialogFactory
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import prefs.PreferenceUtils

/**
 * @title: 客服中心
 */
class CustomerConsultActivity : BaseFragmentActivity(), View.OnClickListener {

    private lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first because initViews and onClick read mContext, and reading a lateinit
        // property before it is assigned throws.
        mContext = this
        BiReport.builder()
            .putKey("da_activity", getActivityName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        // The layout must be in place before initViews, because findViewById finds nothing before
        // content is set and the non-null View calls would then fail.
        setContentView(R.layout.activity_customer_center)
        initViews()
        CustomerServiceHelper.initService(mContext)
    }

    override fun getActivityName(): String {
        return "联系客服"
    }

    private fun initViews() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.card_problem_1).setOnClickListener(this)
        findViewById<View>(R.id.card_problem_2).setOnClickListener(this)
        findViewById<View>(R.id.card_problem_3).setOnClickListener(this)
        findViewById<View>(R.id.card_feedback_1).setOnClickListener(this)
        findViewById<View>(R.id.card_feedback_2).setOnClickListener(this)
        val tvTime = findViewById<TextView>(R.id.tv_reception_time)
        var timeStr = getString(R.string.customer_workday_time)
        // A value stored under "customer_reception" replaces the resource text, which is passed as
        // the default.
        timeStr = PreferenceUtils.getString(mContext, "customer_reception", timeStr)
        // In source, "\\\\n" is the regex \\n, which matches a literal backslash followed by n, so
        // a stored "9:00\n18:00" written as plain characters is shown on two lines. The !! throws
        // if the preference lookup returns null.
        tvTime.text = Regex(pattern ="\\\\n").replace(timeStr!!,"\n")
    }


    override fun onClick(v: View?) {
        if (null == v) {
            return
        }
        when (v.id) {
            R.id.back -> {
                finish()
            }
            R.id.card_problem_1 -> {
                // Offers two routes: the left button starts the service call and the right button
                // opens the phone-number screen. Each button dismisses the dialog after it acts.
                val dialog = DialogFactory.createDialog(mContext, R.layout.dialog_payment_complaint)
                dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener {
                    CustomerServiceHelper.callService(mContext)
                    DialogUtil.dismiss(dialog)
                }
                dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener {
                    startActivity(Intent(mContext, GetCustomerPhoneActivity::class.java))
                    DialogUtil.dismiss(dialog)
                }
                dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
                    DialogUtil.dismiss(dialog)
                }
                // All listeners are attached before the dialog is shown, so no tap can reach a
                // button that has no handler.
                DialogUtil.show(dialog)
            }
            R.id.card_problem_2 -> {
                CustomerServiceHelper.callService(mContext)
            }
            R.id.card_problem_3 -> {
                val dialog = DialogFactory.createDialog(mContext, R.layout.dialog_service_promise)
                dialog.findViewById<View>(R.id.tv_btn).setOnClickListener {
                    startActivity(Intent(mContext, FeedbackActivity2::class.java))
                    DialogUtil.dismiss(dialog)
                }
                dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
                    DialogUtil.dismiss(dialog)
                }
                DialogUtil.show(dialog)
            }
            R.id.card_feedback_1 -> {
                startActivity(Intent(mContext, FeedbackRecordActivity::class.java))
            }
            R.id.card_feedback_2 -> {
                // The comment page is given the fixed comment URL plus a "from" tag that marks
                // where the visit came from.
                val toComment = Intent(mContext, CommentWebActivity::class.java).apply {
                    putExtra("click_url", CommonData.APP_COMMENT_URL)
                    putExtra("from", "app_comment")
                }
                startActivity(toComment)
            }
        }
    }

    companion object
}
