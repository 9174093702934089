/*
 * Static helpers that find a process name by pid among the running app processes and render a
 * slice of the current thread's call stack as text.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    public static String getCurrentProcessName(Context context) {
        // Binder.getCallingPid gives the pid of the process sending the current binder call, or
        // this process's own pid when none is being handled.
        return getProcessName(context, Binder.getCallingPid());
    }

    public static String getProcessName(Context context, int pid) {
        List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // Returns null when the process list is null or no entry has the pid.
        if (procs != null) {
            Iterator iterator = procs.iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo proc = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if (proc.pid == pid) {
                    return proc.processName;
                }
            }
        }

        return null;
    }

    public static String getCallStack(int first, int limit) {
        // Joins limit frames starting at depth first, each followed by a space. For example, first
        // 1 and limit 2 read array indexes 5 and 6, because formatFrame adds 4.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuffer sbuf = new StringBuffer();
        int i = first;

        for (int n = first + limit; i < n; ++i) {
            String str = formatFrame(stackTrace, i);
            sbuf.append(str).append(" ");
        }

        return sbuf.toString();
    }

    // Skips the frames of the stack-walking calls themselves.
    private static String formatFrame(StackTraceElement[] stackTrace, int callDepth) {
        String location;
        // A depth past the end of the trace yields "<bottom of call stack>" instead of an
        // out-of-range access.
        if (callDepth + 4 >= stackTrace.length) {
            location = "<bottom of call stack>";
        } else {
            StackTraceElement caller = stackTrace[callDepth + 4];
            location = caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber();
        }

        return location;
    }
}
