/*
 * Runs one download. execute calls prepare, which checks the listener's shouldStart and the
 * cancelled flag, creates the target file's parent directories, marks the info STARTED and fires
 * onStarted; only then does it hand off to the subclass's download. restart clears cancellation
 * and speed, re-adds the task to the shared queue, and maps the queue's answer to a success flag.
 */
package unnamed;

import java.io.File;

public abstract class DownloadTask extends BaseTask {
	protected TaskInfo info;
	protected File file;
	protected String uri, path;
	protected TaskListener<DownloadTask> listener;
	protected int speed;

	protected DownloadTask(String uri, String path, TaskInfo info, TaskListener<DownloadTask> listener) {
		this.uri = uri;
		this.path = path;
		this.info = info;
		this.listener = listener;
	}

	@Override
	public int execute() {
		if (prepare()) {
			download();
		}
		// Returns 1 whether or not the download ran.
		return 1;
	}
	
	public abstract void download();

	// Re-queues the task; returns true when the queue answers 0 (running now) or 2 (queued)
	public synchronized boolean restart() {
		boolean success = false;
		cancelled = false;
		info.setState(TaskInfo.TaskState.TOSTART);
		speed = 0;
		int ret = taskQueue.add(this);
		// Answer 0 marks the task STARTED: it runs, so it counts as restarted.
		if (ret == 0) {
			info.setState(TaskInfo.TaskState.STARTED);
			success = true;
		} else if (ret == 1) {
			success = false;
		} else if (ret == 2) {
			success = true;
		}
		return success;
	}

	private boolean prepare() {
		// A null listener never blocks the start, but cancellation always does.
		if ((listener == null || listener.shouldStart(this)) && !isCancelled()) {
			file = new File(this.path);
			// 建立该文件所在目录
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			info.setState(TaskInfo.TaskState.STARTED);
			if (listener != null) {
				listener.onStarted(this);
			}

			return true;
		} else {
			return false;
		}
	}

	public String getUri() {
		return uri;
	}

	public String getPath() {
		return path;
	}

	public void setSpeed(int downloadSpeed) {
		speed = downloadSpeed;
	}

	public TaskInfo getInfo() {
		return info;
	}

}
