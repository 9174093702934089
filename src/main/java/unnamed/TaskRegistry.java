package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 任务池
 */
public class TaskRegistry {
	public static LinkedHashMap<String, DownloadTask3> finishedTasks = new LinkedHashMap<String, DownloadTask3>();
	public static LinkedHashMap<String, DownloadTask3> pendingTasks = new LinkedHashMap<String, DownloadTask3>();
	public static DownloadTask3  runningTask;
	
	public synchronized static ArrayList<DownloadTask3> allTasks() {
		ArrayList<DownloadTask3> list = new ArrayList<DownloadTask3>();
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
