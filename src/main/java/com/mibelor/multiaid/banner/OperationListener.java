package com.mibelor.multiaid.banner;

/**
 * What the per-app menu and the clone grid tell their host: a shortcut was added, a delete was
 * asked for, an app's name or icon changed (1 reset, 2 custom), the list of a uid changed.
 */
public interface OperationListener {
    void onShortcutAdded(int type);

    void onDelete(int type);

    void onAppInfoChanged(int type);

    void onDataChanged(int uid);
}
