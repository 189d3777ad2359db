/*
 * Hosts the add-game list screen: it places one AddGameFragment in the container, wires the back,
 * search and settings buttons, and reports its creation to BiReport. A settings popup offers three
 * switches (batch add, recent apps, letter guide). Each is stored as a boolean in the
 * "user_phone_info" preferences and defaults to on. A popup click flips the stored value, repaints
 * its row and passes the new value straight to the fragment. The static change flags let onResume
 * re-read a preference and re-apply it, but onPause clears them, so only flags raised after the
 * last pause are acted on.
 */
package com.mibelor.multiaid.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.R
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.platforms.FindActivity
import com.galtenor.kxqp.ReportReceiver

class AddGameActivity : BaseFragmentActivity() {
    /**
     * Created once in onCreate and captured by the settings click listener, so every popup drives
     * the same fragment instance that is shown in the container.
     */
    private lateinit var addGameFragment: AddGameFragment
    /**
     * Holds the result of register, so onDestroy unregisters only when registration succeeded.
     */
    private var reportReceiverRegistered = false

    /**
     * The Back key leaves through closeWithAnimation and gets the zoom-out exit; the on-screen
     * iv_back button calls finish() directly and gets the default transition.
     */
    override fun onBackPressed() {
        closeWithAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        BiReport.launchFromOther = false
        BiReport.getInstance().putKey("da_activity", getActivityName()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_add_game)
        reportReceiverRegistered = ReportReceiver.getInstance().register(this)
        addGameFragment = AddGameFragment()
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.ll_search).setOnClickListener {
            val docIntent = Intent(this, FindActivity::class.java)
            startActivity(docIntent)
        }

        findViewById<View>(R.id.ll_setting).setOnClickListener { showSettingPopup(this, it, addGameFragment) }
        // All four animations are 0, so the fragment appears with no transition.
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // can then be lost on restore.
        supportFragmentManager.beginTransaction().setCustomAnimations(0, 0, 0, 0)
            .replace(R.id.fl_container, addGameFragment).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (reportReceiverRegistered) {
            ReportReceiver.getInstance().unregister(this)
        }
        // addableGames belongs to the fragment's companion and outlives this activity, so it is
        // emptied here and the next instance starts with it empty.
        AddGameFragment.addableGames.clear()
    }

    override fun onPause() {
        super.onPause()
        // Flags raised by popup clicks while this screen is in front are dropped here, because
        // those clicks already updated the fragment directly.
        batchAddChanged = false
        recentAppChanged = false
        letterGuideChanged = false
    }

    override fun onResume() {
        super.onResume()
        // Each flag raised by another caller while this screen was paused makes the fragment
        // re-read its preference; a missing key reads as true.
        if (batchAddChanged) {//update the batch add switch status
            addGameFragment.setBatchAddEnabled(SpM.getBoolean(this, "user_phone_info", "batch_add_switch", true))
        }
        if (recentAppChanged) {
            addGameFragment.refreshAdapter(SpM.getBoolean(this, "user_phone_info", "recent_app_switch", true))
        }
        if (letterGuideChanged) {
            addGameFragment.setIndexVisible(SpM.getBoolean(this, "user_phone_info", "letter_guide_switch", true))
        }
    }

    override fun getActivityName(): String {
        return "添加列表界面"
    }

    /**
     * overridePendingTransition must directly follow finish. The 0 gives the screen underneath no
     * enter animation, and zoom_out animates this one away.
     */
    fun closeWithAnimation() {
        finish()
        overridePendingTransition(0, R.anim.zoom_out)
    }

    /**
     * These flags are static, so they are shared by every instance of this activity and by any
     * caller of the setters below.
     */
    companion object {
        //whether the batch add switch changed
        private var batchAddChanged = false

        //whether the recent app switch changed
        private var recentAppChanged = false

        //whether the letter guide switch changed
        private var letterGuideChanged = false
        fun setBatchAddFlag(batchAddChanged: Boolean) {
            AddGameActivity.batchAddChanged = batchAddChanged
        }

        fun setLetterGuideFlag(letterGuideChanged: Boolean) {
            AddGameActivity.letterGuideChanged = letterGuideChanged
        }

        fun setRecentAppFlag(recentAppChanged: Boolean) {
            AddGameActivity.recentAppChanged = recentAppChanged
        }

        /**
         * Builds a fresh popup on each call. Switch state is read from preferences, not from the
         * fragment, so each row shows the stored value.
         */
        @JvmStatic
        fun showSettingPopup(context: Context, view: View, addGameFragment: AddGameFragment) {
            val popupWindow = PopupWindow(context)
            val popupView = LayoutInflater.from(context).inflate(R.layout.layout_pop_add_setting, null)
            val gradientDrawable = GradientDrawable()
            // Rounded 6dp corners on a black fill with alpha 0xCC.
            gradientDrawable.cornerRadius = DensityUtil.dp2px(context, 6f).toFloat()
            gradientDrawable.setColor(Color.parseColor("#CC000000"))
            popupView.background = gradientDrawable
            val tvBatchAddSwitch = popupView.findViewById<TextView>(R.id.tv_batch_switch)
            // Selected means on, shown as blue text with the "open" label; off is translucent
            // white with the "close" label. The same mapping repeats for each row and in each
            // click handler.
            tvBatchAddSwitch.isSelected = getSwitchState(context, "batch_add_switch")
            tvBatchAddSwitch.setTextColor(Color.parseColor(if (tvBatchAddSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            tvBatchAddSwitch.text =
                tvBatchAddSwitch.resources.getString(if (tvBatchAddSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvBatchAddSwitch.setOnClickListener { v ->
                onBatchSwitchClick(
                    tvBatchAddSwitch,
                    addGameFragment,
                    context,
                    v
                )
            }
            val tvRecentAppSwitch = popupView.findViewById<TextView>(R.id.tv_recent_app_switch)
            tvRecentAppSwitch.isSelected = getSwitchState(context, "recent_app_switch")
            tvRecentAppSwitch.setTextColor(Color.parseColor(if (tvRecentAppSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            tvRecentAppSwitch.text =
                tvRecentAppSwitch.resources.getString(if (tvRecentAppSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvRecentAppSwitch.setOnClickListener { v ->
                onRecentAppSwitchClick(
                    tvRecentAppSwitch,
                    addGameFragment,
                    context,
                    v
                )
            }
            val tvLetterGuideSwitch = popupView.findViewById<TextView>(R.id.tv_letter_guide_switch)
            tvLetterGuideSwitch.isSelected = getSwitchState(context, "letter_guide_switch")
            tvLetterGuideSwitch.setTextColor(Color.parseColor(if (tvLetterGuideSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            tvLetterGuideSwitch.text =
                tvLetterGuideSwitch.resources.getString(if (tvLetterGuideSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvLetterGuideSwitch.setOnClickListener { v ->
                onLetterGuideSwitchClick(
                    tvLetterGuideSwitch,
                    addGameFragment,
                    context,
                    v
                )
            }
            popupWindow.contentView = popupView
            popupWindow.isFocusable = true
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The popup window has no background of its own; the rounded drawable set on popupView
            // supplies it.
            popupWindow.setBackgroundDrawable(null)
            try {
                // Measuring first gives a measuredWidth before the popup is shown. If measuring
                // throws, the width stays 0 and the x offset below is just 18dp.
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // showAsDropDown puts the popup's left edge at the anchor's left edge. Shifting it by
            // minus its width plus 18dp puts its right edge 18dp right of the anchor's left edge.
            // For a 200px popup where 18dp is 54px, x = -146px. The y offset places it 4dp below
            // the anchor.
            popupWindow.showAsDropDown(
                view,
                -popupView.measuredWidth + DensityUtil.dp2px(context, 18f),
                DensityUtil.dp2px(context, 4f)
            )
        }

        /**
         * A key that was never written reads as true, so every switch starts on.
         */
        private fun getSwitchState(context: Context, key: String): Boolean {
            return SpM.getBoolean(context, "user_phone_info", key, true)
        }

        private fun saveSwitchState(context: Context, key: String, value: Boolean) {
            SpM.putBoolean(context, "user_phone_info", key, value)
        }

        private fun onBatchSwitchClick(
            tvBatchAddSwitch: TextView,
            addGameFragment: AddGameFragment,
            context: Context,
            view: View?
        ) {
            // The new state is the inverse of the stored value, not of the view's isSelected. For
            // a stored true, the row becomes unselected, false is saved, and the fragment gets
            // setBatchAddEnabled(false).
            tvBatchAddSwitch.isSelected = !getSwitchState(context, "batch_add_switch")
            saveSwitchState(context, "batch_add_switch", tvBatchAddSwitch.isSelected)
            tvBatchAddSwitch.text =
                tvBatchAddSwitch.resources.getString(if (tvBatchAddSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvBatchAddSwitch.setTextColor(Color.parseColor(if (tvBatchAddSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            // Raises the flag for onResume; if this screen is in front, onPause clears it again.
            setBatchAddFlag(true)
            addGameFragment.setBatchAddEnabled(tvBatchAddSwitch.isSelected)
        }

        private fun onRecentAppSwitchClick(
            tvRecentAppSwitch: TextView,
            addGameFragment: AddGameFragment,
            context: Context,
            view: View?
        ) {
            // Same toggle as the batch switch, applied to the fragment through refreshAdapter.
            tvRecentAppSwitch.isSelected = !getSwitchState(context, "recent_app_switch")
            saveSwitchState(context, "recent_app_switch", tvRecentAppSwitch.isSelected)
            tvRecentAppSwitch.text =
                tvRecentAppSwitch.resources.getString(if (tvRecentAppSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvRecentAppSwitch.setTextColor(Color.parseColor(if (tvRecentAppSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            setRecentAppFlag(true)
            addGameFragment.refreshAdapter(tvRecentAppSwitch.isSelected)
        }

        private fun onLetterGuideSwitchClick(
            tvLetterGuideSwitch: TextView,
            addGameFragment: AddGameFragment,
            context: Context,
            view: View?
        ) {
            // Same toggle again; the fragment applies the result through setIndexVisible.
            tvLetterGuideSwitch.isSelected = !getSwitchState(context, "letter_guide_switch")
            Log.d("AddGameActivity", "LETTER showSettingPopView: isSelected = ${tvLetterGuideSwitch.isSelected}")
            saveSwitchState(context, "letter_guide_switch", tvLetterGuideSwitch.isSelected)
            tvLetterGuideSwitch.text =
                tvLetterGuideSwitch.resources.getString(if (tvLetterGuideSwitch.isSelected) R.string.switch_open else R.string.switch_close)
            tvLetterGuideSwitch.setTextColor(Color.parseColor(if (tvLetterGuideSwitch.isSelected) "#2196F3" else "#66FFFFFF"))
            setLetterGuideFlag(true)
            addGameFragment.setIndexVisible(tvLetterGuideSwitch.isSelected)
        }
    }
}
