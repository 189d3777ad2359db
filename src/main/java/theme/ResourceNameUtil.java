package theme;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class ResourceNameUtil {

    /** The colour of that name. */
    public static int getByName(Context context, String name) {
        return context.getResources().getColor(context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }
}
