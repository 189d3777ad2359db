package image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Loads pictures into image views through Glide.
 */
public class ImageLoader {
    private final RequestManager glide;

    private ImageLoader(Context context) {
        glide = Glide.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request newRequest() {
        return new Request();
    }

    public class Request {
        private RequestBuilder<?> builder;

        public Request load(int resId) {
            builder = glide.load(resId);
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
