/*
 * Lazily created, process-wide executor with 5 core threads, at most 50 threads, a 1-second idle
 * timeout for threads beyond the core, and a queue capped at 200 waiting tasks. Thread names count
 * up from TooboxThread #1.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ToolboxThreadPool {

	private static ToolboxThreadPool instance = null;
	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger threadCounter = new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "TooboxThread #" + threadCounter.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(200);
	/**
	 * Threads beyond the core start only when the queue is full. With 5 tasks running, tasks 6 to
	 * 205 wait and task 206 starts a sixth thread. Once 50 are running and 200 are queued, the
	 * next execute throws RejectedExecutionException.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 50, 1, TimeUnit.SECONDS, workQueue, threadFactory);

	private ToolboxThreadPool() {}

	public static synchronized ToolboxThreadPool getInstance() {

		if (instance == null) {
			instance = new ToolboxThreadPool();
		}
		return instance;

	}

	public void execute(Runnable runnable) {

		executor.execute(runnable);

	}

}
