package icon;

import android.graphics.Bitmap;

/**
 * One tile of the custom icon dialog: a built-in drawable (resId), or a picture (bitmap) kept at
 * path; the path is the tile's identity.
 */
public class IconItem {
    private final int resId;
    private Bitmap bitmap;
    private String path;
    private boolean selected;

    public IconItem(int resId, Bitmap bitmap, String path, boolean selected) {
        this.resId = resId;
        this.bitmap = bitmap;
        this.path = path;
        this.selected = selected;
    }

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
