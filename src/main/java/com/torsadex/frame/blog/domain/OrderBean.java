/*
 * Holds one order as strings, plus the JSON string it came from and a flag for whether its details
 * are open in a list. The parsed fields and beanString are separate copies. Nothing here keeps
 * them the same, so the caller that fills one must fill the other.
 */
package com.torsadex.frame.blog.domain;

/**
 * 订单(需求)信息.
 */
public class OrderBean {

	/** 该订单的原始 JSON. */
	private String beanString;
	/**
	 * Paging values are strings, as in the other beans, and stay null unless set.
	 */
	private String pageNum;
	private String pageSize;
	private String id;
	private String userAccount;
	private String shopType;
	private String orderType;
	private String style;
	/**
	 * acreage and budget are stored as text, so any arithmetic must parse them and handle null.
	 */
	private String acreage;
	private String text;
	private String orderTime;
	/**
	 * orderStatus and status are two separate fields, and no code here links or checks them
	 * against each other.
	 */
	private String orderStatus;
	private String userShortName;
	/**
	 * responseNum is a count held as a string; null until set.
	 */
	private String responseNum;
	private String userPhone;
	private String shopShortName;
	private String budget;
	private String status;
	/** 列表中是否展开详情. */
	private boolean openDetail;

	public String getBeanString() {
		return beanString;
	}

	/**
	 * Setting a field after this call does not change the stored JSON, so beanString keeps the old
	 * value until it is set again.
	 */
	public void setBeanString(String beanString) {
		this.beanString = beanString;
	}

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAcreage() {
		return acreage;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getUserShortName() {
		return userShortName;
	}

	public void setUserShortName(String userShortName) {
		this.userShortName = userShortName;
	}

	public String getResponseNum() {
		return responseNum;
	}

	public void setResponseNum(String responseNum) {
		this.responseNum = responseNum;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getShopShortName() {
		return shopShortName;
	}

	public void setShopShortName(String shopShortName) {
		this.shopShortName = shopShortName;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Starts as false, so a new order starts with its details closed until setOpenDetail(true) is
	 * called.
	 */
	public boolean isOpenDetail() {
		return openDetail;
	}

	/**
	 * Only this flag is changed here; the list must redraw for the change to show.
	 */
	public void setOpenDetail(boolean openDetail) {
		this.openDetail = openDetail;
	}
}
