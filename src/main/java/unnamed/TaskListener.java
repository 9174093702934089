/*
 * Callbacks a DownloadTask raises; shouldStart can veto a task in prepare.
 */
package unnamed;

public interface TaskListener<T extends DownloadTask> {
	public boolean shouldStart(T task);
	public void onError(T task);
	public void onStarted(T task);
	public void onFinished(T task);
	public void onProgress(T task);
}
