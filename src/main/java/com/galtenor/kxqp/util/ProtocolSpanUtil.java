package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibelor.multiaid.feedback.CommentWebActivity;

/**
 * Links to the app's privacy policy, user agreement and children's privacy rules, shown in the
 * given colour without underline; a tap opens the page in the app's web screen (in a new task when
 * newTask is set).
 */
public class ProtocolSpanUtil {

    public static ClickableSpan createPrivacySpan(Context context, boolean newTask, int color) {
        return create(context, CommonData.PRIVACY_17_URL, "privacy", newTask, color);
    }

    public static ClickableSpan createUserProtocolSpan(Context context, int color) {
        return create(context, CommonData.APP_SERVICE_PROTOCOL_URL, "protocol", false, color);
    }

    public static ClickableSpan createChildrenPrivacySpan(Context context, boolean newTask, int color) {
        return create(context, CommonData.CHILDREN_PRIVACY_URL, "children_privacy", newTask, color);
    }

    private static ClickableSpan create(Context context, String url, String from, boolean newTask, int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, CommentWebActivity.class).putExtra("click_url", url).putExtra("from", from);
                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }
}
