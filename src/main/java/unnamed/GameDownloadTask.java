/*
 * Download task that carries an H5GameBean with the file download and orders tasks by the creation
 * time in their TaskInfo.
 */
package unnamed;

import com.beldafen.mobile.client.beans.H5GameBean;

import java.io.Serializable;

public class GameDownloadTask extends FileDownloadTask implements Serializable{
	private H5GameBean gameBean;
	
	
	
	public GameDownloadTask(String url, String path, TaskInfo info ,
			TaskListener listener, H5GameBean gameBean) {
		super(url, path, info, listener);
		this.gameBean=gameBean;
	}

	public H5GameBean getGameBean() {
		return gameBean;
	}

	@Override
	public int compareTo(Object another) {
		return compareOrder((TaskOrderable) another);
	}

	public int compareOrder(TaskOrderable another) {
		// The other task must be a GameDownloadTask or the cast throws; create times 100 and 200
		// give -1, so the older task sorts first.
		return Long.compare(getInfo().getCreateTime(), ((GameDownloadTask) another).getInfo().getCreateTime());
	}
	

}
