package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;

import com.android.app.mirror.ui.MirrorProducerActivity;

/**
 * Independent copies (an app repackaged under a package of its own) are made by the producer
 * screen, when this build has it.
 */
public class IndependentUtil {
    public static boolean isSupported(Context context) {
        return new Intent(context, MirrorProducerActivity.class).resolveActivity(context.getPackageManager()) != null;
    }
}
