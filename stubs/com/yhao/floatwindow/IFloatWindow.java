// Stand-in for the floating-window library's com.yhao.floatwindow: the shown window. The app calls
// b() to show it.
package com.yhao.floatwindow;

public interface IFloatWindow {
    /** Shows the window. */
    void b();
}
