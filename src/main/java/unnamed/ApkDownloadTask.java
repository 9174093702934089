/*
 * Downloads an APK from a URL while showing a progress dialog, then hands the finished file to the
 * package installer. onPreExecute builds a dialog that cannot be dismissed and whose exit button
 * posts message 2. doInBackground streams the response into a file in external storage, or in an
 * app-private directory, and keeps the shared fields progress, downloadedBytes and totalBytes up
 * to date. After an exception, retryDownload resumes from the bytes already written using an HTTP
 * Range request, up to three times. onPostExecute triggers the install only when progress reached
 * 100.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends ProgressTask<Integer, Void> {

	/**
	 * 下载的URL
	 */
	private String downloadUrl;
	/**
	 * 保存文件名
	 */
	private String fileName = "BeldaFen.apk";
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;
	/**
	 * 保存路径
	 */
	private String savePath;
	/**
	 * 开始位置
	 */
	public int startOffset = 0;
	/**
	 * 已下载大小
	 */
	public int downloadedBytes = 0;
	/**
	 * 文件大小
	 */
	public int totalBytes = 0;
	/**
	 * 完成百分比
	 */
	public int progress;
	/**
	 * Activity参数
	 */
	private Activity activity;
	/**
	 * 是否强制更新
	 */
	private boolean forceUpdate = false;
	/**
	 * 上一次完成百分比
	 */
	private int lastProgress;
	/**
	 * 重试次数
	 */
	private int retryCount = 0;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the task. Messages posted from the background download are handled there. Code 0
	 * refreshes the bar, 1 installs, and 2 exits.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.setProgress(progress);
				break;
			case 1:
				progressDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";
				// savePath is only set in doInBackground, so this path matches the written file
				// only after the download has run.
				File file = new File(savePath + "/" + fileName);
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);
				break;
			case 2:
				cancel();
				if (forceUpdate) {
					UpdateChecker.killApp();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * forceUpdate only matters when the exit button is pressed: it decides whether the app is
	 * killed after cancelling.
	 */
	public ApkDownloadTask(Activity activity, String downloadUrl, boolean forceUpdate) {
		this.activity = activity;
		this.downloadUrl = downloadUrl;
		this.forceUpdate = forceUpdate;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Resetting here gives each execution its own three resume attempts.
		retryCount = 0;
		progressDialog = new ProgressDialog(activity);
		// 设置ProgressDialog是否可以按退回按键取消
		progressDialog.setCancelable(false);
		// 设置ProgressDialog对话框是否响应户点击屏幕其他所有地方取消
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置ProgressDialog 标题
		progressDialog.setTitle(R.string.update_title);
		// 设置ProgressDialog 图标
		progressDialog.setIcon(R.drawable.ic_launcher);
		// 设置ProgressDialog 进度条进度条风格
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 进度条最大值
		progressDialog.setMax(100);
		// 设置ProgressDialog 信息
		progressDialog.setMessage(StringResources.getString(R.string.update_download));
		// The button posts message 2 instead of acting inline, so cancelling and any app kill
		// happen in the handler.
		progressDialog.setButton(activity.getString(R.string.udpate_version_exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(2);
				dialog.cancel();
			}
		});
		progressDialog.show();
	}

	@Override
	protected Void doInBackground() {
		// 判断SD卡是否已挂载
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// When external storage is not mounted, the app-private "update" directory is the
			// fallback. retryDownload repeats this choice so that it reopens the same file.
			File dir = FunApplication.getInstance().getDir("update", Context.MODE_PRIVATE);
			savePath = dir.getPath();
		} else {
			File dir = Environment.getExternalStorageDirectory();
			savePath = dir.getPath();
		}
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			totalBytes = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File file = new File(savePath + "/" + fileName);
			// Any file left from an earlier download is removed, so writing starts from an empty
			// file.
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 10];
			int paketSize = -1;
			// The count starts at startOffset, which is 0 unless a caller sets it. retryDownload
			// later resumes from this count.
			downloadedBytes = startOffset;
			while (true) {
				// Progress is published before every read. onProgressUpdate drops values that did
				// not rise.
				publishProgress(progress);
				paketSize = is.read(buffer);
				if (paketSize == -1) {
					// Without a length the end of the stream is the end of the file.
					if (totalBytes < 0) {
						progress = 100;
					}
					publishProgress(progress);
					break;
				} else {
					fos.write(buffer, 0, paketSize);
					downloadedBytes += paketSize;
					// The float product avoids int overflow on large files. For example, 5,120 of
					// 20,480 bytes gives 25.0, so progress is 25.
					progress = (int) ((downloadedBytes * 100.0f) / totalBytes);
					// The loop stops as soon as the byte count equals the reported length, without
					// waiting for end of stream.
					if (downloadedBytes == totalBytes) {
						progress = 100;
						publishProgress(progress);
						break;
					}
				}

			}

			is.close();
			fos.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, in connecting, reading or writing, leads to a resume attempt from
			// downloadedBytes.
			retryDownload();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only increases reach the dialog. The sequence 25, 25, 26 sends two messages.
		if (progress > lastProgress) {
			lastProgress = progress;
			handler.sendEmptyMessage(0);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// This checks the progress field rather than the result, so installing depends on a
		// download loop having reached 100.
		if (progress == 100) {
			// The installer may read the package; only the app may change it.
			String[] order = { "chmod", "644", savePath + "/" + fileName };
			ProcessBuilder pb = new ProcessBuilder(order);
			try {
				pb.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Message 1 dismisses the dialog and starts the installer activity for the saved file.
			handler.sendEmptyMessage(1);
		}
	}

	// 下载失败后从已下载位置续传，最多重试三次
	private void retryDownload() {
		// The method stops retrying once the task reports it is finished.
		if (isFinished()) {
			return;
		} 
		retryCount++;
		// The counter is raised before the check, so calls 1 to 3 proceed and the fourth returns.
		// That allows at most three resumes per execution, including the recursive calls from
		// failures.
		if (retryCount > 3) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = FunApplication.getInstance().getDir("update", Context.MODE_PRIVATE);
			savePath = dir.getPath();
		} else {
			File dir = Environment.getExternalStorageDirectory();
			savePath = dir.getPath();
		}
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			// The request asks only for the missing part. For example, 8,192 bytes written of
			// 20,480 sends "bytes=8192-20480".
			conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-" + totalBytes);
			InputStream is = conn.getInputStream();
			File file = new File(savePath + "/" + fileName);
			is = conn.getInputStream();
			// Mode "rw" keeps the existing bytes, and the seek makes the new data land right after
			// the part already received.
			RandomAccessFile fos = new RandomAccessFile(file, "rw");
			fos.seek(downloadedBytes);
			byte[] buffer = new byte[1024 * 10];
			int paketSize = -1;
			while (true) {
				publishProgress(progress);
				paketSize = is.read(buffer);
				if (paketSize == -1) {
					// Without a length the end of the stream is the end of the file.
					if (totalBytes < 0) {
						progress = 100;
					}
					publishProgress(progress);
					break;
				} else {
					fos.write(buffer, 0, paketSize);
					downloadedBytes += paketSize;
					progress = (int) ((downloadedBytes * 100.0f) / totalBytes);
					if (downloadedBytes == totalBytes) {
						progress = 100;
						publishProgress(progress);
						break;
					}
				}
			}

			is.close();
			fos.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The thread waits 200 ms before the recursive attempt, which counts toward the
				// same limit of three.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			retryDownload();
		}
	}
}
