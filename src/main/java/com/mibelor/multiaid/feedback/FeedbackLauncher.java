package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;

import com.mibelor.multiaid.customer.FeedbackActivity2;

/**
 * Opens the problem report form.
 */
public class FeedbackLauncher {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity2.class));
    }
}
