/*
 * Receives the events of a single game download and persists each state change. createTask gives
 * every game task its own instance. Each TaskListener callback casts the task to GameDownloadTask
 * and delegates, and the handlers update the record through the game DAO and send a broadcast so
 * other components can refresh. Finishing unpacks the archive, moves the task from the pending map
 * to the finished map and adds a home-screen shortcut.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.receiver.StateReceiver;

import java.io.IOException;
import java.util.zip.ZipException;

public class DownloadEventHandler implements TaskListener {
	
	protected Context context;
	private GameRecordDao taskStore;
	
	@Override
	public void onError(DownloadTask task) {
		handleError((GameDownloadTask) task);
		
	}

	@Override
	public void onFinished(DownloadTask task) {
		finishDownload((GameDownloadTask) task);
	}

	@Override
	public void onProgress(DownloadTask task) {
		updateProgress((GameDownloadTask) task);
	}

	@Override
	public void onStarted(DownloadTask task) {
		startDownload((GameDownloadTask) task);
	}

	@Override
	public boolean shouldStart(DownloadTask task) {
		return checkNetwork((GameDownloadTask) task);
	}

	public DownloadEventHandler(Context context) {
		super();
		this.context = context;
		taskStore=DaoManager.getInstance().getGameRecordDao();
	}
	
	/**
	 * Only network availability decides; the task argument is not inspected.
	 */
	public boolean checkNetwork(GameDownloadTask task){
		if (!NetworkUtils.isNetworkAvailable()) {
			// 没有网络连接
			return false;
		}else{
			return true;
		}
	}

	public void startDownload(GameDownloadTask task) {
		FileLogger.logError("startDownload---taskId:"+task.getInfo().getTaskId());
		task.getInfo().setState(TaskInfo.TaskState.STARTED);
		// The record is saved before broadcasting, so receivers that read the DAO already see
		// STARTED.
		taskStore.updateRecord(task);
		Intent intent = new Intent();
		intent.setAction("BROADCAST_START");
		context.sendBroadcast(intent);
	}

	public void updateProgress(GameDownloadTask task) {
		
	}

	public void finishDownload(GameDownloadTask task) {
		try {
			// The archive is extracted into gamesDir under the game id; unzip failures are only
			// printed, and the task still becomes FINISHED below.
			FileUtils.unzipGame(task.getPath(), DownloadConfig.gamesDir,task.getGameBean().getId());
		} catch (ZipException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileLogger.logError("finishDownload---taskId:"+task.getInfo().getTaskId());
		task.getInfo().setState(TaskInfo.TaskState.FINISHED);
		Analytics.getInstance()
				.logDownloadFinish(
						context,
						task.getGameBean().getId(),
						task.getGameBean().getName(),
						task.getGameBean().getDownloadUrl(),task.getInfo().getTotal(),System.currentTimeMillis()-task.getInfo().getStartTime());
		
		// The record update and the move between maps happen under the DAO object's lock, so other
		// code holding that lock never sees the task in both maps or in neither.
		synchronized(taskStore)
		{
		taskStore.updateRecord(task);
		TaskRegistry.pendingTasks.remove(task.getInfo().getTaskId());
		TaskRegistry.finishedTasks.put(task.getInfo().getTaskId(), task);
		}
		StateReceiver.sendDownloadChange(context);
		Intent intent = new Intent();
		intent.setAction("BROADCAST_FINISH");
		context.sendBroadcast(intent);
		UiUtils.addGameShortcut(context, task.getGameBean());
	}
	
	public void handleError(GameDownloadTask task){
		FileLogger.logError("errorDownload---taskId:"+task.getInfo().getTaskId());
		// A lost network is treated as a pause: TOSTART plus runningTask lets resumeTasks restart
		// this task first. Any other failure becomes ERROR, which resumeTasks skips.
		if (!NetworkUtils.isNetworkAvailable()) {
			task.getInfo().setState(TaskInfo.TaskState.TOSTART);
			TaskRegistry.runningTask=task;
		}else{
			task.getInfo().setState(TaskInfo.TaskState.ERROR);
		}
		taskStore.updateRecord(task);
		Intent intent = new Intent();
		intent.setAction("BROADCAST_ERROR");
		context.sendBroadcast(intent);
	}
}
