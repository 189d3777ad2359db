package com.mibelor.multiaid;

/**
 * The grids' shared drag and edit state: mode -1 is normal, 0 edit, other values another grid
 * is being edited; editUid is the uid whose clone grid is in drag mode.
 */
public class DragState {
    public static boolean animating;
    public static boolean adHidden;
    public static int mode = -1;
    public static int editUid = -1;
    public static boolean isTouching;
    public static boolean dragEnabled = true;
}
