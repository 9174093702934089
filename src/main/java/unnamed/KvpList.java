/*
 * A list of KVPBean that can act as task data. Its data key is ignored, and its getter returns
 * null.
 */
package unnamed;

import com.beldafen.mobile.client.beans.KVPBean;

import java.util.ArrayList;

public class KvpList extends ArrayList<KVPBean> implements TaskData {

	@Override
	public void setDataKey(String dataKey) {
	}

	@Override
	public String getDataKey() {
		return null;
	}

}
