/*
 * Feeds a RecyclerView one flat list built from three sections in a fixed order: hot entries, then
 * recent entries, then the full data list. Every position-dependent method maps an adapter
 * position into one of the three lists by subtracting the sizes of the sections before it. So
 * hotList, recentList and dataList should change only together, through updateData, which refills
 * all three and redraws everything. The attached RecyclerView is kept so scrollToLetter can jump
 * to the first data row for a sidebar letter, and getSectionTitle supplies the letter for a given
 * position.
 */
package app.addgame

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.multiaid.AppInfo2
import com.mibelor.multiaid.R
import com.mibelor.multiaid.util.log.LogUtil
import java.util.Locale
import kotlin.math.max

@SuppressLint("NotifyDataSetChanged")
class AddGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned lists filled by updateData; the sizes of hotList and recentList set the offsets used
     * in every position calculation.
     */
    private val dataList: ArrayList<AppInfo2> = ArrayList()
    private val hotList: ArrayList<AppInfo2> = ArrayList()
    private val recentList: ArrayList<AppInfo2> = ArrayList()
    /**
     * Captured in onAttachedToRecyclerView; scrollToLetter does nothing while it is null.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Receives the adapter position, not the index inside the section's own list, together with
     * the bound entry.
     */
    private var itemClickListener: ((position: Int, appInfo: AppInfo2) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameViewHolder) {
            // Data rows come after both other sections: with 2 hot and 3 recent entries, position
            // 7 reads dataList[2]. hasOthers depends only on hotList, so a list with recent
            // entries but no hot ones still gets the all-apps heading.
            val item = dataList[position - getHotCount() - getRecentCount()]
            holder.bind(item, position - getHotCount() - getRecentCount(), dataList,
                hotList.isNotEmpty())
            holder.itemLayout.setOnClickListener {
                itemClickListener?.invoke(position, item)
            }
        } else if (holder is RecentViewHolder) {
            val item = recentList[position - getHotCount()]
            // Recent rows start right after the hot rows, so position 2 with 2 hot entries binds
            // recentList[0] as index 0.
            holder.bind(item, max(0, position - getHotCount()), recentList)
            holder.itemLayout.setOnClickListener { itemClickListener?.invoke(position, item) }
        } else if (holder is HotViewHolder) {
            // Hot rows occupy the first positions, so the adapter position is already the hotList
            // index.
            val item = hotList[position]
            holder.bind(item, position, hotList)
            holder.itemLayout.setOnClickListener { itemClickListener?.invoke(position, item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All three holder types inflate the same row layout; only their binding differs.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.add_game_list_item,
            parent, false)
        return when (viewType) {
            TYPE_HOT -> {
                HotViewHolder(view)
            }
            TYPE_RECENT -> {
                RecentViewHolder(view)
            }
            else -> {
                GameViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // While hideAll is true the list shows zero rows, but the three lists keep their contents.
        return if (hideAll) 0 else dataList.size + getHotCount() + getRecentCount()
    }

    /**
     * With 2 hot and 3 recent entries, positions 0–1 are TYPE_HOT, 2–4 are TYPE_RECENT and 5
     * onward are TYPE_DATA. When recentList is empty, the range check is skipped and everything
     * after the hot rows is data.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < getHotCount() -> {
                TYPE_HOT
            }
            recentList.isEmpty() -> TYPE_DATA
            position < getHotCount() + getRecentCount() -> TYPE_RECENT
            else -> TYPE_DATA
        }
    }

    fun scrollToLetter(slideBarSection: String) {
        val recyclerView = recyclerView ?: return
        // Finds the first data entry whose uppercased first sortLetters character equals the
        // sidebar section; an entry with empty sortLetters compares as an empty string and never
        // matches a non-empty section.
        val index = dataList.indices.indexOfFirst { i ->
            val name = dataList[i].sortLetters
            val initial = if (!TextUtils.isEmpty(name))
                name.substring(0, 1).uppercase(Locale.getDefault())
            else "" // Handle empty names
            LogUtil.debug(
                "AddGameAdapter",
                "i:_" + i + " inital:_" + initial
                        + " slideBarSection:_" + slideBarSection + " data_size:_" + dataList.size
            )
            initial == slideBarSection
        }.let {
            // Shifts the data index into adapter positions: a match at dataList[5] with 2 hot and
            // 3 recent rows scrolls to position 10, while -1 means no match.
            val targetIndex = it + getHotCount() + getRecentCount()
            if (it == -1) -1 else if (targetIndex < itemCount) targetIndex
            else it
        }

        if (index == -1) return

        // Handle all LayoutManager types
        val layoutManager = recyclerView.layoutManager
        // scrollToPositionWithOffset with offset 0 puts the row at the top edge, whereas
        // scrollToPosition only scrolls until the row is visible.
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(index, 0)
        } else {
            recyclerView.scrollToPosition(index)
        }
    }

    fun getHotCount(): Int {
        return hotList.size
    }

    fun getRecentCount(): Int {
        return recentList.size
    }

    /**
     * Every hot or recent position returns the same fixed hot title; data positions return the
     * uppercased first character of sortLetters, or an empty string when that is null or empty.
     */
    fun getSectionTitle(i: Int): String {
        if (i < getHotCount() + getRecentCount()) return "热"
        if (dataList.isEmpty()) return ""
        val name = dataList[i - getHotCount() - getRecentCount()].sortLetters
        return if (name.isNullOrEmpty()) "" else name.substring(0, 1).uppercase(Locale.getDefault())
    }

    fun setOnItemClickListener(listener: ((position: Int, appInfo: AppInfo2) -> Unit)?) {
        this.itemClickListener = listener
    }

    /**
     * Null arguments count as empty lists. Entries are copied into the adapter's own lists, so
     * later changes to the caller's lists have no effect until the next call.
     */
    fun updateData(
        data: List<AppInfo2>?,
        hot: List<AppInfo2>?,
        recent: List<AppInfo2>?
    ) {
        this.dataList.clear()
        this.dataList.addAll(data ?: emptyList())
        this.hotList.clear()
        this.hotList.addAll(hot ?: emptyList())
        this.recentList.clear()
        this.recentList.addAll(recent ?: emptyList())
        notifyDataSetChanged()
    }

    /**
     * Read by getItemCount; setting it does not redraw the list by itself.
     */
    var hideAll = false

    companion object {
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val TYPE_HOT = 0
        private const val TYPE_DATA = 1
        private const val TYPE_RECENT = 2
    }
}
