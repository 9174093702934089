package unnamed;

import com.beldafen.mobile.client.beans.H5GameBean;

import java.io.Serializable;

public class DownloadTask3 extends DownloadTask2 implements Serializable{
	private H5GameBean gameBean;
	
	
	
	public DownloadTask3(String url, String path, TaskInfo info ,
			TaskListener listener, H5GameBean gameBean) {
		super(url, path, info, listener);
		this.gameBean=gameBean;
	}

	public H5GameBean prepare() {
		return gameBean;
	}

	@Override
	public int compareTo(Object another) {
		return compareOrder((TaskOrderable) another);
	}

	public int compareOrder(TaskOrderable another) {
		return Long.compare(getInfo().getCreateTime(), ((DownloadTask3) another).getInfo().getCreateTime());
	}
	

}
