/*
 * Holds one markup string with a time limit. store() keeps it and schedules a task on a
 * single-thread timer for expirySeconds later. When that task fires, it drops the markup, marks
 * the cache expired and calls the subclass's refresh(). getMarkup() throws while expired, and the
 * next store() lifts that.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * All methods are thread-safe.
 */
abstract class MarkupCache
{
	private String markup;
	private boolean hasMarkup;
	private boolean expired;
	
	private final String logTag = "obderen.MarkupCache";
	
	protected int expirySeconds = 3600;
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	
	ScheduledFuture<?> pendingRemoval;
	final Runnable cacheRemover = new Runnable() {
		public void run() {
			clearMarkup();
			expired = true;
			ObderenLog.debug(logTag, "CacheRemover has run and has removed expired cache. Will now refresh cache.");
			refresh();
		}
	};
	
	public void store(String markup) {
		synchronized (this) {
			if (this.hasMarkup) {
				// Cancels the earlier timer so it cannot clear the new markup before its own time
				// is up.
				clear();
			}
			
			this.markup = markup;
			this.hasMarkup = true;
			this.expired = false;		
			// expirySeconds is read here, so a subclass change applies only to later stores; the
			// default 3600 is one hour.
			pendingRemoval = executor.schedule(cacheRemover, expirySeconds, TimeUnit.SECONDS);
		}
	}
	
	public void clear() {
		synchronized (this) {
			clearMarkup();
			if (pendingRemoval != null) {
				pendingRemoval.cancel(true);
			}
		}
	}
	
	private void clearMarkup() {
		synchronized (this) {
			this.markup = null;
			this.hasMarkup = false;
			ObderenLog.debug(logTag, "Markup cache cleared");
		}
	}
	
	public String getMarkup() throws MarkupCacheException {
		synchronized (this) {
			if (expired == true)
				throw new MarkupCacheException("Markup is expired and had been removed from storage");
	
			return this.markup;
		}
	}

	protected abstract void refresh();
}
