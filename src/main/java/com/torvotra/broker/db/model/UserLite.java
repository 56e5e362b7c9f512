/*
 * Carries a small set of user fields (id, truename, mobilephone, status, bapp_broker_id,
 * buser_name and avater) as a plain serializable bean with no logic beyond storing and returning
 * them.
 */
package com.torvotra.broker.db.model;

import java.io.Serializable;

/**
 * 精简的用户数据
 */
public class UserLite implements Serializable {

	/**
	 * id and status are boxed types, so both may be null, unlike an int field.
	 */
	private Long id;
	private String truename; // 姓名
	private String mobilephone; // 手机
	private Integer status; // 状态
	private String bapp_broker_id; // 经纪人ID
	private String buser_name;
	private String avater;

	/**
	 * Leaves every field null until setters run.
	 */
	public UserLite() {
	}

	/**
	 * Sets only id; every other field stays null.
	 */
	public UserLite(Long id) {
		this.id = id;
	}

	/**
	 * Assigns all seven fields in parameter order.
	 */
	public UserLite(Long id, String truename, String mobilephone,
			Integer status, String bapp_broker_id, String buser_name, String avater) {
		this.id = id;
		this.truename = truename;
		this.mobilephone = mobilephone;
		this.status = status;
		this.bapp_broker_id = bapp_broker_id;
		this.buser_name = buser_name;
		this.avater = avater;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTruename() {
		return this.truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getMobilephone() {
		return this.mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getBapp_broker_id() {
		return this.bapp_broker_id;
	}

	public void setBapp_broker_id(String bapp_broker_id) {
		this.bapp_broker_id = bapp_broker_id;
	}

	public String getBuser_name() {
		return buser_name;
	}

	public void setBuser_name(String buser_name) {
		this.buser_name = buser_name;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}
	
}
