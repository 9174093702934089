/*
 * Keeps one process-wide ReportManager, created eagerly, that passes each report to
 * ReportUploader.upload along with the Context setContext last stored; until then that context is
 * null.
 */
package unnamed;

import android.content.Context;

public class ReportManager {
	private Context context;
	private static ReportManager instance = new ReportManager();

	/**
	 * 设置上下文参数
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 通过一个静态的方法获取ReportManager的单例
	 */
	public static ReportManager getInstance() {
		return instance;
	}

	public void sendReport(ReportEntryWithLogIds report) {
		ReportUploader.upload(context, report);
	}
}
