package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Configures Universal Image Loader once; everything else goes to ImageLoader.getInstance().
 * A null configuration means the library's default one.
 */
public class ImageLoader4 {

    public static void init(Context context, ImageLoaderConfiguration config) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config != null ? config : ImageLoaderConfiguration.createDefault(context));
        }
    }
}
