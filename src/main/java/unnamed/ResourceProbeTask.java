/*
 * Measures network speed by downloading one fixed file. It times how long connect() takes, how
 * long the body read takes, and how many bytes were read, then reports these to Analytics and
 * records the day of the test. A status other than 200 throws an IOException, which doInBackground
 * catches and prints, so nothing is reported in that case. In debug builds the error body is still
 * drained first.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.beldafen.mobile.client.FunApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络测速
 */
public class ResourceProbeTask extends DialogLoadTask<Void>{

	/**
	 * Set by countBytes; it holds the byte count of the most recently drained stream.
	 */
	private long downloadedSize;
	
	public ResourceProbeTask(Context context) {
		super(context);
	}

	@Override
	public Void doInBackground() {
		String url = "http://cdn.gameapp.example/resource/html5games/col8/fit_it_quick/jquery/jquery_1.9.1.min.js";
		try {
			probeUrl(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onResult(Void result) {
	}
	
	/**
	 * 在一次HTTP请求中，获取某一个url的文件大小，链接时间，传输时间
	 */
	private String probeUrl(String baseUrl) throws IOException {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		try {
			URL url = new URL(baseUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setUseCaches(false);
			httpConnection.setRequestMethod("GET");
			httpConnection.setReadTimeout(4000);
			httpConnection.setConnectTimeout(3000);
			
			// elapsedRealtime is monotonic, so wall-clock changes cannot distort the timings.
			long t0 = SystemClock.elapsedRealtime();
			httpConnection.connect();
            // t1 covers only connect(). The status line is read afterwards by getResponseCode and
            // is not counted.
            long t1 = SystemClock.elapsedRealtime() - t0;
			
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (AppConfig.isDebug()) {
					is = httpConnection.getErrorStream();
					countBytes(is);
				}
				throw new IOException("responseCode is not 200");
			}
			
			is = httpConnection.getInputStream();
			long t2 = SystemClock.elapsedRealtime();
			countBytes(is);
			// t3 is the time in milliseconds to read the whole body, measured after the stream is
			// opened.
			long t3 = SystemClock.elapsedRealtime() - t2;
			
			Analytics.getInstance().logNetSpeed(FunApplication.getInstance(), downloadedSize, t1, t3);
			ConfigPrefs.getInstance().saveLastSpeedTestDay();
			Log.e("jsmith", "文件大小:" + downloadedSize);
			Log.e("jsmith", "链接时间:" + t1);
			Log.e("jsmith", "传输时间:" + t3);
		} finally {
			if (httpConnection != null)
				httpConnection.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and stores the total in downloadedSize. The
	 * stream is closed even if a read throws, in which case the count is not stored.
	 */
	private String countBytes(InputStream in) throws IOException {
		if (in != null) {
			byte buf[] = new byte[1024];
			int len;
			long size = 0;
			try {
				while ((len = in.read(buf)) != -1)
					size += len;
				downloadedSize = size;
			} finally {
				in.close();
			}
		}
		return null;
	}
}
