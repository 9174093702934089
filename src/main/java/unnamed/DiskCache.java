/*
 * Image-loader disk cache that adds no behaviour: the constructor hands both directories and the
 * name generator straight to BaseDiskCache.
 */
package unnamed;

import java.io.File;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class DiskCache extends BaseDiskCache {

    public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
