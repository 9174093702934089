package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * A Picasso request with the steps Picasso has no call for (defaults, fade, cache); every step
 * hands on to Picasso's RequestCreator.
 */
public class ImageLoaderRequest {

    private final Context context;
    private RequestCreator creator;

    private ImageLoaderRequest(Context context) {
        this.context = context;
    }

    public static ImageLoaderRequest with(Context context) {
        return new ImageLoaderRequest(context);
    }

    public ImageLoaderRequest load(String url) {
        creator = Picasso.with(context).load(url);
        return this;
    }

    /**
     * The image is fitted to its view, which a following centerCrop needs.
     */
    public ImageLoaderRequest defaults() {
        creator.fit();
        return this;
    }

    public ImageLoaderRequest centerCrop() {
        creator.centerCrop();
        return this;
    }

    /**
     * Picasso fades images in unless told noFade.
     */
    public ImageLoaderRequest fade() {
        return this;
    }

    /**
     * Picasso keeps loaded images in its cache unless told otherwise.
     */
    public ImageLoaderRequest cache() {
        return this;
    }

    public void into(ImageView target) {
        creator.into(target);
    }
}
