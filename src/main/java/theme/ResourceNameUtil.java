package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.app.util.resource.ResourceUtil;

/**
 * Looks the app's drawables and colours up by name.
 */
public class ResourceNameUtil {

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(ResourceUtil.getIdOfDrawable(context, name));
    }

    /** The colour of that name. */
    public static int getByName(Context context, String name) {
        return context.getResources().getColor(context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }
}
