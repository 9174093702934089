/*
 * File and zip helpers built on java.io. copyFile and writeStream copy bytes 1 KB at a time into a
 * file after creating its parent folders, rethrowing IO failures as RuntimeException. unzipGame
 * extracts a game archive into destDir/id, and buildGamePath gives index.html under
 * DownloadConfig.gamesDir/id; the two meet only when destDir is DownloadConfig.gamesDir.
 * deleteRecursively removes a file tree depth first.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * A missing source is rethrown as RuntimeException; the destination is overwritten, not
     * appended to.
     */
    public static boolean copyFile(String sourcePath, String destinyPath) {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(sourcePath);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        }
        return writeStream(new File(destinyPath), inputStream, false);
    }

    /**
     * Returns true on success; failures come back as RuntimeException, never as false. The
     * caller's input stream is closed here only if the output file was opened.
     */
    public static boolean writeStream(File file, InputStream stream, boolean append) {
        OutputStream streamOut = null;
        try {
            // The result is not checked; if the folder can't be made, the FileOutputStream
            // constructor throws instead.
            createParentDirs(file.getAbsolutePath());
            streamOut = new FileOutputStream(file, append);
            byte buffer[] = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                streamOut.write(buffer, 0, len);
            }
            streamOut.flush();
            return true;
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (streamOut != null) {
                try {
                    streamOut.close();
                    stream.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * True when the parent already is a folder or mkdirs creates it; false for a path with no
     * separator, whose parent is empty. Example: "a/b/c.txt" makes the folder "a/b".
     */
    public static boolean createParentDirs(String filePath) {
        boolean div = false;
        String filePathCursors = getParentPath(filePath);

        if (isNullOrEmpty(filePathCursors)) {
            return div;
        }

        File file = new File(filePathCursors);
        div = file.exists() && file.isDirectory();
        if (!div) {
            div = file.mkdirs();
        }
        return div;
    }

    /**
     * Cuts at the last File.separator: "/data/x.zip" gives "/data", "x.zip" and "/x" give "", and
     * null or "" come back unchanged.
     */
    public static String getParentPath(String filePath) {
        String tempStr = filePath;
        if (!isNullOrEmpty(tempStr)) {
            int lastC = tempStr.lastIndexOf(File.separator);
            tempStr = (lastC == -1) ? "" : tempStr.substring(0, lastC);
        }
        return tempStr;
    }

    private static boolean isNullOrEmpty(final String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * The page a downloaded game starts from: index.html in the folder unzipGame extracts the
     * game's zip to, gamesDir/id.
     */
    public static String buildGamePath(String zipPath, String id) {
        // Example: id "42" gives DownloadConfig.gamesDir followed by "/42/index.html".
        return DownloadConfig.gamesDir + "/" + id + "/index.html";
    }

    /**
     * Extracts the game's zip into destDir/id, the folder buildGamePath points into.
     */
    public static void unzipGame(String zipPath, String destDir, String id) throws IOException {
        unzipFile(new File(zipPath), destDir + "/" + id + "/");
    }

    /**
     * Extracts every entry of the zip under destDir, keeping the entries' folders. Files already
     * there are overwritten.
     */
    public static void unzipFile(File zip, String destDir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is joined to destDir as it stands, so the archive's folder
                // layout is recreated beneath destDir.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can appear without a folder entry of its own, so its parent folders
                // are made for every file.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte buffer[] = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Closing in finally keeps both streams from staying open when a copy throws;
                    // the exception still ends the whole extraction and leaves entries already
                    // written in place.
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Deletes the file, or the folder with everything in it. A missing file is left alone.
     */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, so only folders recurse;
        // children go first because a folder must be empty to be deleted. The result of delete is
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
