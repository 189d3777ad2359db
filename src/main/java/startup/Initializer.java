package startup;

import android.content.Context;
import android.util.Log;

/**
 * Runs when the network becomes available; nothing in the files tells more of its work.
 */
public class Initializer {
    public static final Initializer INSTANCE = new Initializer();

    public void init(Context context) {
        Log.d("Initializer", "init");
    }
}
