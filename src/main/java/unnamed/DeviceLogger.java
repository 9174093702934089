/*
 * Appends text to a device log file, and only when AppConfig.isDebug() is true. log uses external
 * storage when it is mounted, otherwise a private app folder named update. It makes a deviceLog
 * folder below that, creates the log file if needed and queues a WriteLogTask on a fixed thread
 * pool. The task writes each line of the text with CRLF endings inside a block synchronized on
 * logFile.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.beldafen.mobile.client.FunApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceLogger {

    private static DeviceLogger instance = null;

    private final String logFileName = "deviceLog.log";

    /**
     * Replaced by a new File on every log call; WriteLogTask reads this field when it runs, not
     * when it was queued.
     */
    private File logFile = null;

    private ExecutorService executor;

    private final int retryLimit = 3;
    private int cpuCount;

    public DeviceLogger() {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Three threads per available processor, so a 4-core device gets a pool of 12.
        executor = Executors.newFixedThreadPool(cpuCount * 3);
    }

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized DeviceLogger getInstance() {
        if (null == instance) {
            instance = new DeviceLogger();
        }
        return instance;
    }

    public void log(String data) {
        if (AppConfig.isDebug()) {
            String mPath;
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                mPath = FunApplication.getInstance()
                        .getDir("update", Context.MODE_PRIVATE).getPath();
            } else {
                mPath = Environment.getExternalStorageDirectory().getPath();
            }
            File file = new File(mPath + "/beldafen/deviceLog/");
            if (!file.exists()) {
                file.mkdirs();
            }
            logFile = new File(file, logFileName);
            try {
                if (!logFile.exists()) {
                    // An IOException here is printed and the text is not queued.
                    logFile.createNewFile();
                }
                executor.execute(new WriteLogTask(data));

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    class WriteLogTask implements Runnable {

        private String data;

        public WriteLogTask(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            synchronized (logFile) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new StringReader(data));
                    FileWriter fw = new FileWriter(logFile, true);
                    String line;
                    // readLine drops the original line endings, so every line, the last one
                    // included, is written with \r\n; an empty string writes nothing.
                    while ((line = reader.readLine()) != null) {
                        fw.write(line);
                        fw.write("\r\n");
                    }
                    reader.close();
                    fw.flush();
                    fw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

}
