/*
 * Shows the privacy settings screen. Its rows open web pages, a permission list or personal-info
 * pages, and a personal-recommendation switch sits in a hidden row. onCreate stores the activity
 * as context before initView, which needs it to read the switch's stored value. A switch change is
 * saved under "privacy_setting_status" in "app_info", reported as a statistic, and then applied
 * through AppConfigManager on a background thread. Personal-info review and download go through
 * checkUserInfoUsable, which runs the navigation only when the user is logged in and has a stored
 * phone number.
 */
package com.mibelor.multiaid.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.AppConfigManager
import com.mibelor.multiaid.R
import com.mibelor.multiaid.common.SpM
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ThreadUtil

class PrivacySettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this activity in onCreate and null before that, so the personal-info branches in
     * onClick use context?.let.
     */
    private var context: Context? = null

    override fun getActivityName(): String {
        return "隐私设置"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this@PrivacySettingActivity
        setContentView(R.layout.ly_privacy_setting)
        /** 初始化view  */
        initView()

        // Reports the screen opening with priKey2 = 1; the switch handler reports 2 or 3 under the
        // same priKey1.
        val privacyStartBeanBuilder = StatisticBeanBuilder.obtain().createBean()
        privacyStartBeanBuilder.withPriKey1(122000).withPriKey2(1).enableIntKey0()
            .uploadImmediately(context)
        BiReport.getInstance().putKey("da_activity", getActivityName()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
    }

    fun initView() {
        val mBack = findViewById<ImageView>(R.id.ib_back)
        val titleView = findViewById<TextView>(R.id.title)
        // Any of the three light or white bar switches swaps in the black back icon and the dark
        // title color.
        if (FeatureSwitch.isLightTitleBar() || FeatureSwitch.isWhiteTitleBar() || FeatureSwitch.isLightStatusBar()) {
            mBack.setImageResource(R.drawable.button_back_normal_black)
            titleView.setTextColor(resources.getColor(R.color.color_333333))
        }
        // The row is hidden, yet the switch inside it is still loaded and wired below.
        findViewById<RelativeLayout>(R.id.personal_recommend_layout).visibility = View.GONE
        val switch = findViewById<Switch>(R.id.personal_recommend_switch)
        val isPrivacySettingOpened = SpM.getBoolean(context, "app_info", "privacy_setting_status", true)
        // The checked state is set before the listener is attached, so loading the stored value
        // does not fire onPersonalRecommendChanged, the toast or the upload.
        switch.isChecked = isPrivacySettingOpened
        switch.setOnCheckedChangeListener { buttonView, isChecked -> onPersonalRecommendChanged(buttonView, isChecked) }
        mBack.setOnClickListener(this)
        findViewById<View>(R.id.close_personal_tips)
        findViewById<View>(R.id.privacy_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.privacy_summary_layout).setOnClickListener(this)
        findViewById<View>(R.id.third_party_item_layout).setOnClickListener(this)
        findViewById<View>(R.id.permission_item_layout).apply {
            setOnClickListener(this@PrivacySettingActivity)
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.rl_device_permission_list).setOnClickListener(this)
        findViewById<View>(R.id.rl_persional_info_list).setOnClickListener(this)
        Log.d(TAG, "initView: ")
        findViewById<View>(R.id.rl_persional_info_review).setOnClickListener(this)
        findViewById<View>(R.id.rl_persional_info_download).setOnClickListener(this)
    }

    private fun onPersonalRecommendChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Log.d(TAG, "onCheckedChanged: isChecked=$isChecked")
        showGuideToast(context as PrivacySettingActivity, if (isChecked) R.string.has_open else R.string.has_closed)
        // 2 when switched on and 3 when off, distinct from the 1 sent in onCreate.
        val privacyStatus = if (isChecked) 2 else 3
        val withIntKey0Builder = StatisticBeanBuilder.obtain().createBean()
        withIntKey0Builder.withPriKey1(122000).withPriKey2(privacyStatus).enableIntKey0().uploadImmediately(context)
        SpM.putBoolean(context, "app_info", "privacy_setting_status", isChecked)
        // The preference is written first, so the new value is already stored when the background
        // task starts.
        ThreadUtil.runInBackground { applyPrivacyConsent() }
    }

    /**
     * The toast carries a custom inflated layout with the triangle hidden. The text is set on that
     * view, and the Toast itself is made with the application context.
     */
    fun showGuideToast(context: Context, resId: Int) {
        val toast = Toast.makeText(context.applicationContext, resId, Toast.LENGTH_SHORT)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.text_guide_optimized_layout, null)
        val textTv = view.findViewById<TextView>(R.id.guide_text)
        val triangleView = view.findViewById<View>(R.id.guide_triangle_view)
        triangleView.visibility = View.GONE
        textTv.setText(resId)
        toast.view = view
        toast.show()
    }

    /**
     * Runs on a ThreadUtil background thread; the refresh comes before the state is set to 1.
     */
    private fun applyPrivacyConsent() {
        AppConfigManager.getInstance().refreshPrivacyConfig(context)
        AppConfigManager.getInstance().setPrivacyConfigState(1)
    }

    override fun onResume() {
        // The light status bar is applied before super.onResume.
        if (FeatureSwitch.isLightStatusBar()) {
            setLightStatusBar(true)
        }
        super.onResume()
    }

    override fun onClick(view: View) {
        Log.d(TAG, "onClick: $view")
        // Each clickable row maps to one destination; a tap on any other view does nothing.
        when (view.id) {
            R.id.ib_back -> {
                finish()
            }
            R.id.privacy_item_layout -> {
                // Opens CommentWebActivity in a new task, with the page in "click_url", "from" =
                // "privacy" and the slide-left animations.
                val intent = Intent(this.context, CommentWebActivity::class.java)
                var url = CommonData.PRIVACY_17_URL
                val mainChannelId = DualaidApkInfoUser.getMainChId(context)
                if (mainChannelId == 17060
                    || mainChannelId == 17022 && DualaidApkInfoUser.getSubChId(context) == 21) {
                    url = CommonData.PRIVACY_17_URL
                }
                intent.putExtra("click_url", url)
                intent.putExtra("from", "privacy")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.privacy_summary_layout -> {
                // The main app gets PRIVACY_SUMMARY_URL and any other build gets the MAJIA
                // variant; "from" marks this as the summary page.
                val preIntent = Intent(this.context, CommentWebActivity::class.java)
                preIntent.putExtra(
                    "click_url",
                    if (FeatureSwitch.isMainApp()) CommonData.PRIVACY_SUMMARY_URL else CommonData.PRIVACY_SUMMARY_MAJIA_URL
                )
                preIntent.putExtra("from", "privacy_summary")
                preIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(preIntent)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.third_party_item_layout -> openWebPage(
                CommonData.SDK_DESCRIPTION_URL,
                CommonData.MJB_SDK_DESCRIPTION_URL
            )
            R.id.permission_item_layout -> {
                val intent1 = Intent(this.context, PermissionListActivity::class.java)
                startActivity(intent1)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
            }
            R.id.rl_device_permission_list -> openWebPage(
                CommonData.DEVICE_PERMISSION_URL,
                CommonData.MJB_DEVICE_PERMISSION_URL
            )
            R.id.rl_persional_info_list -> openWebPage(
                CommonData.IN_COLLECTION_URL,
                CommonData.MJB_IN_COLLECTION_URL
            )
            // Both personal-info rows open the same PersonalInfoUser screen, each with its own
            // title string, and only once checkUserInfoUsable lets the block run.
            R.id.rl_persional_info_review -> context?.let {
                checkUserInfoUsable(it) {
                    PersonalInfoUser.startActivity(
                        it, it.getString(R.string.persional_info_review)
                    )
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                }
            }
            R.id.rl_persional_info_download -> context?.let {
                checkUserInfoUsable(it) {
                    PersonalInfoUser.startActivity(it, it.getString(R.string.persional_info_download))
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                }
            }
        }
    }

    /**
     * FeatureSwitch.isMainApp chooses url; otherwise majiaUrl is used. Unlike the two privacy
     * rows, no "from" extra is added.
     */
    fun openWebPage(url: String, majiaUrl: String) {
        val intent = Intent(context, CommentWebActivity::class.java)
        intent.putExtra("click_url", if (FeatureSwitch.isMainApp()) url else majiaUrl)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }

    /**
     * There are three outcomes. If not logged in, LoginActivity opens with a login tip. If logged
     * in with an empty or missing phone number, BoundPhoneNumActivity opens with a tip. Otherwise
     * func runs. In the first two cases func is not kept, so the user must tap the row again after
     * logging in or binding a number.
     */
    fun checkUserInfoUsable(context: Context, func: () -> Unit) {
        val isLogin = SpAesUtil.getInstance().isLoggedIn(context)
        Log.d(TAG, "checkUserInfoUsable: $isLogin")
        if (isLogin) {
            // The phone number is read from the "USERINFO" preferences through
            // SpAesUtil.getDecryptedString; TextUtils.isEmpty treats null and an empty result
            // alike.
            val phoneNum = SpAesUtil.getInstance().getDecryptedString(getSharedPreferences(
                "USERINFO", MODE_PRIVATE), CommonData.USER_PHONENUMBER)
            if (TextUtils.isEmpty(phoneNum)) {
                startActivity(Intent(context, BoundPhoneNumActivity::class.java))
                ToastUtil.showToast(context, R.string.please_bound_phone_number)
            } else {
                func()
            }
        } else {
            startActivity(Intent(context, LoginActivity::class.java))
            ToastUtil.showToast(context, R.string.login_tip)
        }
    }

    companion object {
        private const val TAG = "PrivacySettingActivity"
    }
}
