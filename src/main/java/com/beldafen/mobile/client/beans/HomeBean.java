/*
 * Groups the home screen data for one load: a focus game list, a tag list, a main game list and a
 * data key. Unlike most other TaskData beans here, it actually stores the key passed to setDataKey
 * and returns it from getDataKey.
 */
package com.beldafen.mobile.client.beans;

import unnamed.KvpList;
import unnamed.TaskData;

public class HomeBean implements TaskData {

	private H5GameListBean focus;
	private KvpList tags;
	private H5GameListBean list;
	
	private String dataKey;

	public H5GameListBean getFocus() {
		return focus;
	}


	public void setFocus(H5GameListBean focus) {
		this.focus = focus;
	}


	public KvpList getTags() {
		return tags;
	}


	public void setTags(KvpList tags) {
		this.tags = tags;
	}


	public H5GameListBean getList() {
		return list;
	}


	public void setList(H5GameListBean list) {
		this.list = list;
	}


	@Override
	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	@Override
	public String getDataKey() {
		return dataKey;
	}


}
