/*
 * Shows the cycle-pay cancellation rules that PU.cancelCyclePay requests. onSuccess parses the
 * reply and turns each "#" in data.cancel_desc into a line break. It then bolds the first
 * occurrence of each string listed in data.replace and shows the text in a one-button dialog; the
 * button dismisses the dialog. A missing "data" object or any exception while parsing or building
 * ends in onFailed, which logs the info and shows a server-error toast.
 */
package com.mibelor.multiaid.pay;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.CommonDialog;
import com.mibelor.multiaid.feedback.HttpClient;
import com.mibelor.multiaid.feedback.ToastUtil;
import com.galtenor.kxqp.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

    public class CyclePayRulesCallback implements HttpClient.HttpCallback {
        public final Context context;

        public CyclePayRulesCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String response) {
            PU.c("showCyclePayCancelRules onSuccess: response=" + response);
            try {
                // A null or non-JSON reply throws here and reaches onFailed through the catch
                // below.
                JSONObject object = new JSONObject(response);
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String ruleText = data.optString("cancel_desc");
                    Log.d("PayUtil", "onSuccess: rule=" + ruleText);
                    // The line breaks are inserted before the spans are placed, so the offsets
                    // found below match the text the dialog shows. For example, "step one#step
                    // two" becomes two lines.
                    ruleText = ruleText.replaceAll("#", "\n");

                    SpannableString rule = new SpannableString(ruleText);
                    // 将 "replace" 中列出的文字加粗
                    JSONArray replace = data.optJSONArray("replace");
                    if (replace != null) {
                        for (int i = 0; i < replace.length(); i++) {
                            String content = replace.optString(i);
                            // Only the first match of each entry is bolded. If "24h" appears twice
                            // in the rule, only the first "24h" turns bold, and an entry that
                            // never appears is skipped.
                            int start = rule.toString().indexOf(content);
                            if (start != -1) {
                                rule.setSpan(
                                        new StyleSpan(android.graphics.Typeface.BOLD),
                                        start,
                                        start + content.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                            }
                        }
                    }

                    // The listener is built inline here but does the same as DismissCallback: the
                    // positive button dismisses the dialog and the negative button does nothing.
                    Dialog dialog = new CommonDialog.Builder()
                            .setTitle(context.getString(R.string.how_to_cancel))
                            .setMessage(rule)
                            .setCancelable(true)
                            .setPositiveText(context.getString(R.string.i_got_it))
                            .setSingleButton(true)
                            .setListener(new CommonDialog.DialogListener() {
                                @Override
                                public void onNegative(Dialog dialog) {

                                }

                                @Override
                                public void onPositive(Dialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .build(context);
                    // build may return null, and the isShowing check keeps an already visible
                    // dialog from being shown a second time.
                    if (dialog != null && !dialog.isShowing()) {
                        DialogUtil.prepare(context);
                        DialogUtil.show(dialog);
                    }
                    // Returning here is the only path that skips onFailed. Reaching the call below
                    // means "data" was absent or something above threw.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onFailed("data has exception");
        }

        @Override
        public void onFailed(String info) {
            // Reached both from the HTTP client and from onSuccess above when the reply could not
            // be used.
            Log.d("PayUtil", "onFailed: info=" + info);
            ToastUtil.show(context, R.string.server_exception);
        }
    }
