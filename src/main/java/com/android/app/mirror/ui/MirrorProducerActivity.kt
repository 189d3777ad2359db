package com.android.app.mirror.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mibelor.multiaid.R

/**
 * The producer screen of independent copies: it shows which app's copy is made (or repaired) for
 * which channel, or that the copy is installed.
 */
class MirrorProducerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pkg = intent.getStringExtra(EXTRA_PKG)
        val text = TextView(this)
        text.text = getString(
            if (intent.getBooleanExtra(EXTRA_INSTALLED, false)) R.string.producer_installed
            else if (intent.getBooleanExtra(EXTRA_REPAIR, false)) R.string.producer_repair
            else R.string.producer_make, pkg, intent.getIntExtra(EXTRA_CHANNEL, 0)
        )
        setContentView(text)
    }

    companion object {
        const val EXTRA_PKG = "pkg"
        const val EXTRA_REPAIR = "repair"
        const val EXTRA_CHANNEL = "channel"
        const val EXTRA_INSTALLED = "installed"

        val navigator get() = this

        fun startActivity(context: Context, pkg: String, repair: Boolean, channel: Int) {
            open(context, Intent(context, MirrorProducerActivity::class.java).putExtra(EXTRA_PKG, pkg)
                .putExtra(EXTRA_REPAIR, repair).putExtra(EXTRA_CHANNEL, channel))
        }

        fun startInstalled(context: Context, pkg: String, channel: Int) {
            open(context, Intent(context, MirrorProducerActivity::class.java).putExtra(EXTRA_PKG, pkg)
                .putExtra(EXTRA_INSTALLED, true).putExtra(EXTRA_CHANNEL, channel))
        }

        private fun open(context: Context, intent: Intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
