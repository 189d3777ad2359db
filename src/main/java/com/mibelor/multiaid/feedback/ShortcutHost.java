package com.mibelor.multiaid.feedback;

/**
 * A screen that hosts the shortcut grid and switches it in and out of delete mode.
 */
public interface ShortcutHost {
    void setDeleteMode(boolean enabled);
}
