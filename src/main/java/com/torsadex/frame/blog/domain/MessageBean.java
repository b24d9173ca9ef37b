/*
 * Holds one message as strings: paging fields, the order and shop it refers to, the user, the text
 * and the send time. No value is converted or checked, and every field is null until its setter
 * runs.
 */
package com.torsadex.frame.blog.domain;

/**
 * 消息信息.
 */
public class MessageBean {

	/**
	 * Kept as strings, as in ImformationBean, so any page arithmetic parses them first.
	 */
	private String pageNum;
	private String pageSize;
	private String id;
	private String shopType;
	/**
	 * orderId and shopId are plain strings, and nothing here checks that they refer to an existing
	 * order or shop.
	 */
	private String orderId;
	private String orderType;
	private String userAccount;
	private String userShortName;
	private String shopId;
	private String shopShortName;
	private String shopPhone;
	private String message;
	/**
	 * sendTime is stored exactly as it was set, with no date parsing.
	 */
	private String sendTime;
	private String validateCode;
	/**
	 * Stored only through its setter; the class does no other work with it.
	 */
	private String alias;

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserShortName(String userShortName) {
		this.userShortName = userShortName;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShopShortName(String shopShortName) {
		this.shopShortName = shopShortName;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
