/*
 * Carries a push message as a game bean plus its notification fields, so that it can be written to
 * and rebuilt from a Parcel. The parcel constructor and writeToParcel must handle these fields in
 * the same order, after the superclass's own fields. The data key is stored in a field of this
 * class, which this class's own parcel code writes and reads.
 */
package com.beldafen.mobile.client.beans;

import android.os.Parcel;

/**
 * A push message: a game (at 1) or a tag (at 2) with the texts of its notification, the time to
 * show it and the data key of the answer it came in.
 */
public class PushBean extends H5GameBean {

	private String title;
	private String msg;
	private String ticker;
	private String tagId;
	private String tagName;
	private long showTime;
	private int at;
	private String showImage;
	private String dataKey;

	public PushBean() {
	}

	/**
	 * Reads the game's fields first, then these in the order writeToParcel writes them.
	 */
	protected PushBean(Parcel in) {
		// Has to come first, because writeToParcel writes the superclass's fields before these.
		super(in);
		this.title = in.readString();
		this.msg = in.readString();
		this.ticker = in.readString();
		this.tagId = in.readString();
		this.tagName = in.readString();
		this.showTime = in.readLong();
		this.at = in.readInt();
		this.showImage = in.readString();
		this.dataKey = in.readString();
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild PushBean objects from
	 * a parcel.
	 */
	public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
		@Override
		public PushBean createFromParcel(Parcel in) {
			return new PushBean(in);
		}

		@Override
		public PushBean[] newArray(int size) {
			return new PushBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the parcel constructor exactly. Any new field has to be added
		// at the same position in both, or every later field is read wrongly.
		super.writeToParcel(dest, flags);
		dest.writeString(this.title);
		dest.writeString(this.msg);
		dest.writeString(this.ticker);
		dest.writeString(this.tagId);
		dest.writeString(this.tagName);
		dest.writeLong(this.showTime);
		dest.writeInt(this.at);
		dest.writeString(this.showImage);
		// Written last, so a PushBean rebuilt from a parcel keeps the data key of the answer it
		// came in.
		dest.writeString(this.dataKey);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public int getAt() {
		return at;
	}

	public void setAt(int at) {
		this.at = at;
	}

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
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
