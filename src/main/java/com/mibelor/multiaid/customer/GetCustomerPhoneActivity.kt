/*
 * Shows three payment-channel rows (bank card, WeChat, Alipay) and opens a guide page for
 * whichever row is tapped. ChannelAdapter builds each row from a ChannelItem. A tap opens
 * CommentWebActivity with the guide URL for that row's position, then calls back into the
 * activity, which sets pendingRefresh. On the next onResume the flag is cleared and a confirmation
 * dialog is posted; its right button starts FeedbackLauncher. The order of createChannelList must
 * match the position-to-tab mapping in onItemClick.
 */
package com.mibelor.multiaid.customer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.mibelor.multiaid.R
import com.mibelor.multiaid.feedback.BaseFragmentActivity
import com.mibelor.multiaid.feedback.CommentWebActivity
import com.mibelor.multiaid.component.DialogFactory
import com.mibelor.multiaid.feedback.FeedbackLauncher
import com.mibelor.multiaid.feedback.banner.BaseRecyclerAdapter
import com.mibelor.multiaid.banner.ChannelViewHolder
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.FeedbackUtil
import com.galtenor.kxqp.util.ThreadUtil

class GetCustomerPhoneActivity : BaseFragmentActivity() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mContext: Context

    // 点击渠道后置位，回到本页时弹出确认框
    private var pendingRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Logs the onCreate event to BiReport, using getActivityName as the activity key, before
        // the layout is inflated.
        BiReport.getInstance().putKey("da_activity", getActivityName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_get_customer_phone)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            // The flag is cleared before the dialog is posted, so a later resume with no new tap
            // shows no dialog.
            pendingRefresh = false
            ThreadUtil.post { showProblemDialog(mContext) }
        }
    }

    override fun getActivityName(): String = "获取客服电话"

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        mRecyclerView = findViewById(R.id.recycler_channel)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The callback only sets the flag. The dialog appears at the next onResume, which happens
        // when the user comes back from CommentWebActivity.
        mRecyclerView.adapter = ChannelAdapter(mContext, createChannelList()) {
            pendingRefresh = true
        }
    }

    /**
     * List order is significant: index 0, 1 and 2 are mapped to tab=bank, tab=wechat and
     * tab=alipay in onItemClick, so reordering here alone would send rows to the wrong tab. Each
     * gradient receives the same colour twice.
     */
    private fun createChannelList(): List<ChannelItem> = listOf(
        ChannelItem(
            R.drawable.ic_channel_bankcard,
            Color.parseColor("#F98434"),
            R.drawable.bg_channel_bank,
            FeedbackUtil.createGradient("#FFF0E5", "#FFF0E5", 6f),
            getString(R.string.customer_bank_card)
        ),
        ChannelItem(
            R.drawable.ic_channel_wechat,
            Color.parseColor("#09BB06"),
            R.drawable.bg_channel_wechat,
            FeedbackUtil.createGradient("#D6FFD1", "#D6FFD1", 6f),
            getString(R.string.customer_wechat)
        ),
        ChannelItem(
            R.drawable.ic_channel_alipay,
            Color.parseColor("#41C3F9"),
            R.drawable.bg_channel_alipay,
            FeedbackUtil.createGradient("#D5F3FF", "#D5F3FF", 6f),
            getString(R.string.customer_alipay)
        )
    )

    /**
     * 用户从渠道指引页返回后弹出的确认框
     */
    private fun showProblemDialog(context: Context) {
        // The close icon and left button only dismiss the dialog, while the right button opens
        // feedback first and then dismisses.
        val dialog = DialogFactory.createDialog(context, R.layout.dialog_check_problem_is_ok)
        dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener { DialogUtil.dismiss(dialog) }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { DialogUtil.dismiss(dialog) }
        dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener {
            FeedbackLauncher.start(context)
            DialogUtil.dismiss(dialog)
        }
        DialogUtil.show(dialog)
    }

    /**
     * Row data bound by ChannelAdapter. btnDrawable is a single Drawable object per item, and it
     * is assigned again on every bind of that item.
     */
    class ChannelItem(
        val iconRes: Int,
        val channelColor: Int,
        val channelDrawable: Int,
        val btnDrawable: Drawable,
        val channelName: String
    )

    /**
     * 点击查看详情后的回调由外部传入
     */
    class ChannelAdapter(
        context: Context,
        data: List<ChannelItem>,
        private val onItemClicked: () -> Unit
    ) : BaseRecyclerAdapter<ChannelItem>(context, R.layout.item_customer_channel, data) {

        /**
         * The listener is attached once per holder, and the position is read only at click time,
         * so a recycled holder still routes to the row it currently shows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            holder.itemView.setOnClickListener { onItemClick(this, holder, it) }
            return holder
        }

        /**
         * Every bind sets all five view properties, because a recycled holder would otherwise keep
         * values from its previous row.
         */
        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            val item = mDatas[position]
            val ivChannelIcon = holder.getView(R.id.iv_channel_icon) as ImageView
            val tvChannelTitle = holder.getView(R.id.tv_channel_title) as TextView
            val btnViewDetail = holder.getView(R.id.btn_view_detail) as TextView
            holder.itemView.setBackgroundResource(item.channelDrawable)
            ivChannelIcon.setImageResource(item.iconRes)
            tvChannelTitle.text = item.channelName
            btnViewDetail.setTextColor(item.channelColor)
            btnViewDetail.background = item.btnDrawable
        }

        companion object {
            private fun onItemClick(adapter: ChannelAdapter, viewHolder: ChannelViewHolder, v: View) {
                // A holder can have no adapter position while the list is changing; such clicks
                // are ignored.
                val position = adapter.getAdapterPosition(viewHolder)
                if (position == RecyclerView.NO_POSITION) return

                val intent = Intent(adapter.mContext, CommentWebActivity::class.java)
                // For example, position 1 yields DEDUCTION_GUIDE_URL followed by "?tab=wechat";
                // any position above 2 gets the bare URL.
                val url = when (position) {
                    0 -> "${CommonData.DEDUCTION_GUIDE_URL}?tab=bank"
                    1 -> "${CommonData.DEDUCTION_GUIDE_URL}?tab=wechat"
                    2 -> "${CommonData.DEDUCTION_GUIDE_URL}?tab=alipay"
                    else -> CommonData.DEDUCTION_GUIDE_URL
                }
                intent.putExtra("click_url", url)
                intent.putExtra("from", "deduction_guide")
                adapter.mContext.startActivity(intent)
                // The callback runs after startActivity, so pendingRefresh is already true when
                // this activity resumes.
                adapter.onItemClicked()
            }
        }
    }
}
