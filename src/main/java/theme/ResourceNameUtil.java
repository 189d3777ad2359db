package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.app.util.resource.ResourceUtil;

/**
 * Looks the app's drawables up by name.
 */
public class ResourceNameUtil {

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(ResourceUtil.getIdOfDrawable(context, name));
    }
}
