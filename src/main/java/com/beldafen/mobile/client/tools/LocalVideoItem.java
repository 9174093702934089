/*
 * Parcelable record describing a local video file: title, path, dimensions text, type, size,
 * duration, a position and a date. The order in writeToParcel must match the Parcel constructor
 * exactly, four strings then four longs. Equality looks only at title and path and treats an empty
 * value on either side as matching anything.
 */
package com.beldafen.mobile.client.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LocalVideoItem  implements Parcelable {

	private String title = "";
	private String path = "";
	private String videoWH = "";
	private String videoType = "";
	private long fileSize = 0;
	private long fileDuration = 0;
	private long position = -1000;
	private long fileDate = 0;

	public LocalVideoItem() {
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them; reordering either side shifts every
	 * later value.
	 */
	public LocalVideoItem(Parcel in) {
		title = in.readString();
		path = in.readString();
		videoWH = in.readString();
		videoType = in.readString();
		fileSize = in.readLong();
		fileDuration = in.readLong();
		position = in.readLong();
		fileDate = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(videoWH);
		dest.writeString(videoType);
		dest.writeLong(fileSize);
		dest.writeLong(fileDuration);
		dest.writeLong(position);
		dest.writeLong(fileDate);
	}

	@Override
	public int hashCode() {
		// Hashes only title and path, the two fields equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LocalVideoItem other = (LocalVideoItem) obj;
		// A null or empty title on either side skips the title check. So an item with title "A"
		// and path "" equals one with title "A" and path "/x.mp4".
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(other.title)) {
			if (!title.equals(other.title)) {
				return false;
			}
		}
		// Paths are compared only when both are non-empty. Two items with different titles still
		// fail above before reaching this check.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(other.path)) {
			if (!path.equals(other.path)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "LocalVideoItem [title=" + title + ", path=" + path
				+ ", video_W_H=" + videoWH + ", videoType=" + videoType
				+ ", fileSize=" + fileSize + ", fileDuration=" + fileDuration
				+ ", position=" + position + ", fileDate=" + fileDate + "]";
	}

	/**
	 * The Android framework looks up CREATOR to rebuild items from a Parcel, and it delegates to
	 * the Parcel constructor.
	 */
	public static Parcelable.Creator<LocalVideoItem> CREATOR = new Parcelable.Creator<LocalVideoItem>() {

		public LocalVideoItem createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public LocalVideoItem[] newArray(int size) {
			return createArray(size);
		}

		public LocalVideoItem readFromParcel(Parcel in) {
			return new LocalVideoItem(in);
		}

		public LocalVideoItem[] createArray(int size) {
			return new LocalVideoItem[size];
		}
	};

}
