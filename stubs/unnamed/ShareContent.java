// Stand-in for the Twitter SDK's tweet composer: not the real SDK. share() hands the text, link
// and image to the system share sheet instead of the Twitter app.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class ShareContent {

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder setImage(Uri image) {
            this.image = image;
            return this;
        }

        public void share() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
