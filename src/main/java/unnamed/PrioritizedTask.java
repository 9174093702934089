package unnamed;

/**
 * A task of BackgroundTask's queue (the load and progress tasks). The queue runs runTask on one of its
 * threads; isFinished stops the queue from running it again after a failure.
 */
public interface PrioritizedTask extends Comparable<Object> {

    int runTask();

    boolean isFinished();
}
