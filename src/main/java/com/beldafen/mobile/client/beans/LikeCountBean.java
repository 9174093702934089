/*
 * Holds a single like count, zero until set, and keeps no data key, so getDataKey always returns
 * null.
 */
package com.beldafen.mobile.client.beans;

import unnamed.TaskData;

public class LikeCountBean implements TaskData{


	private int likeCount;

	@Override
	public void setDataKey(String key) {

	}

	@Override
	public String getDataKey() {
		return null;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

}
