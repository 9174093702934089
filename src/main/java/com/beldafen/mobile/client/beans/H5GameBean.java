/*
 * Describes one HTML5 game for listing and playing: text, image links, score, play count, like
 * count, play and download links, orientation, and attached ad objects. It can be passed between
 * Android components as a Parcelable: writeToParcel writes thirteen fields in a fixed order, and
 * CREATOR calls the Parcel constructor to read them back in that same order. Several accessors use
 * names that differ from their fields, such as getTips for intro, getImage for icon_pic,
 * getPlayUrl for play_url and getOrientation for isHorizontal.
 */
package com.beldafen.mobile.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.TaskData;

public class H5GameBean implements Parcelable,TaskData {

	/**
	 * Values stored in isHorizontal: 0 for portrait, 1 for landscape.
	 */
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;

	public int     isCpGame;
	public String  fileSize;
	public String  intro;
	public String  id;
	public String  name;
	public String  icon_pic;
	public String  focusImage;
	public float   score;
	public String  playNum;
	public String  play_url;
	public int     likeNum = 0;
	public String  downloadUrl;
	public int     isHorizontal;	//是否是横屏 1是 0不是
	/**
	 * playIn, originalImg, bigPic, ad and gameLikeAd are not written to the parcel, so a copy
	 * rebuilt through CREATOR has them null.
	 */
	public String playIn;
	public String originalImg;
	public String bigPic;

	public H5GameAd ad;

	public AdBean gameLikeAd;

	public H5GameBean(){
		likeNum = 0;
	}

	/**
	 * Reads must follow writeToParcel exactly in type and order; adding or moving a field on one
	 * side only shifts every later value and corrupts the rebuilt object.
	 */
	protected H5GameBean(Parcel in) {
		this.isCpGame = in.readInt();
		this.fileSize = in.readString();
		this.intro = in.readString();
		this.id = in.readString();
		this.name = in.readString();
		this.icon_pic = in.readString();
		this.focusImage = in.readString();
		this.score = in.readFloat();
		this.playNum = in.readString();
		this.play_url = in.readString();
		this.likeNum = in.readInt();
		this.downloadUrl = in.readString();
		this.isHorizontal = in.readInt();
	}

	/**
	 * Static factory Android uses to rebuild single instances and arrays of this class from a
	 * parcel.
	 */
	public static final Creator<H5GameBean> CREATOR = new Creator<H5GameBean>() {
		@Override
		public H5GameBean createFromParcel(Parcel in) {
			return new H5GameBean(in);
		}

		@Override
		public H5GameBean[] newArray(int size) {
			return new H5GameBean[size];
		}
	};

	public int getIsCpGame() {
		return isCpGame;
	}

	public void setIsCpGame(int isCpGame) {
		this.isCpGame = isCpGame;
	}

	public String getTips() {
		return intro;
	}
	public void setTips(String tips) {
		this.intro = tips;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return icon_pic;
	}
	public void setImage(String image) {
		this.icon_pic = image;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public String getPlayNum() {
		return playNum;
	}
	public void setPlayNum(String playNum) {
		this.playNum = playNum;
	}
	public String getPlayUrl() {
		return play_url;
	}
	public void setPlayUrl(String url) {
		this.play_url = url;
	}


	public String getDownloadUrl(){
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl){
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returns the raw isHorizontal value, meant to be compared with PORTRAIT and LANDSCAPE.
	 */
	public int getOrientation(){
		return isHorizontal;
	}
	public void setOrientation(int orientation){
		this.isHorizontal = orientation;
	}

	@Override
	public void setDataKey(String dataKey) {
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public int getLikeNum(){
		return likeNum;
	}

	public void setLikeNum(int likeNum){
		this.likeNum = likeNum;
	}
	
	public String getFocusImage() {
		return focusImage;
	}
	public void setFocusImage(String focusImage) {
		this.focusImage = focusImage;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with the Parcel constructor: int isCpGame, six strings,
		// float score, two strings, int likeNum, string downloadUrl, int isHorizontal.
		dest.writeInt(this.isCpGame);
		dest.writeString(this.fileSize);
		dest.writeString(this.intro);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.icon_pic);
		dest.writeString(this.focusImage);
		dest.writeFloat(this.score);
		dest.writeString(this.playNum);
		dest.writeString(this.play_url);
		dest.writeInt(this.likeNum);
		dest.writeString(this.downloadUrl);
		dest.writeInt(this.isHorizontal);
	}
}
