package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.content.pm.ShortcutManager;

import abtest.AbTestUtil;

/**
 * Whether the launcher takes pinned shortcuts: 1 it can't, 2 it can.
 */
public class ShortcutStateUtil {
    public static int getState() {
        Context context = AbTestUtil.getContext();
        ShortcutManager manager = context == null ? null : context.getSystemService(ShortcutManager.class);
        return manager != null && manager.isRequestPinShortcutSupported() ? 2 : 1;
    }
}
