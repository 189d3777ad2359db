/*
 * Binds one row of the hot section at the top of the add-game list. Its view lookups and init
 * setup match the data-row holder, but headers are chosen purely by index. The first hot row shows
 * the secondary heading with the hot title and swaps the two header fillers, while later rows hide
 * both headers. The divider shows on every row except the last of the list the adapter passes in
 * as whiteList, together with the row's index.
 */
package app.addgame

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import apps.AppPackageUtil
import com.android.app.util.resource.ResourceUtil
import com.mibelor.multiaid.AppInfo2
import com.mibelor.multiaid.DrawableUtil
import com.mibelor.multiaid.GameUtil
import com.mibelor.multiaid.R
import com.mibelor.multiaid.pkg.PackageUtil
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.ViewFinder
import theme.BackgroundUtil

class HotViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    val hotHeaderLayout: View = view.findViewById(R.id.game_item_header_layout)
    val hotHeader2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    val itemLayout: View = view.findViewById(R.id.game_item_ll)
    /**
     * Bound to the secondary header's text view; the letter header stays hidden on hot rows.
     */
    private val hotHeaderText = view.findViewById<TextView>(R.id.game_item_header2) // hot
    private val iconView: ImageView = view.findViewById(R.id.add_game_iv)
    private val nameText: TextView = view.findViewById(R.id.add_game_tv)
    private val addButton: View = view.findViewById(R.id.add_game_btn)
    private val divider: View = view.findViewById(R.id.list_divider)

    /**
     * Filler views resolved by name; each bind starts with only the bottom filler visible and then
     * adjusts for the first row.
     */
    private val topFill =
        ViewFinder.findViewById(
            ResourceUtil.getId(context, "top_fill"),
            view
        )
    private val header2FillBottom =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view)
    private val header2FillTop =
        ViewFinder.findViewById(ResourceUtil.getId(context, "game_item_header2_fill_top"), view)

    /**
     * Fixed per-holder setup: placeholder icon, the add drawable placed to suit the button's
     * widget type, and the list-item selector as background.
     */
    init {
        iconView.setImageResource(R.drawable.default_icon)

        addButton.setBackgroundResource(0)
        if (addButton is ImageButton) {
            DrawableUtil.setButtonImage(R.drawable.button_add, addButton, context)
        } else if (addButton is Button) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(view.resources, R.drawable.button_add, context.theme),
                null,
                null
            )
        }

        BackgroundUtil.setBgDrawable(
            itemLayout, ResUtil.getDrawable(
                context,
                R.drawable.app_list_item_selector
            ), "itemLl"
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(sg: AppInfo2, i: Int, whiteList: List<AppInfo2>) {
        BackgroundUtil.setVisiable(topFill, View.GONE)
        BackgroundUtil.setVisiable(header2FillBottom, View.VISIBLE)
        BackgroundUtil.setVisiable(header2FillTop, View.GONE)
        // Index 0 opens the section: the top filler replaces the bottom one and only the secondary
        // heading is shown.
        if (i == 0) {
            BackgroundUtil.setVisiable(header2FillBottom, View.GONE)
            BackgroundUtil.setVisiable(header2FillTop, View.VISIBLE)
            hotHeaderLayout.visibility = View.GONE
            hotHeader2Layout.visibility = View.VISIBLE
            hotHeaderText.text =
                context.resources.getString(R.string.hot_app)
        } else {
            hotHeader2Layout.visibility = View.GONE
            hotHeaderLayout.visibility = View.GONE
        }
        // With 4 hot entries, indices 0–2 show a divider and index 3 does not.
        if (i < whiteList.size - 1) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
        // A missing icon is resolved once from package info and cached on the entry, so rebinding
        // the same entry reuses it.
        if (sg.appIcon == null) {
            try {
                val packageInfo = PackageUtil.getPackageInfo(sg.packageName)
                    ?: AppPackageUtil.getPackageInfo(context, sg.packageName)
                if (null != packageInfo) {
                    sg.appIcon = GameUtil.getAppIcon(
                        packageInfo.applicationInfo,
                        context.packageManager
                    )
                }
            } catch (e1: Exception) {
                // On failure the exception is only printed and the row shows no icon.
                e1.printStackTrace()
            }
        }
        iconView.setImageDrawable(sg.appIcon)
        nameText.text = sg.appName
        // Taps are handled through itemLayout's listener set by the adapter, not by this button.
        addButton.isClickable = false
    }

}
