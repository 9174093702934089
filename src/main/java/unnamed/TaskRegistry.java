/*
 * Holds the shared in-memory task maps: finished and pending game downloads keyed by task id, plus
 * the task that was interrupted by a network loss.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 任务池
 */
public class TaskRegistry {
	public static LinkedHashMap<String, GameDownloadTask> finishedTasks = new LinkedHashMap<String, GameDownloadTask>();
	public static LinkedHashMap<String, GameDownloadTask> pendingTasks = new LinkedHashMap<String, GameDownloadTask>();
	/**
	 * Set by DownloadEventHandler.handleError and cleared by resumeTasks after one restart
	 * attempt.
	 */
	public static GameDownloadTask  runningTask;
	
	/**
	 * Builds a new list with finished tasks first, then pending ones, each in map insertion order.
	 */
	public synchronized static ArrayList<GameDownloadTask> allTasks() {
		ArrayList<GameDownloadTask> list = new ArrayList<GameDownloadTask>();
		if (!finishedTasks.isEmpty()) {
			Iterator<String> iterator = finishedTasks.keySet().iterator();
			while (iterator.hasNext()) {
				list.add(finishedTasks.get(iterator.next()));
			}
		}

		if (!pendingTasks.isEmpty()) {
			Iterator<String> iterator = pendingTasks.keySet().iterator();
			while (iterator.hasNext()) {
				list.add(pendingTasks.get(iterator.next()));
			}
		}

		return list;
	}
}
