/*
 * Debug-only logging for downloads. When debug is set, logToFile sends a message to Logcat at
 * error level under the tag "download". It also appends the message, prefixed with the log name,
 * to that file in the downloadLog directory under the app's base directory. With debug off,
 * logToFile and printLog do nothing. writeToFile creates the directory if it is missing and
 * appends the content line by line with CRLF endings.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileLogger
{

    private static final String logDir = AppPaths.dirs.baseDir + "downloadLog/";
    /**
     * Public, static and mutable, so one setting governs all callers; FileDownloadTask also reads
     * it to decide whether to print stack traces.
     */
    public static boolean debug = false;

    public static void setDebug(boolean debug)
    {
        FileLogger.debug = debug;
    }

    /**
     * 写文件
     */
    private static void writeToFile(String content, String logName)
    {

        File logdir = new File(logDir);

        if (!logdir.exists())
        {
            logdir.mkdirs();
        }
        BufferedReader reader = null;
        try
        {
            File mylogFile = new File(logdir, logName);
            reader = new BufferedReader(new StringReader(content));
            // Opened in append mode, so each call adds to the existing log file instead of
            // replacing it.
            FileWriter writer = new FileWriter(mylogFile, true);
            String temp = null;
            while ((temp = reader.readLine()) != null)
            {
                writer.write(temp);
                writer.write("\r\n");
            }
            reader.close();
            writer.flush();
            writer.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                reader.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void logToFile(String msg, String logName)
    {
        if (debug)
        {
            logError(msg);
            writeToFile(logName + ":" + msg, logName);
        }
    }

    public static void logError(String content)
    {
        printLog(Log.ERROR, content);
    }

    public static void printLog(int state, String message)
    {
        if (debug)
        {
            // Log.WARN maps to a warning and Log.ERROR to an error, and any other level is logged
            // as info.
            switch (state)
            {
                case Log.WARN:
                    Log.w("download", message);
                    break;
                case Log.ERROR:
                    Log.e("download", message);
                    break;
                default:
                    Log.i("download", message);
                    break;
            }
        }
    }
}
