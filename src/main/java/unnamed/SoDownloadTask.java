/*
 * Describes the native library download: a fixed task id, a URL and expected MD5 chosen by whether
 * the CPU architecture string equals "arm", and paths under the download directory for the
 * temporary file, the zip and the extracted library. All paths are fixed when the class loads.
 */
package unnamed;

public class SoDownloadTask extends FileDownloadTask {
    public static final String tmpPath = DownloadConfig.downloadDir
            + "/libxwalkcore.so.tmp";
    private static final String soUrl = DeviceInfo.getCpuArch().equals("arm") ?
            "http://static.downloads.example/app/support/libxwalkcore_arm.apk" :
            "http://static.downloads.example/app/support/libxwalkcore_x86.apk";
    public static final String soPath = DownloadConfig.downloadDir
            + "/libxwalkcore.so";
    public static final String zipPath = DownloadConfig.downloadDir + "/libxwalkcore.zip";

    @Override
    public int compareTo(Object another) {
        return compareOrder((TaskOrderable) another);
    }

    /**
     * Every task compares equal, so ordering puts no task ahead of another.
     */
    public int compareOrder(TaskOrderable another) {
        return 0;
    }

    /**
     * The task starts in TOSTART with its progress counters at zero.
     */
    public SoDownloadTask(TaskListener<DownloadTask> downloadListener) {
        super(soUrl, tmpPath, new TaskInfo("libxwalkcore",
                System.currentTimeMillis(), 0, 0, 0, 0,
                TaskInfo.TaskState.TOSTART), downloadListener);
    }

    public static boolean isMd5Valid(String md5) {
        String targetMd5 = DeviceInfo.getCpuArch().equals("arm") ?
                "e63ed648e40419a6e46e41cb35be398f" :
                "a0267a36dae982d799e1be086ddbf917";

        return targetMd5.equals(md5);
    }
}
