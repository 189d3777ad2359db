/*
 * Holds feedback helpers. It parses a tag resource into an id-to-label map, saves and loads the
 * feedback record list as JSON under the "app_info"/"feedback_record_list" preference, shows a
 * full-screen image popup, and builds gradient backgrounds. The list that getFeedbackList reads
 * back is whatever saveFeedbackList last wrote with Gson. Parsing and storage failures are logged
 * and lead to empty or unchanged results instead of an exception.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import com.mibelor.multiaid.R
import com.mibelor.multiaid.common.SpM
import com.mibelor.multiaid.feedback.DensityUtil
import com.mibelor.multiaid.util.log.LogUtil
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import abtest.AbTestUtil
import image.ImageLoader

object FeedbackUtil {

    /**
     * Each array item has the form "label||id", so "Crash||3" maps 3 to "Crash". Items with fewer
     * than two parts are skipped, and a later duplicate id overwrites an earlier one. A
     * non-numeric id throws inside the loop, which stops parsing, and the tags collected so far
     * are returned.
     */
    fun getFeedbackTagMap(context: Context): HashMap<Int, String> {
        val feedbackTagList = hashMapOf<Int, String>()
        try {
            context.resources.getStringArray(R.array.feedback_tag_list_2).forEach {
                // The pipes are escaped because the separator is a regex. Trailing empty parts are
                // dropped, so "Crash||3||" still gives exactly two parts.
                val newTags = it.split("\\|\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (newTags.size >= 2) {
                    feedbackTagList[newTags[1].toInt()] = newTags[0]
                }
            }
        } catch (e: Exception) {
            Log.e("CustomerUtil", "parse feedbackTagList error", e)
        }
        return feedbackTagList
    }

    /**
     * Returns an empty list when nothing is stored or the JSON fails to parse. The anonymous
     * TypeToken keeps the generic element type, so Gson builds FeedbackRequestInfo objects.
     */
    fun getFeedbackList(context: Context?): List<FeedbackRequestInfo> {
        val pref = SpM.getString(context, "app_info", "feedback_record_list", "")
        LogUtil.d("CustomerUtil", "getFeedBackList: $pref")
        var list: List<FeedbackRequestInfo> = ArrayList()
        if (!TextUtils.isEmpty(pref)) {
            try {
                list = Gson().fromJson(pref,
                        object : TypeToken<List<FeedbackRequestInfo>>() {

                        }.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * 保存反馈信息到记录
     */
    fun saveFeedbackList(context: Context, list: List<FeedbackRequestInfo>?) {
        // Replaces the stored list as a whole. Nothing is merged with what was saved before.
        try {
            val pref = Gson().toJson(list)
            LogUtil.d("CustomerUtil", "saveFeedbackList: $pref")
            if (!TextUtils.isEmpty(pref)) {
                SpM.putString(context, "app_info", "feedback_record_list", pref)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the image at imageUrl in a full-screen PopupWindow over a dark translucent backdrop,
     * and a tap anywhere closes it. The context must be an Activity, because it is cast to one to
     * find the content view the popup is anchored to.
     */
    fun showImagePopup(context: Context, imageUrl: String) {
        Log.d("CustomerUtil", "showImagePopup: $imageUrl")
        val rootView = FrameLayout(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.parseColor("#CC000000"))
        }
        val imageView = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The 24dp padding on every side keeps the image off the screen edges. dp2px converts
            // it to pixels for this display's density.
            val padding = DensityUtil.dp2px(context, 24f)
            setPadding(padding, padding, padding, padding)
        }
        rootView.addView(imageView)

        // 加载图片
        ImageLoader.with(context)
            .load(imageUrl)
            .crossFade()
            .into(imageView)

        // 创建PopupWindow
        val popupWindow = PopupWindow(rootView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true).apply {
            // A focusable popup receives key input, so Back can close it, and outside touches also
            // dismiss it.
            isOutsideTouchable = true
            isFocusable = true
        }

        // 点击任意位置关闭
        rootView.setOnClickListener {
            popupWindow.dismiss()
        }

        // 触发弹窗展示
        val activity = context as Activity
        // Gravity.CENTER with zero offsets centres the popup over the Activity's content view.
        popupWindow.showAtLocation(activity.findViewById<android.view.View>(android.R.id.content), Gravity.CENTER, 0, 0)
    }

    /**
     * 创建渐变色背景
     *
     * @param startColor 渐变开始颜色
     * @param endColor 渐变结束颜色
     * @param radius 圆角半径（dp）
     * @param cornerType 需要切圆角的位置 1：上面，2：下面，3：左边，4：右边，其他：全部
     * @param orientation 渐变的方向 默认GradientDrawable.Orientation.LEFT_RIGHT：自左向右
     * @return GradientDrawable
     */
    fun createGradient(
        startColor: String, endColor: String, radius: Float = 0f, cornerType: Int = 0,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
    ): GradientDrawable {
        //画笔样式
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        //设置圆角样式
        if (radius > 0) {
            // A radius of 0 or less leaves square corners. The dp radius is converted with the
            // context from AbTestUtil.getContext.
            val rad = DensityUtil.dp2px(AbTestUtil.getContext(), radius).toFloat()
            // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. So case 3 rounds the first and last pairs, which are the two left
            // corners.
            when (cornerType) {
                1 -> //上面
                    gradientDrawable.cornerRadii =
                        floatArrayOf(rad, rad, rad, rad, 0f, 0f, 0f, 0f)

                2 -> //下面
                    gradientDrawable.cornerRadii =
                        floatArrayOf(0f, 0f, 0f, 0f, rad, rad, rad, rad)

                3 -> //左边
                    gradientDrawable.cornerRadii =
                        floatArrayOf(rad, rad, 0f, 0f, 0f, 0f, rad, rad)

                4 -> //右边
                    gradientDrawable.cornerRadii =
                        floatArrayOf(0f, 0f, rad, rad, rad, rad, 0f, 0f)

                else ->  //所有角
                    gradientDrawable.cornerRadius = rad
            }
        }
        //起始渐变色
        val startColorInt = Color.parseColor(startColor)
        //结束渐变色
        val endColorInt = Color.parseColor(endColor)
        //开始与结束颜色相同的话
        if (startColorInt == endColorInt) {
            // Equal colours give a solid fill and return early, so the orientation argument has no
            // effect. Color.parseColor above throws IllegalArgumentException for a malformed
            // colour string.
            gradientDrawable.setColor(startColorInt)
            return gradientDrawable
        }
        //对色带进行着色
        gradientDrawable.colors = intArrayOf(startColorInt, endColorInt)
        //渐变的类型
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        //渐变的方向
        gradientDrawable.orientation = orientation
        // For "#FF0000" and "#0000FF" with the default orientation, the fill runs from red on the
        // left to blue on the right.
        return gradientDrawable
    }
}
