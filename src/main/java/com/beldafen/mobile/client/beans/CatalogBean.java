/*
 * Represents a catalog entry by integer id and resolves its display name and image resource ids
 * from two shared static lookup tables keyed by that id. Both tables must be filled before any id
 * is set, because the id constructor and both id setters read them.
 */
package com.beldafen.mobile.client.beans;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.TaskData;

public class CatalogBean implements TaskData {


	/**
	 * Shared by every instance; maps a catalog id to an image resource id, and STRING_RESOURCES
	 * below does the same for the name.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer,Integer> IMAGE_RESOURCES = new HashMap<Integer, Integer>(20);

	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer,Integer> STRING_RESOURCES = new HashMap<Integer, Integer>(20);

	private int id;

	private int imageResource;
	private int nameResource;



	public CatalogBean(){

	}

	/**
	 * Unboxing the looked-up Integer throws NullPointerException when the id has no entry in
	 * either table.
	 */
	public CatalogBean(int id){
		this.id = id;
		nameResource = STRING_RESOURCES.get(id);
		imageResource = IMAGE_RESOURCES.get(id);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;

		nameResource = STRING_RESOURCES.get(id);
		imageResource = IMAGE_RESOURCES.get(id);
	}

	/**
	 * Non-digit text is rejected with NumberFormatException; a digit string too large for an int
	 * also fails with that exception, inside parseInt.
	 */
	public void setId(String idStr){
		if(!TextUtils.isDigitsOnly(idStr)){
			throw  new NumberFormatException("id 必须是数字");
		}

		id = Integer.parseInt(idStr);

		nameResource = STRING_RESOURCES.get(id);
		imageResource = IMAGE_RESOURCES.get(id);
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public int getNameResource() {
		return nameResource;
	}

	public void setNameResource(int nameResource) {
		this.nameResource = nameResource;
	}

	/**
	 * No data key is kept: the setter ignores its argument and the getter returns null.
	 */
	@Override
	public void setDataKey(String dataKey) {

	}

	@Override
	public String getDataKey() {
		return null;
	}



}
