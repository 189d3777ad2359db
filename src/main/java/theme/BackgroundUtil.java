package theme;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Sets the background, text colour or visibility of a view (null views are skipped). The key
 * names the view in the caller's layout; the app has one look, so nothing reads it.
 */
public class BackgroundUtil {

    public static void setBgColor(View view, int color, String key) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBgDrawable(View view, Drawable drawable, String key) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setTextColor(TextView view, int color, String key) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setVisiable(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
