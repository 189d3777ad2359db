package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.graphics.Bitmap;

import com.mibelor.multiaid.GameUtil;

/**
 * The clones' icons kept in memory, in GameUtil's icon cache.
 */
public class IconCache {
    private static final IconCache INSTANCE = new IconCache();

    public static IconCache getInstance(Context context) {
        return INSTANCE;
    }

    public Bitmap get(String key) {
        return key == null ? null : GameUtil.getIconCache().get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            GameUtil.getIconCache().put(key, bitmap);
        }
    }
}
