package com.mibelor.multiaid.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.mibelor.multiaid.AppConfigManager;

/**
 * 用户头像：读取缓存的头像文件，裁成圆形
 */
public class BitmapUtil {

    public static String getIconDir(Context context) {
        return AppConfigManager.getIconDir(context);
    }

    /**
     * 按不超过 width x height 的尺寸读取图片，文件不存在时返回 null
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 从 (left, top) 起取 width x height 的区域，裁成圆形
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height, int left, int top) {
        int size = Math.min(Math.min(width, bitmap.getWidth() - left), Math.min(height, bitmap.getHeight() - top));
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(output);
        canvas.translate(-left, -top);
        paint.setShader(shader);
        canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
        return output;
    }
}
