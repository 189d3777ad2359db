/*
 * Binds one row of the alphabetical data section of the add-game list and draws its section
 * headers. The adapter passes the row's index inside the data list along with the whole list. That
 * lets bind compare neighbouring entries' sortLetters to decide whether the row opens a letter
 * group (showing the letter header) or closes one (hiding the divider). The very first row also
 * shows a second heading with the section title and entry count. Views are looked up once in the
 * constructor and init sets the fixed images; bind resets every per-row visibility because holders
 * are recycled across positions.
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

class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context: Context = view.context
    val headerLayout: View = view.findViewById(R.id.game_item_header_layout)
    val header2Layout: View = view.findViewById(R.id.game_item_header2_layout)
    val itemLayout: View = view.findViewById(R.id.game_item_ll)
    private val headerText = view.findViewById<TextView>(R.id.game_item_header) // A B ...
    private val header2Text = view.findViewById<TextView>(R.id.game_item_header2)
    private val iconView: ImageView = view.findViewById(R.id.add_game_iv)
    private val nameText: TextView = view.findViewById(R.id.add_game_tv)
    private val addButton: View = view.findViewById(R.id.add_game_btn)
    private val divider: View = view.findViewById(R.id.list_divider)

    /**
     * Filler views found by resource name rather than by generated id; bind shows or hides them
     * depending on the row.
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
    init {
        // Placeholder image shown until bind supplies the app's own icon.
        iconView.setImageResource(R.drawable.default_icon)

        addButton.setBackgroundResource(0)
        // The layout may declare the add button as an ImageButton or a Button, so the same
        // drawable is applied as the image or as a top compound drawable; any other view type gets
        // no image here.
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
    /**
     * Index 0 always starts a group; otherwise a row starts one when its uppercased first letter
     * differs from the previous entry's. Both sortLetters values must be non-empty because [0] is
     * read.
     */
    private fun isSectionStart(
        data: AppInfo2,
        data2: List<AppInfo2>,
        i: Int
    ): Boolean {
        return if (i == 0) true
        else Character.toUpperCase(
            data.sortLetters[0]
        ) != Character.toUpperCase(
            data2[i - 1].sortLetters
                [0]
        )
    }

    /**
     * True when the next entry has a different uppercased first letter, so this row is the last of
     * its group. The final entry of the list returns false and therefore keeps its divider.
     */
    private fun isSectionEnd(
        data: AppInfo2,
        data2: List<AppInfo2>,
        i: Int
    ): Boolean {
        return if (i == data2.size - 1) false
        else Character.toUpperCase(
            data.sortLetters[0]
        ) != Character.toUpperCase(
            data2[i + 1].sortLetters
                [0]
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        data: AppInfo2,
        i: Int,
        data2: List<AppInfo2>,
        hasOthers: Boolean
    ) {
        // Reset the fillers first, since a recycled holder may last have been bound as the first
        // row.
        BackgroundUtil.setVisiable(topFill, View.GONE)
        BackgroundUtil.setVisiable(header2FillBottom, View.VISIBLE)
        BackgroundUtil.setVisiable(header2FillTop, View.GONE)
        // Row 0 shows both headers, later group starts show only the letter header, and every
        // other row hides both.
        if (isSectionStart(data, data2, i)) {
            if (i == 0) {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE
                headerText.text = data.sortLetters.substring(0, 1)
                // With no hot entries the heading uses the all-apps title; otherwise it uses the
                // other-apps title and shows the top filler. Example: 40 data entries plus some
                // hot ones give the other-apps title followed by (40).
                if (!hasOthers) {
                    val string = context.resources.getString(R.string.all_app)
                    header2Text.text = string + "(" + data2.size + ")"
                } else {
                    BackgroundUtil.setVisiable(topFill, View.VISIBLE)
                    val string = context.resources.getString(R.string.other_app)
                    header2Text.text = string + "(" + data2.size + ")"
                }

            } else {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE
                headerText.text = data.sortLetters.substring(0, 1)
            }
        } else {
            header2Layout.visibility = View.GONE
            headerLayout.visibility = View.GONE
        }
        if (isSectionEnd(data, data2, i)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
        // The icon is loaded lazily and stored on the AppInfo2, so later binds of the same entry
        // skip the package lookup; PackageUtil is tried first and AppPackageUtil second.
        if (data.appIcon == null) {
            try {
                val packageInfo = PackageUtil.getPackageInfo(data.packageName)
                    ?: AppPackageUtil.getPackageInfo(context, data.packageName)
                if (null != packageInfo) {
                    data.appIcon = GameUtil.getAppIcon(
                        packageInfo.applicationInfo,
                        context.packageManager
                    )
                }
            } catch (e: Exception) {
                // A failed lookup is only printed; the icon stays null and setImageDrawable(null)
                // clears whatever the recycled view showed before.
                e.printStackTrace()
            }
        }
        iconView.setImageDrawable(data.appIcon)
        nameText.text = data.appName
        // The button itself takes no clicks; the adapter attaches the click handler to itemLayout.
        addButton.isClickable = false

    }

}
