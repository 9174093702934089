/*
 * Lazily created, process-wide executor with 5 core threads, at most 32 threads, a 1-second idle
 * timeout for threads beyond the core, and a queue capped at 64 tasks. Thread names count up from
 * UIPoolThread #1.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UiThreadPool {

	private static UiThreadPool instance = null;
	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger threadCounter = new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "UIPoolThread #" + threadCounter.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(64);
	/**
	 * Threads beyond the core start only when the queue is full. Tasks 6 to 69 wait and task 70
	 * starts a sixth thread. With 32 running and 64 queued, the 97th outstanding task is rejected
	 * with RejectedExecutionException.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 32, 1, TimeUnit.SECONDS, workQueue, threadFactory);

	private UiThreadPool() {}

	public static synchronized UiThreadPool getInstance() {

		if (instance == null) {
			instance = new UiThreadPool();
		}
		return instance;

	}

	public void execute(Runnable runnable) {

		executor.execute(runnable);

	}

}
