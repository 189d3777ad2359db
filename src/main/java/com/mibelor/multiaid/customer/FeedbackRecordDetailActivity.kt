/*
 * Shows the details of one feedback record, which arrives as JSON in the intent extra
 * "key_feedback_info". onCreate sends a BI event and inflates the layout. It then calls initViews,
 * which binds the lateinit view fields, and then initData, which parses the record, fills the
 * header, time, content and thumbnails, and picks either the replied or the processing timeline
 * state. initData and its helpers read the lateinit fields, so initViews must run first. The grey
 * connector lines of the timeline are drawn as bitmaps after layout, once each line's height is
 * known.
 */
package com.mibelor.multiaid.customer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group

import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.R
import com.mibelor.multiaid.feedback.BaseFragmentActivity
import com.mibelor.multiaid.feedback.DensityUtil
import com.mibelor.multiaid.pay.PU
import com.mibelor.multiaid.util.log.LogUtil
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.galtenor.kxqp.util.FeedbackUtil
import com.google.gson.Gson
import image.ImageLoader

class FeedbackRecordDetailActivity : BaseFragmentActivity() {

    val TAG = "FeedbackRecordDetail"
    /**
     * Set to the activity itself in onCreate; image loading, dp conversion and the image popup use
     * it as their context.
     */
    lateinit var mContext: Context
    lateinit var clSectionComplaint: ViewGroup
    lateinit var tvFeedbackType: TextView
    lateinit var tvFeedbackStatus: TextView
    lateinit var tvFeedbackTime: TextView
    lateinit var tvFeedbackContent: TextView
    lateinit var llImages: LinearLayout

    lateinit var dotCurrentStatus: View
    lateinit var tvReplyStatusLabel: TextView
    lateinit var tvReplySubText: TextView
    lateinit var tvReplyContent: TextView

    lateinit var tvReceivedLabel: TextView
    lateinit var tvProcessingLabel: TextView
    lateinit var viewTimelineMiddle: ImageView
    lateinit var llProcessingNode: Group
    lateinit var viewTimelineBottom: ImageView
    lateinit var llReceivedNode: Group

    companion object {}

    override fun getActivityName(): String = "反馈记录详情"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before initViews and initData, because loadImages and initData read it and
        // would throw on an uninitialized lateinit.
        mContext = this
        BiReport.builder().putKey("da_activity", getActivityName())
            .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record_detail)

        initViews()
        initData()
    }

    fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        clSectionComplaint = findViewById(R.id.cl_section_complaint)
        tvFeedbackType = findViewById(R.id.tv_feedback_type)
        tvFeedbackStatus = findViewById(R.id.tv_feedback_status)
        tvFeedbackTime = findViewById(R.id.tv_feedback_time)
        tvFeedbackContent = findViewById(R.id.tv_feedback_content)
        llImages = findViewById(R.id.ll_images)

        dotCurrentStatus = findViewById(R.id.dot_current_status)
        tvReplyStatusLabel = findViewById(R.id.tv_reply_status_label)
        tvReplySubText = findViewById(R.id.tv_reply_sub_text)
        tvReplyContent = findViewById(R.id.tv_reply_content)
        // The movement method makes link spans in the reply tappable, and the auto-link mask turns
        // URLs and email addresses into links when text is set.
        tvReplyContent.movementMethod = LinkMovementMethod.getInstance()
        tvReplyContent.setAutoLinkMask(Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)

        tvReceivedLabel = findViewById(R.id.tv_received_label)
        tvProcessingLabel = findViewById(R.id.tv_processing_label)
        viewTimelineMiddle = findViewById(R.id.view_timeline_middle)
        llProcessingNode = findViewById(R.id.ll_processing_node)
        viewTimelineBottom = findViewById(R.id.view_timeline_bottom)
        llReceivedNode = findViewById(R.id.ll_received_node)
    }

    @SuppressLint("SetTextI18n")
    fun initData() {
        val feedbackInfoJson = intent.getStringExtra("key_feedback_info")
        // With no record there is nothing to show, so the screen closes. The return also keeps
        // null from reaching Gson.
        if (feedbackInfoJson == null) {
            finish()
            return
        }

        val feedbackInfo = Gson().fromJson(feedbackInfoJson, FeedbackRequestInfo::class.java)
        LogUtil.log(TAG, "initData: $feedbackInfo")
        val tagMap = FeedbackUtil.getFeedbackTagMap(mContext)
        // A type missing from the tag map gives an empty tag, so the header shows only the
        // bracketed prefix.
        val tag = tagMap[feedbackInfo.type] ?: ""
        // Only replyStatus 1 counts as replied; every other value takes the processing branch,
        // both here and at the state choice below.
        val prefix = if (feedbackInfo.replyStatus == 1) "【已回复】" else "【处理中】"
        val fullText = "$prefix$tag"
        val spannable = SpannableString(fullText)

        // Example: replyStatus 0 and tag "T" give "【处理中】T". The span covers indexes 0 to 5, the
        // five prefix characters, in blue. "T" keeps the default colour set below.
        val colorHex = if (feedbackInfo.replyStatus == 1) "#333333" else "#3C84D7"
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor(colorHex)),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvFeedbackType.text = spannable
        // This default colour applies only to the part outside the span, which is the tag.
        tvFeedbackType.setTextColor(Color.parseColor("#333333"))
        // The status is already shown by the header prefix, so the separate status view is hidden.
        tvFeedbackStatus.visibility = View.GONE

        if (!TextUtils.isEmpty(feedbackInfo.uploadTime)) {
            tvFeedbackTime.text = feedbackInfo.uploadTime
        } else {
            // With no upload time, the current time formatted by PU.formatTime is shown instead.
            tvFeedbackTime.text = PU.formatTime(System.currentTimeMillis())
        }

        if (!TextUtils.isEmpty(feedbackInfo.content)) {
            tvFeedbackContent.text = feedbackInfo.content
        } else {
            tvFeedbackContent.visibility = View.GONE
        }

        // Example: "a|b" gives ["a","b"], and null gives an empty list. An empty string gives
        // [""], and loadImages skips that entry.
        val picNames = feedbackInfo.picNames?.split("|") ?: emptyList()
        loadImages(picNames)

        if (feedbackInfo.replyStatus == 1) {
            showRepliedState(feedbackInfo)
        } else {
            showProcessingState()
        }

        // post runs after layout, so the height has been measured. A height of 0, such as the
        // middle line being GONE in the processing state, skips the bitmap.
        viewTimelineMiddle.post {
            val h = viewTimelineMiddle.height
            if (h > 0) {
                viewTimelineMiddle.setImageBitmap(createTimelineBitmap(h))
            }
        }
        viewTimelineBottom.post {
            val h = viewTimelineBottom.height
            if (h > 0) {
                viewTimelineBottom.setImageBitmap(createTimelineBitmap(h))
            }
        }
    }

    /**
     * Builds a bitmap 2 px wide and height px tall. It draws a 2 px stroke centred at x = 1, so
     * the line fills the full width from top to bottom.
     */
    fun createTimelineBitmap(height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(2, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#E6E6E6")
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }
        canvas.drawLine(1f, 0f, 1f, height.toFloat(), paint)
        return bitmap
    }

    @SuppressLint("InflateParams")
    fun loadImages(picNames: List<String>) {
        // Cleared first, so calling this again does not add the thumbnails a second time.
        llImages.removeAllViews()
        if (picNames.isEmpty()) return

        // Empty entries are skipped but still count toward the four-image limit
        for ((index, imageUrl) in picNames.withIndex()) {
            if (TextUtils.isEmpty(imageUrl)) continue
            // This returns instead of skipping, so entries from index 4 on are dropped. Example:
            // "|a|b|c|d" shows a, b and c at indexes 1 to 3, and d at index 4 ends the loop.
            if (index >= 4) return

            val imageView = ImageView(mContext).apply {
                // Each thumbnail is a 70 dp square with an 8 dp gap after it, cropped to fill the
                // square.
                layoutParams = LinearLayout.LayoutParams(
                    DensityUtil.dp2px(mContext, 70f),
                    DensityUtil.dp2px(mContext, 70f)
                ).apply {
                    marginEnd = DensityUtil.dp2px(mContext, 8f)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                ImageLoader.with(mContext).load(imageUrl).placeholder(R.drawable.default_icon).into(this)
                // Tapping a thumbnail opens the popup with the same URL the thumbnail was loaded
                // from.
                setOnClickListener { FeedbackUtil.showImagePopup(mContext, imageUrl) }
            }
            llImages.addView(imageView)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showProcessingState() {
        dotCurrentStatus.setBackgroundResource(R.drawable.dot_feedback_blue)
        clSectionComplaint.background = FeedbackUtil.createGradient("#ECF5FF", "#ECF5FF")
        tvReplyStatusLabel.text = "处理中"
        tvReplySubText.visibility = View.GONE
        // No reply exists yet, so a fixed resource string stands in for the reply text.
        tvReplyContent.text = getString(R.string.your_problem_is_dealt)
        tvReplyContent.visibility = View.VISIBLE
        // Only the received node shows, and the middle line is hidden. Its post callback then sees
        // height 0 and draws nothing.
        llProcessingNode.visibility = View.GONE
        llReceivedNode.visibility = View.VISIBLE
        viewTimelineMiddle.visibility = View.GONE
        // Because the middle part of the timeline is GONE, the bottom line's top is attached
        // directly to the bottom of the current-status dot. This keeps the line joined to the dot.
        val cl = findViewById<ConstraintLayout>(R.id.cl_section_progress)
        val cs = ConstraintSet()
        cs.clone(cl)
        cs.connect(R.id.view_timeline_bottom, ConstraintSet.TOP, R.id.dot_current_status, ConstraintSet.BOTTOM)
        cs.applyTo(cl)
    }

    @SuppressLint("SetTextI18n")
    fun showRepliedState(info: FeedbackRequestInfo) {
        dotCurrentStatus.setBackgroundResource(R.drawable.dot_feedback_blue)
        clSectionComplaint.background = FeedbackUtil.createGradient("#ECF5FF", "#ECF5FF")
        tvReplyStatusLabel.text = "已回复"
        // The reply text and the earlier step labels are greyed, while the current status label
        // keeps its own colour.
        tvReplyContent.setTextColor(Color.parseColor("#999999"))
        tvReceivedLabel.setTextColor(Color.parseColor("#999999"))
        tvProcessingLabel.setTextColor(Color.parseColor("#999999"))
        viewTimelineMiddle.visibility = View.VISIBLE

        // The reply time appears under the label only when one exists; otherwise the view is
        // removed from layout.
        if (!TextUtils.isEmpty(info.replyTime)) {
            tvReplySubText.visibility = View.VISIBLE
            tvReplySubText.text = info.replyTime
        } else {
            tvReplySubText.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(info.replyContent)) {
            tvReplyContent.visibility = View.VISIBLE
            tvReplyContent.text = info.replyContent
            // Adds clickable URL and email spans to the reply text. Taps are handled by the
            // movement method set in initViews.
            Linkify.addLinks(tvReplyContent, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        } else {
            tvReplyContent.visibility = View.GONE
        }

        // In the replied state the received and processing nodes are both shown, joined by the
        // middle line made visible above.
        llProcessingNode.visibility = View.VISIBLE
        llReceivedNode.visibility = View.VISIBLE
    }
}
