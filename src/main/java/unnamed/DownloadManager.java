/*
 * Singleton front end for game downloads that keeps the in-memory maps in TaskRegistry and the
 * database records in step. init creates the download directory and reloads both maps from the
 * DAO, so it should run before any lookup. addTask goes through DownloadConfig.checkAndPrompt and
 * then createTask; pauseAll, resumeTasks, deleteTask and removeTasks change task state and update
 * or remove records. Lookups use the MD5 task id derived from the caller's key and check finished
 * tasks before pending ones.
 */
package unnamed;

import android.content.Context;

import com.beldafen.mobile.client.beans.H5GameBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class DownloadManager {
	/**
	 * Only read and written through the accessors at the end of the class.
	 */
	private long downloadUpdateTime=System.currentTimeMillis();
	public static DownloadManager instance;
	private GameRecordDao taskStore;

	private DownloadManager() {
		taskStore=DaoManager.getInstance().getGameRecordDao();
		FileLogger.setDebug(AppConfig.isDebug());
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	public void init() {
		if (DownloadConfig.downloadDir != null) {
			File dir = new File(DownloadConfig.downloadDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		// Both loads clear their map first, so calling init again rebuilds the registry instead of
		// adding duplicates.
		loadPendingTasks();
		loadFinishedTasks();
	}

	private synchronized void loadPendingTasks() {
		// Unfinished records from the DAO become the pending map, keyed by task id; the previous
		// contents are discarded.
		ArrayList<GameDownloadTask> taskList =taskStore.getUnfinishedRecords();
		TaskRegistry.pendingTasks.clear();

		for (GameDownloadTask downloadTaskBean : taskList) {
			TaskRegistry.pendingTasks.put(
					downloadTaskBean.getInfo().getTaskId(), downloadTaskBean);
		}
	}

	/**
	 * 从本地池和数据库中加载任务到内存
	 */
	private synchronized void loadFinishedTasks() {
		ArrayList<GameDownloadTask> taskList = taskStore.getRecords();
		TaskRegistry.finishedTasks.clear();

		for (GameDownloadTask downloadTaskBean : taskList) {
			TaskRegistry.finishedTasks.put(downloadTaskBean.getInfo()
					.getTaskId(), downloadTaskBean);
		}
	}

	/**
	 * 新の任务
	 */
	public synchronized boolean addTask(Context context, String key,
			H5GameBean gameBean) {
		 // A false result from checkAndPrompt can come from the non-WiFi dialog, whose buttons may
		 // still create the task later.
		 if(DownloadConfig.checkAndPrompt(context, key, gameBean)){
			 createTask(context, key, gameBean, false);
			 return true;
		 }else {
			return false;		
		}
	}
	/**
	 * 添加下载任务，toStop为true时添加后暂不下载
	 */
	synchronized boolean createTask(Context context, String key,
			H5GameBean gameBean, boolean toStop) {
		String taskId = DownloadConfig.toTaskId(key);
		FileLogger.logError("addDownload--taskid:"+taskId);
		
		String downloadPath = DownloadConfig.buildZipPath(key);

		// A key already present in either map is refused, so a finished game is not queued again
		// until its task is deleted or removed.
		if (!TaskRegistry.pendingTasks.containsKey(taskId) && !TaskRegistry.finishedTasks.containsKey(taskId)) {
			TaskInfo info = new TaskInfo(taskId);
			info.setCreateTime(System.currentTimeMillis());
			info.setStartTime(System.currentTimeMillis());
			GameDownloadTask taskBean = new GameDownloadTask(gameBean.getDownloadUrl(), downloadPath, info, newListener(context), gameBean);

			// The || short-circuits: a paused add never calls restart(), while an immediate add is
			// registered and stored only if restart() returns true.
			if (toStop || taskBean.restart()) {
				Analytics.getInstance().logDownloadAdd(context,gameBean.getId(),gameBean.getName(),gameBean.getDownloadUrl());
				TaskRegistry.pendingTasks.put(taskId, taskBean);
				taskStore.insertRecord(taskBean);

				// The record is inserted first and then updated, so the stored state ends as
				// TOSTART after cancel().
				if (toStop) {
					taskBean.getInfo().setState(TaskInfo.TaskState.TOSTART);
					taskBean.cancel();
					taskStore.updateRecord(taskBean);
				}

				return true;
			}
			
			return true;
		}else{
			FileLogger.logError("下载任务已存在！！");
			return false;
		}
		
	}
/**
	任务池中是否有任务
 */
	public boolean hasTasks()
	{
		return (TaskRegistry.pendingTasks!=null&&TaskRegistry.pendingTasks.size()>0);
	}
	
/**暂停所有的正在下载的任务
 */	
	public synchronized void pauseAll()
	{
		Set<String> keyList=TaskRegistry.pendingTasks.keySet();
		for(String taskId:keyList)
		{
			if(TaskRegistry.pendingTasks.containsKey(taskId))
			{
				GameDownloadTask task=TaskRegistry.pendingTasks.get(taskId);
				// Only STARTED or TOSTART tasks are touched; tasks in any other state stay as they
				// are. Setting TOSTART marks the paused ones for resumeTasks.
				if(task.getInfo().getState()!=TaskInfo.TaskState.STARTED&&task.getInfo().getState()!=TaskInfo.TaskState.TOSTART)
				{
					continue;
				}
				task.getInfo().setState(TaskInfo.TaskState.TOSTART);
				task.cancel();
				taskStore.updateRecord(task);
			}
		}
	}

	public synchronized void removeTasks(ArrayList<GameDownloadTask> list) {
		for (GameDownloadTask taskBean : list) {
			// Tasks leave both maps and the database, but their downloaded files stay on disk,
			// unlike in deleteTask.
			taskBean.cancel();
			TaskRegistry.pendingTasks.remove(taskBean.getInfo().getTaskId());
			TaskRegistry.finishedTasks.remove(taskBean.getInfo().getTaskId());
			taskStore.removeTask(taskBean.getInfo().getTaskId());
		}
	}
	
	public synchronized void deleteTask(String taskId,boolean isDownloaded)
	{
		
		LinkedHashMap<String, GameDownloadTask> taskList=null;
		// The flag chooses which map to search; an id that is not in that map is ignored, even if
		// the other map holds it.
		if(isDownloaded)
		{
			taskList=TaskRegistry.finishedTasks;
		}else {
			taskList=TaskRegistry.pendingTasks;
		}
		if(taskList.containsKey(taskId))
		{
			
			GameDownloadTask task=taskList.get(taskId);
			task.cancel();
			// The file at the task's path is removed along with the map entry and the record.
			File file=new File(task.getPath());
			if(file.exists())
			{
				file.delete();
			}
			taskList.remove(taskId);
			taskStore.removeTask(taskId);
		}
	}
	/**
	 * 恢复任务
	 */
	public synchronized void resumeTasks() 
	{
		// 如果没有足够的空间，取消
		if (!DownloadConfig.isSpaceEnough())
			return;
		String runningTaskId=null;
		if(TaskRegistry.runningTask!=null)
		{
			//如果这个任务是在pendingtask里的话就开了他，否则就忽略这个在运行的task
			runningTaskId=TaskRegistry.runningTask.getInfo().getTaskId();
			// A task recorded by handleError after a network loss is restarted before the others,
			// and only if it is still pending.
			if(TaskRegistry.pendingTasks.containsKey(runningTaskId))
			{
				GameDownloadTask runnigTask=TaskRegistry.pendingTasks.get(runningTaskId);
				if (runnigTask.restart()) {
					  taskStore.updateRecord(runnigTask);
				}
			}
			// Cleared whether or not the restart happened, so the task is handled only once.
			TaskRegistry.runningTask=null;
		}
		Iterator<GameDownloadTask> it = TaskRegistry.pendingTasks.values().iterator();
		while (it.hasNext()) {
			
			GameDownloadTask task = it.next();
			//重新开始状态为TOSTART或STARTED的任务（上面已处理的任务除外）
			if ((task.getInfo().getState()==TaskInfo.TaskState.TOSTART
					|| task.getInfo().getState()==TaskInfo.TaskState.STARTED)
					&&!task.getInfo().getTaskId().equals(runningTaskId)) {
				
				// Tasks in ERROR or FINISHED are left alone; the previously running id is excluded
				// because it was restarted above.
				if (task.restart()) {
					taskStore.updateRecord(task);
				}
			}
		}
	}
	
	public GameDownloadTask getTask(String key){
		try {
			String taskId = DownloadConfig.toTaskId(key);
			// When a task id is in both maps, the finished entry is returned.
			if (TaskRegistry.finishedTasks.containsKey(taskId)){
				return TaskRegistry.finishedTasks.get(taskId);
			}
			if (TaskRegistry.pendingTasks.containsKey(taskId)){
				return TaskRegistry.pendingTasks.get(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	TaskInfo.TaskState getTaskState(String key) {
		try {
			String taskId = DownloadConfig.toTaskId(key);
			if (TaskRegistry.finishedTasks.containsKey(taskId)){
				return TaskRegistry.finishedTasks.get(taskId).getInfo().getState();
			}
			if (TaskRegistry.pendingTasks.containsKey(taskId)){
				return TaskRegistry.pendingTasks.get(taskId).getInfo().getState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Three-valued: null when the key has no task, otherwise whether its state is FINISHED.
	 */
	public Boolean isFinished(String key) {
		TaskInfo.TaskState downloadState = getTaskState(key);
			
		if (downloadState != null) {
			return downloadState == TaskInfo.TaskState.FINISHED ? true : false;
		} else {
		   return null;		
		}
	}

	/**
	 * A fresh handler per task, bound to the caller's context, which it uses for its broadcasts.
	 */
	private DownloadEventHandler newListener(Context context) {
		
		return new DownloadEventHandler(context);
	}
	
	public long getDownloadUpdateTime() {
		return downloadUpdateTime;
	}
	
	public void setDownloadUpdateTime(long downloadUpdata) {
			downloadUpdateTime = downloadUpdata;
	}
}
