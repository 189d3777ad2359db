package testutil;

import android.content.Context;

import com.mibelor.multiaid.DragState;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.banner.LaunchAnimator;
import com.mibelor.multiaid.feedback.AdBlockChecker;
import com.mibelor.multiaid.feedback.GameCache;

/**
 * Puts back the static state that a new app process starts with and that an earlier test in the
 * same JVM may have left: no launch animation running, no grid in drag mode, no recent tap held by
 * the tap guards (the grid's guard reads Robolectric's clock, which starts over with each test),
 * no search text on the add screen's list.
 */
public final class FreshProcess {
    private FreshProcess() {}

    public static void reset(Context context) throws ReflectiveOperationException {
        LaunchAnimator.getInstance().finish(context);
        DragState.editUid = -1;
        setStatic(AdBlockChecker.class, "lastTapTime", -500L);
        setStatic(GameUtil.class, "lastClickTime", 0L);
        setStatic(GameCache.class, "searchText", "");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
