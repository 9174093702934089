package unnamed;

import java.io.File;

/**
 * Adds nothing to BaseDiskCache. The reserve directory is passed through unchanged.
 */
public class DiskCache extends BaseDiskCache {

    public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
