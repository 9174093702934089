/*
 * Deprecated contract for an image disk cache: look up the cached File for a URI, or store a
 * stream or Bitmap under it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import com.nostra13.universalimageloader.utils.IoUtils;

@Deprecated
public interface ImageDiskCache {

	File getFile(String imageUri);

	boolean putStream(String imageUri, InputStream imageStream, IoUtils.CopyListener editor) throws IOException;

	boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;
}
