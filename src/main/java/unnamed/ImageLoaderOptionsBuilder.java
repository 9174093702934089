package unnamed;

/**
 * Settings of a TaskQueue, handed to ImageLoaderFactory.create.
 */
public class ImageLoaderOptionsBuilder {

    public enum QueueOrder {
        /** Tasks run in the order they were added. */
        FIFO
    }

    int threadCount = 1;
    int threadPriority = Thread.NORM_PRIORITY;
    int retryCount;
    long delayMillis;
    boolean cacheEnabled;
    QueueOrder queueOrder = QueueOrder.FIFO;

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    /**
     * How many more times a task whose run throws is run again.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * The wait before a failed task is run again.
     */
    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Kept with the other settings; the queue holds no results, so there is nothing to cache.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setQueueOrder(QueueOrder queueOrder) {
        this.queueOrder = queueOrder;
    }
}
