/*
 * Downloads and installs a single native library archive, with at most one task and one worker
 * thread at a time. startInstall returns early when a library with a valid MD5 is already present;
 * otherwise it creates or reuses the task and runs execute() on an InstallThread. The listener's
 * onFinished renames the temporary file to the zip path, extracts it into the download directory
 * and checks the MD5 again before broadcasting DOWNLOAD_SO_FINISH or stopping DownloadSoService.
 * pauseInstall cancels a running task, and the next startInstall then builds a new one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.service.DownloadSoService;

import java.io.File;
import java.io.IOException;

public class SoDownloadManager {
	private static SoDownloadManager instance;
	private SoDownloadTask soTask;
	private InstallThread installThread;
	private TaskListener<DownloadTask> listener = new TaskListener<DownloadTask>() {
		@Override
		public void onStarted(DownloadTask task) {
		}

		@Override
		public void onFinished(DownloadTask task) {
			String path = task.getPath();
			File from = new File(path);
			File to = new File(SoDownloadTask.zipPath);

			// renameTo can fail when the target exists, so an older zip is removed first.
			if (to.exists()) {
				to.delete();
			}

			boolean isSuccess = from.renameTo(to);
			if (isSuccess) {
				try {
					FileUtils.unzipFile(to, DownloadConfig.downloadDir + "/");
					to.delete(); // 删除压缩文件
				} catch (IOException e) {
					Log.e("XwalkLibDownloadManager", "解压失败");
					e.printStackTrace();
				}

				// 再次检测文件完整性
				String md5 = HashUtils.md5(new File(SoDownloadTask.soPath));
				// The MD5 is checked again after extraction, because a completed download can
				// still hold a wrong or truncated library.
				if (SoDownloadTask.isMd5Valid(md5)) {
					// 已经下载好
					notifySoFinished();
				} else {
					// 文件不完整，停止下载服务
					Context context=FunApplication.getInstance();
					Intent i=new Intent(context,DownloadSoService.class);
					context.stopService(i);
				}
			}
		}

		@Override
		public void onProgress(DownloadTask task) {
			int progress = (int) (task.getInfo().getDownloaded() * 100 / task.getInfo()
					.getTotal());
		}

		@Override
		public void onError(DownloadTask task) {
		}

		@Override
		public boolean shouldStart(DownloadTask task) {
			// 1. 在网络可用情况下开始下载
			// 2. 如若文件已存在则不下载，并标记为已完成
			if (NetworkUtils.isNetworkAvailable()) {
				// An existing library file marks the task FINISHED and skips the download, without
				// checking its MD5 here.
				File soFile = new File(SoDownloadTask.soPath);
				if (soFile.exists()) {
					task.getInfo().setState(TaskInfo.TaskState.FINISHED);
					return false;
				}

				return true;
			}

			return false;
		}
	};

	public synchronized static SoDownloadManager getInstance() {
		if (instance == null) {
			instance = new SoDownloadManager();
		}

		return instance;
	}

	class InstallThread extends Thread {
		private InstallThread() {
		}

		@Override
		public void run() {
			// execute() runs the whole download on this thread, keeping it off the caller's
			// thread.
			soTask.execute();
		}
	}

	private SoDownloadManager() {

	}

	public synchronized void startInstall() {
		if (isInstalled()) {
			return;
		}

		// A cancelled task is replaced rather than resumed, since pauseInstall leaves it
		// cancelled.
		if (soTask == null || soTask.isCancelled()) {
			soTask = new SoDownloadTask(listener);
		}

		TaskInfo.TaskState state = soTask.getInfo().getState();
		if (state != TaskInfo.TaskState.STARTED) {
			// A FINISHED task whose file has vanished, for example after isInstalled deleted a bad
			// copy, is reset to TOSTART so it downloads again.
			if (state == TaskInfo.TaskState.FINISHED) {
				File soFile = new File(SoDownloadTask.soPath);
				if (soFile.exists()) {
					return;
				}
				soTask.getInfo().setState(TaskInfo.TaskState.TOSTART);
			}

			// 在开启新线程之前, 先判断线程是否已经启动
			if (installThread == null || !installThread.isAlive()) {
				installThread = new InstallThread();
				installThread.start();
			}
		}
	}

	public synchronized void pauseInstall() {
		if (soTask != null) {
			TaskInfo.TaskState state = soTask.getInfo().getState();
			if (state == TaskInfo.TaskState.STARTED) {
				soTask.cancel();
			}
		}
	}

	public boolean isInstalled() {
		File soFile = new File(SoDownloadTask.soPath);
		// A file that fails the MD5 check is logged and deleted, so the next startInstall fetches
		// it again.
		if (soFile.exists()) {
			String md5 = HashUtils.md5(soFile);
			if (SoDownloadTask.isMd5Valid(md5)) {
				return true;
			} else {
                Analytics.getInstance().logSoLibError(FunApplication.getInstance(),"MD5ERROR");
				soFile.delete();
				return false;
			}
		} else {
			return false;
		}
	}

	public void notifySoFinished() {
		Intent intent = new Intent();
		intent.setAction("DOWNLOAD_SO_FINISH");
		FunApplication.getInstance().sendBroadcast(intent);
	}
}
