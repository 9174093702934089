package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * The storage roots DownloadConfig chooses between: the primary external storage and a removable
 * SD card.
 */
public class StorageUtil {

    /**
     * The primary external storage, or null when it is not mounted.
     */
    public static File getSdCard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * The first removable SD card the system names in SECONDARY_STORAGE, or null when there is
     * none.
     */
    public static File getExternalSdCard() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary == null || secondary.length() == 0) {
            return null;
        }
        File card = new File(secondary.split(":")[0]);
        return card.isDirectory() ? card : null;
    }
}
