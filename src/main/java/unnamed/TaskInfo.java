/*
 * Serializable record of one task's progress: its id, total and downloaded amounts, timing values
 * and a TaskState. The state enum carries an int code so it can be stored and restored with
 * fromValue. The full constructor rebuilds a record from such stored values.
 */
package unnamed;

import java.io.Serializable;

public class TaskInfo implements Serializable {
	
	public enum TaskState {
		/**
		 * Codes run from 0 to 4 in declaration order.
		 */
		TOSTART(0), STARTED(1), PAUSED(2), FINISHED(3), ERROR(4);
		protected int value;
		private TaskState(int value) {
			this.value = value;
		}
		public int getValue(){return this.value;}
		public static TaskState fromValue(int value) {
			TaskState downloadState = TaskState.TOSTART;
			switch (value) {
			case 1:
				downloadState = TaskState.STARTED;
				break;
			case 2:
				downloadState = TaskState.PAUSED;
				break;
			case 3:
				downloadState = TaskState.FINISHED;
				break;
			case 4:
				downloadState = TaskState.ERROR;
				break;
			case 0:
			// Any unknown code, negative or above 4, falls back to TOSTART rather than throwing.
			default:
				downloadState = TaskState.TOSTART;
				break;
			}
			return downloadState;
		}
	}
	
	protected String taskId;
	protected long total, downloaded, createTime, usedTime, startTime;
	/**
	 * New records begin in TOSTART, matching code 0.
	 */
	protected TaskState state = TaskState.TOSTART;
	
	/**
	 * Leaves all counters and times at 0.
	 */
	public TaskInfo(String taskId) {
		this.taskId = taskId;
	}
	
	public TaskInfo(String taskId, long createTime, long startTime, long usedTime, long downloaded, long total, TaskState downloadState) {
		this.taskId = taskId;
		this.createTime = createTime;
		this.startTime = startTime;
		this.usedTime = usedTime;
		this.downloaded = downloaded;
		this.total = total;
		this.state = downloadState;
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public long getTotal() {
		return total;
	}
	
	public void setTotal(long total) {
		this.total = total;
	}
	
	public long getDownloaded() {
		return downloaded;
	}
	
	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}
	
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Overwrites the start time; nothing here adds to usedTime.
	 */
	public void setStartTime(long lastStartTime) {
		this.startTime = lastStartTime;
	}

	public TaskState getState() {
		return state;
	}

	public void setState(TaskState downloadState) {
		this.state = downloadState;
	}
	
}
