/*
 * Holds a cancelled flag per task and one queue shared by every subclass, built once at class load
 * from six-thread FIFO options.
 */
package unnamed;

public abstract class BaseTask implements TaskOrderable {
	protected static final TaskQueue taskQueue;
	static {
		ImageLoaderOptionsBuilder options = new ImageLoaderOptionsBuilder();
		options.setThreadCount(6);
		options.setThreadPriority(Thread.MIN_PRIORITY);
		options.setRetryCount(1);
		options.setDelayMillis(1000);
		options.setCacheEnabled(false);
		options.setQueueOrder(ImageLoaderOptionsBuilder.QueueOrder.FIFO);
		taskQueue = ImageLoaderFactory.create(options);
	}
	protected boolean cancelled = false;

	public void cancel() {
		cancelled = true;
		// The flag is set first, so a task the queue still runs is declined by isCancelled checks.
		if (taskQueue != null) {
			taskQueue.remove(this);
		}
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

}
