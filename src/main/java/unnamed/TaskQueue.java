package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * A fixed set of worker threads that run queued tasks (TaskOrderable.execute or
 * PrioritizedTask.runTask) in the order of the options. A task whose run throws is run again up to
 * retryCount times, delayMillis apart, unless it has been cancelled meanwhile.
 */
public class TaskQueue {

    private final LinkedList<Object> pending = new LinkedList<Object>();
    private final Set<Object> running = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final int retryCount;
    private final long delayMillis;

    TaskQueue(ImageLoaderOptionsBuilder options) {
        retryCount = options.retryCount;
        delayMillis = options.delayMillis;
        for (int i = 0; i < options.threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "TaskQueue #" + (i + 1));
            worker.setPriority(options.threadPriority);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Returns 0 when the task is running now, 1 when it is already waiting, and 2 when it has been
     * queued.
     */
    public synchronized int add(Object task) {
        if (running.contains(task)) {
            return 0;
        }
        for (Object queued : pending) {
            if (queued == task) {
                return 1;
            }
        }
        pending.addLast(task);
        notify();
        return 2;
    }

    /**
     * Takes a waiting task off the queue; a running task runs on.
     */
    public synchronized boolean remove(Object task) {
        Iterator<Object> it = pending.iterator();
        while (it.hasNext()) {
            if (it.next() == task) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private void work() {
        while (true) {
            Object task;
            synchronized (this) {
                while (pending.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = pending.removeFirst();
                running.add(task);
            }
            try {
                runWithRetry(task);
            } finally {
                synchronized (this) {
                    running.remove(task);
                }
            }
        }
    }

    private void runWithRetry(Object task) {
        for (int attempt = 0; ; attempt++) {
            try {
                if (task instanceof TaskOrderable) {
                    ((TaskOrderable) task).execute();
                } else {
                    ((PrioritizedTask) task).runTask();
                }
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (attempt >= retryCount || isCancelled(task)) {
                    return;
                }
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static boolean isCancelled(Object task) {
        if (task instanceof TaskOrderable) {
            return ((TaskOrderable) task).isCancelled();
        }
        return ((PrioritizedTask) task).isFinished();
    }
}
