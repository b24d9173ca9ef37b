/*
 * Holds one information item as strings. The paging fields pageNum and pageSize sit beside the
 * item fields, so one object can carry both a page request and an item. Every field is null until
 * its setter runs.
 */
package com.torsadex.frame.blog.domain;

/**
 * 资讯信息.
 */
public class ImformationBean {

	private String id;
	/**
	 * Paging values are kept as strings here, while SellerShopDomain uses ints for the same names.
	 */
	private String pageNum;
	private String pageSize;
	private String infoTitle;
	private String infoType;
	private String text;
	private String textImgUrl;
	private String userAccount;
	private String shopShortName;
	/**
	 * readNum is kept as text; code that does arithmetic with it must parse it and handle null or
	 * non-numeric values.
	 */
	private String readNum;
	private String praiseNum;
	/**
	 * pubTime is kept exactly as it was set; no date format is checked or applied.
	 */
	private String pubTime;
	private String infoStatus;
	/**
	 * top is a plain string, and no value is checked here for what marks an item as pinned.
	 */
	private String top;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextImgUrl() {
		return textImgUrl;
	}

	public void setTextImgUrl(String textImgUrl) {
		this.textImgUrl = textImgUrl;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setShopShortName(String shopShortName) {
		this.shopShortName = shopShortName;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public void setInfoStatus(String infoStatus) {
		this.infoStatus = infoStatus;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}
}
