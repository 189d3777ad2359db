/*
 * Builds three debug dialogs that each take a line of text, turn it into a shell command for
 * ShellExecutor and show the command's output in an OK dialog. Each dialog wraps an inflated
 * EditText in a CommonDialog. Its negative button pastes the clipboard text. Its positive button
 * closes the dialog, hides the keyboard, shows the shared LoadingDialog and starts the command.
 * The result callback goes through ThreadUtil.runOnUiThread before it touches any dialog. The
 * private show and dismiss helpers swallow any exception a dialog throws.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.mibelor.multiaid.R
import com.mibelor.multiaid.feedback.LoadingDialog
import com.mibelor.multiaid.feedback.CommonDialog

object DebugDialogHelper {

    /**
     * Returns the text of the clipboard's first item. It returns an empty string when there is no
     * clip, the clip has no items, or the item's text is null, for example a clip that holds only
     * a URI.
     */
    private fun getClipboardText(context: Context): String {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!cm.hasPrimaryClip() || cm.primaryClip == null || cm.primaryClip!!.itemCount <= 0) {
            return ""
        }
        return cm.primaryClip!!.getItemAt(0).text?.toString() ?: ""
    }

    /**
     * A flags value of 0 hides the keyboard with no extra conditions, using the window token of
     * the given view.
     */
    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Only a dialog that is showing gets dismissed, and runCatching drops any failure, such as one
     * from a dialog whose window is already gone.
     */
    private fun dismissDialog(dialog: Dialog?) {
        runCatching {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Shows the dialog only if it is not already showing, and swallows failures such as a bad
     * window token from a finished Activity.
     */
    private fun showDialog(dialog: Dialog?) {
        runCatching {
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * Shows a command's output in a single-button dialog that a tap outside or Back can close. The
     * negative callback does nothing here.
     */
    private fun showConfirmDialog(context: Context, msg: String) {
        showDialog(
            CommonDialog.Builder().setMessage(msg).setCanceledOnTouchOutside(true).setCancelable(true)
                .setPositiveText("OK")
                .setListener(object : CommonDialog.DialogListener {
                    override fun onNegativeClick(dialog: Dialog) {
                    }

                    override fun onPositiveClick(dialog: Dialog) {
                        dismissDialog(dialog)
                    }
                }).build(context)
        )
    }

    /**
     * Asks for a path and runs "rm -r" on it, appending the field's text unchanged. Because
     * canceledOnTouchOutside is false, a tap outside does not close the dialog and the typed text
     * stays.
     */
    fun showDeleteDialog(context: Context) {
        val editText = ResUtil.inflate(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入删除的目录"
        showDialog(CommonDialog.Builder().setContentView(editText).setCanceledOnTouchOutside(false).setCancelable(true)
            .setNegativeText("粘贴").setPositiveText("删除").setListener(
            object : CommonDialog.DialogListener {
                // Replaces the field's content with the clipboard text and moves the cursor to the
                // end, so the user can keep typing after the pasted part.
                override fun onNegativeClick(dialog: Dialog) {
                    editText.setText(getClipboardText(context))
                    editText.setSelection(editText.text.length)
                }

                override fun onPositiveClick(dialog: Dialog) {
                    // The input dialog closes and the keyboard hides before the loading dialog
                    // appears, so only the loading dialog is on screen while the command runs.
                    dismissDialog(dialog)
                    hideKeyboard(editText)
                    // getInstance returns the loading dialog that all three debug dialogs use. It
                    // is shown first and its message is set afterwards.
                    val loadingDialog = LoadingDialog.getInstance().apply {
                        this.show(context)
                        this.setMessage(R.string.dialog_loading)
                    }
                    // The callback's string becomes the confirm dialog's message. Posting through
                    // runOnUiThread keeps the dialog work on the UI thread, whatever thread
                    // delivers the callback.
                    ShellExecutor.execute("rm -r " + editText.text) {
                        ThreadUtil.runOnUiThread {
                            loadingDialog.dismiss()
                            showConfirmDialog(context, it)
                        }
                    }
                }
            }).build(context)
        )
        // The field gets focus once the dialog is shown, so it is ready for typing straight away.
        editText.requestFocus()
    }

    /**
     * Runs the typed text as a shell command exactly as entered, with no prefix. An empty field
     * passes an empty command string.
     */
    fun showCommandDialog(context: Context) {
        val editText = ResUtil.inflate(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入命令"
        showDialog(CommonDialog.Builder().setContentView(editText).setCanceledOnTouchOutside(false).setCancelable(true)
            .setNegativeText("粘贴").setPositiveText("执行").setListener(
            object : CommonDialog.DialogListener {
                override fun onNegativeClick(dialog: Dialog) {
                    editText.setText(getClipboardText(context))
                    editText.setSelection(editText.text.length)
                }

                override fun onPositiveClick(dialog: Dialog) {
                    dismissDialog(dialog)
                    hideKeyboard(editText)
                    val loadingDialog = LoadingDialog.getInstance().apply {
                        this.show(context)
                        this.setMessage(R.string.dialog_loading)
                    }
                    ShellExecutor.execute(editText.text.toString()) {
                        ThreadUtil.runOnUiThread {
                            loadingDialog.dismiss()
                            showConfirmDialog(context, it)
                        }
                    }
                }
            }).build(context)
        )
        editText.requestFocus()
    }

    /**
     * Recursively zips the typed path into the fixed archive /sdcard/zip_debug/out.zip, so every
     * run writes to that same file.
     */
    fun showCompressDialog(context: Context) {
        val editText = ResUtil.inflate(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入要压缩的目录"
        showDialog(CommonDialog.Builder().setContentView(editText).setCanceledOnTouchOutside(false).setCancelable(true)
            .setNegativeText("粘贴").setPositiveText("压缩").setListener(
            object : CommonDialog.DialogListener {
                override fun onNegativeClick(dialog: Dialog) {
                    editText.setText(getClipboardText(context))
                    editText.setSelection(editText.text.length)
                }

                override fun onPositiveClick(dialog: Dialog) {
                    dismissDialog(dialog)
                    hideKeyboard(editText)
                    val loadingDialog = LoadingDialog.getInstance().apply {
                        this.show(context)
                        this.setMessage(R.string.dialog_loading)
                    }
                    // For example, typing /data/local/tmp/x runs "zip -r /sdcard/zip_debug/out.zip
                    // /data/local/tmp/x".
                    ShellExecutor.execute("zip -r /sdcard/zip_debug/out.zip ${editText.text}") {
                        ThreadUtil.runOnUiThread {
                            loadingDialog.dismiss()
                            showConfirmDialog(context, it)
                        }
                    }
                }
            }).build(context)
        )
        editText.requestFocus()
    }

}
