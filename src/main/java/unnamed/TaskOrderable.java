package unnamed;

/**
 * A task of BaseTask's queue (the download tasks). The queue runs execute on one of its threads;
 * isCancelled stops the queue from running it again after a failure.
 */
public interface TaskOrderable extends Comparable<Object> {

    int execute();

    boolean isCancelled();
}
