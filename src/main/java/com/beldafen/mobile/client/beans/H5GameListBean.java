package com.beldafen.mobile.client.beans;

import java.util.ArrayList;

import unnamed.TaskData;

/**
 * A list of games, as stored tables and parsers hand it back. The data key is not kept.
 */
public class H5GameListBean extends ArrayList<H5GameBean> implements TaskData {

	@Override
	public void setDataKey(String dataKey) {
	}

	@Override
	public String getDataKey() {
		return null;
	}
}
