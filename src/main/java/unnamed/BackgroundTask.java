/*
 * Base for queued tasks: all subclasses share one static queue, built once when the class loads.
 * Each task keeps a finished flag that cancel sets before removing the task from that queue.
 */
package unnamed;

public abstract class BackgroundTask implements PrioritizedTask {

    protected static final TaskQueue taskQueue;

    static {
        ImageLoaderOptionsBuilder builder = new ImageLoaderOptionsBuilder();
        builder.setThreadCount(6);
        builder.setRetryCount(10);
        builder.setThreadPriority(Thread.MIN_PRIORITY);
        builder.setDelayMillis(1000);
        builder.setCacheEnabled(false);
        builder.setQueueOrder(ImageLoaderOptionsBuilder.QueueOrder.FIFO);

        taskQueue = ImageLoaderFactory.create(builder);
    }

    protected boolean finished = false;

    /**
     * Returns 0 for every pair, so compareTo ranks all tasks as equal.
     */
    public int comparePriority(PrioritizedTask another) {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((PrioritizedTask) another);
    }
    
    public void cancel() {
        finished = true;
        if (taskQueue != null) {
            taskQueue.remove(this);
        }
    }
    
    @Override
    public boolean isFinished(){
        return finished;
    }
}
