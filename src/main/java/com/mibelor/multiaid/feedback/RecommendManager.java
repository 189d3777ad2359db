package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The recommended apps the user took from the grid ("recommend": added).
 */
public class RecommendManager {
    private static RecommendManager instance;
    private final SharedPreferences prefs;

    private RecommendManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("recommend", 0);
    }

    public static synchronized RecommendManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecommendManager(context);
        }
        return instance;
    }

    public synchronized void addPackages(ArrayList<String> packages) {
        Set<String> set = new LinkedHashSet<>(getPackages());
        set.addAll(packages);
        prefs.edit().putString("added", TextUtils.join(";", set)).apply();
    }

    public synchronized List<String> getPackages() {
        String saved = prefs.getString("added", "");
        List<String> list = new ArrayList<>();
        for (String pkg : saved.split(";")) {
            if (!pkg.isEmpty()) {
                list.add(pkg);
            }
        }
        return list;
    }
}
