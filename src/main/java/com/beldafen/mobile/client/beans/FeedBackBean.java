/*
 * Carries one user feedback submission: the message, contact email and feedback type, a product
 * line, a success flag, and a set of device and app descriptors such as brand, model, OS name and
 * version, app name and version, network type, cuid and screen size. Every field is a plain value
 * read and written through its own getter and setter, with no validation, defaults or derived
 * state.
 */
package com.beldafen.mobile.client.beans;

import unnamed.TaskData;

public class FeedBackBean implements TaskData{

	/**
	 * Fixed version number for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Success flag; following the boolean bean naming, its getter is isSuccess and its setter is
	 * setSuccess.
	 */
	private boolean isSuccess;

	private String productLine;

	/**
	 * Public, unlike the other fields, so it can also be read or written directly without the
	 * accessors.
	 */
	public String description;
	private String email;
	private String feedback_type;

	/**
	 * Device and app descriptors are stored exactly as supplied; nothing here checks or formats
	 * them.
	 */
	private String mobile_brand;
	private String mobile_model;
	private String mobile_os_name;
	private String mobile_os_version;
	private String mobile_app_name;
	private String mobile_app_version;
	private String mobile_net_type;
	private String mobile_cuid;
	private String mobile_screen_size;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFeedback_type() {
		return feedback_type;
	}

	public void setFeedback_type(String feedback_type) {
		this.feedback_type = feedback_type;
	}

	public String getMobile_brand() {
		return mobile_brand;
	}

	public void setMobile_brand(String mobile_brand) {
		this.mobile_brand = mobile_brand;
	}

	public String getMobile_model() {
		return mobile_model;
	}

	public void setMobile_model(String mobile_model) {
		this.mobile_model = mobile_model;
	}

	public String getMobile_os_name() {
		return mobile_os_name;
	}

	public void setMobile_os_name(String mobile_os_name) {
		this.mobile_os_name = mobile_os_name;
	}

	public String getMobile_os_version() {
		return mobile_os_version;
	}

	public void setMobile_os_version(String mobile_os_version) {
		this.mobile_os_version = mobile_os_version;
	}

	public String getMobile_app_name() {
		return mobile_app_name;
	}

	public void setMobile_app_name(String mobile_app_name) {
		this.mobile_app_name = mobile_app_name;
	}

	public String getMobile_app_version() {
		return mobile_app_version;
	}

	public void setMobile_app_version(String mobile_app_version) {
		this.mobile_app_version = mobile_app_version;
	}

	public String getMobile_net_type() {
		return mobile_net_type;
	}

	public void setMobile_net_type(String mobile_net_type) {
		this.mobile_net_type = mobile_net_type;
	}

	public String getMobile_cuid() {
		return mobile_cuid;
	}

	public void setMobile_cuid(String mobile_cuid) {
		this.mobile_cuid = mobile_cuid;
	}

	public String getMobile_screen_size() {
		return mobile_screen_size;
	}

	public void setMobile_screen_size(String mobile_screen_size) {
		this.mobile_screen_size = mobile_screen_size;
	}
	
	
	/**
	 * No data key is stored: setDataKey discards its argument and getDataKey always returns null.
	 */
	@Override
	public void setDataKey(String dataKey) {
	}

	@Override
	public String getDataKey() {
		return null;
	}


}
