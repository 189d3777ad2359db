package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.multiaid.R;

/**
 * The apps the app recommends for cloning (res/values/arrays_home.xml).
 */
public class RecommendUtil {
    private static final RecommendUtil INSTANCE = new RecommendUtil();

    public static RecommendUtil getInstance() {
        return INSTANCE;
    }

    public String[] getRecommendArray(Context context) {
        return context.getResources().getStringArray(R.array.recommend_app_packages);
    }
}
