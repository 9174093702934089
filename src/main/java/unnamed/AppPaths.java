package unnamed;

import android.os.Environment;

/**
 * The app's folder on external storage, beside the download and games folders of DownloadConfig.
 */
public class AppPaths {
    public static final AppPaths dirs = new AppPaths();

    /**
     * Ends with "/", so file and folder names are appended directly.
     */
    public final String baseDir;

    private AppPaths() {
        baseDir = Environment.getExternalStorageDirectory().getPath() + "/dugame/";
    }
}
