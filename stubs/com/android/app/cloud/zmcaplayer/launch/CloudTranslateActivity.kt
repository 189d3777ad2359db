package com.android.app.cloud.zmcaplayer.launch

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import translate.CloudTranslateDialog

/**
 * Stand-in for the cloud player's address screen: one field for a "host:port" of the user's
 * choice (empty keeps the engine's address), a start and a cancel button; the player's other
 * options stay off.
 */
class CloudTranslateActivity {
    companion object {
        fun show(context: Context, token: String?, hasSession: Boolean, listener: CloudTranslateDialog.CloudTranslateListener) {
            val input = EditText(context)
            input.hint = "ip:port"
            AlertDialog.Builder(context)
                .setTitle(if (hasSession) "云手机 (已有会话)" else "云手机")
                .setView(input)
                .setPositiveButton("启动") { _, _ ->
                    listener.onStart(input.text.toString(), false, false, false, null, false, false, false, false)
                }
                .setNegativeButton("取消") { _, _ -> listener.onClose() }
                .show()
        }
    }
}
