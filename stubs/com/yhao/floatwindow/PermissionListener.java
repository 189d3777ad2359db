// Stand-in for the floating-window library's com.yhao.floatwindow (JitPack only, not on Maven
// Central): the listener told whether the overlay permission was there.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
