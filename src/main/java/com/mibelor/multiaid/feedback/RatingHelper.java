package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The store rating: showRating opens the app's page in a store app; refresh, from the screen the
 * user comes back to, ends that visit.
 */
public class RatingHelper {
    private static long visitStart;

    public static void showRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            visitStart = System.currentTimeMillis();
        } catch (Exception e) {
            Log.w("RatingHelper", "no store app: " + e);
        }
    }

    public static void refresh() {
        if (visitStart > 0) {
            Log.d("RatingHelper", "back from the store after " + (System.currentTimeMillis() - visitStart) + " ms");
            visitStart = 0;
        }
    }
}
