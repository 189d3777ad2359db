package core;

import android.content.Context;

public class FragmentIdleHandler {

    /**
     * Whether launch work waits for an idle moment; nothing in this build asks for it.
     */
    public static boolean check(Context context) {
        return false;
    }
}
