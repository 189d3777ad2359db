package com.mibelor.multiaid.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.galtenor.kxqp.util.FeedbackUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.mibelor.multiaid.R
import com.mibelor.multiaid.banner.ChannelViewHolder
import com.mibelor.multiaid.feedback.BaseFragmentActivity
import com.mibelor.multiaid.feedback.FeedbackNetUtil
import com.mibelor.multiaid.feedback.banner.BaseRecyclerAdapter

/**
 * 反馈记录: the problem reports sent from this device, as kept after sending and, on each resume,
 * as the server returns them with their replies (then kept in their place). A row opens its detail.
 */
class FeedbackRecordActivity : BaseFragmentActivity() {

    private lateinit var mAdapter: RecordAdapter
    private lateinit var tvEmpty: TextView

    override fun getActivityName(): String = "反馈记录"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BiReport.builder().putKey("da_activity", getActivityName()).putKey("da_ui_event_name", "onCreate")
            .putKey("from", intent.getStringExtra("from") ?: "").apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvEmpty = findViewById(R.id.tv_empty)
        mAdapter = RecordAdapter(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_record)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        showRecords(FeedbackUtil.getFeedbackList(this))
    }

    override fun onResume() {
        super.onResume()
        ThreadUtil.execute {
            val records = FeedbackNetUtil.getInstance().getFeedbackRecords(this) ?: return@execute
            FeedbackUtil.saveFeedbackList(this, records)
            ThreadUtil.runOnUiThread { showRecords(records) }
        }
    }

    private fun showRecords(records: List<FeedbackRequestInfo>) {
        mAdapter.mDatas = records
        mAdapter.notifyDataSetChanged()
        tvEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    class RecordAdapter(private val activity: FeedbackRecordActivity) :
        BaseRecyclerAdapter<FeedbackRequestInfo>(activity, R.layout.item_feedback_record, ArrayList()) {
        private val tagMap = FeedbackUtil.getFeedbackTagMap(activity)

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            val info = mDatas[position]
            val status = if (info.replyStatus == 1) "【已回复】" else "【处理中】"
            (holder.getView(R.id.tv_record_type) as TextView).text = status + (tagMap[info.type] ?: "")
            (holder.getView(R.id.tv_record_time) as TextView).text = info.uploadTime
            (holder.getView(R.id.tv_record_content) as TextView).text = info.content
            holder.itemView.setOnClickListener {
                val intent = Intent(activity, FeedbackRecordDetailActivity::class.java)
                intent.putExtra("key_feedback_info", Gson().toJson(info))
                activity.startActivity(intent)
            }
        }
    }
}
