/*
 * Holds one seller shop from a result list, mostly as strings, with two int paging fields and a
 * list of Plan entries. Unlike ShopInfo, which keeps publicity images as one string, this class
 * holds them as Plan objects in a list that is created with each instance. Plans are added by
 * calling getPublicityImg and adding to the returned list, because there is no setter.
 */
package com.torsadex.frame.blog.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家店铺(搜索结果与我的收藏列表中的一项).
 */
public class SellerShopDomain {

	/**
	 * These are ints, so they start at 0, not null; a value of 0 can mean either "not set" or a
	 * real zero.
	 */
	private int pageSize;
	private int pageNum;
	/**
	 * id and shopId are separate fields, and nothing here makes them equal.
	 */
	private String id;
	private String userAccount;
	private String shopShortName;
	private String identityCard;
	private String childShopType;
	private String shopType;
	private String shopName;
	private String shopAddress;
	private String logoUrl;
	/**
	 * locationid and position are stored as given, with no parsing into coordinates.
	 */
	private String locationid;
	private String position;
	private String shopPhone;
	private String shopId;
	private String shopBrief;
	private String shopScale;
	private String realName;
	private String email;
	private String identityImg;
	private String businessLicense;
	/**
	 * browseNum is a count kept as a string.
	 */
	private String browseNum;
	private String province;
	private String city;
	private String down;
	private String regTime;
	private String updateTime;
	private String validateCode;
	/**
	 * distance is kept as text, so sorting by it needs a parse step, or "12" would sort before
	 * "9".
	 */
	private String distance;
	/**
	 * auth is stored as given, and no values are checked here.
	 */
	private String auth;
	/** 店铺的方案列表, 由 Parser 逐个加入. */
	private final List<Plan> publicityImg = new ArrayList<Plan>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getShopShortName() {
		return shopShortName;
	}

	public void setShopShortName(String shopShortName) {
		this.shopShortName = shopShortName;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public void setChildShopType(String childShopType) {
		this.childShopType = childShopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setLocationid(String locationid) {
		this.locationid = locationid;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShopBrief(String shopBrief) {
		this.shopBrief = shopBrief;
	}

	public void setShopScale(String shopScale) {
		this.shopScale = shopScale;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdentityImg(String identityImg) {
		this.identityImg = identityImg;
	}

	public void setBusinessLicense(String businessLicense) {
		this.businessLicense = businessLicense;
	}

	public String getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(String browseNum) {
		this.browseNum = browseNum;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this shop. It is empty,
	 * never null, when no plans were added.
	 */
	public List<Plan> getPublicityImg() {
		return publicityImg;
	}

	/**
	 * 店铺的一个方案.
	 */
	public static class Plan {

		/**
		 * Every Plan field is a string with only a setter, so a Plan can be filled in but not read
		 * through this class.
		 */
		private String planId;
		private String planHouseType;
		private String planArea;
		/**
		 * planArea and planBudget are kept as text, like the matching order fields.
		 */
		private String planBudget;
		private String planImg;
		private String planText;

		public void setPlanId(String planId) {
			this.planId = planId;
		}

		public void setPlanHouseType(String planHouseType) {
			this.planHouseType = planHouseType;
		}

		public void setPlanArea(String planArea) {
			this.planArea = planArea;
		}

		public void setPlanBudget(String planBudget) {
			this.planBudget = planBudget;
		}

		public void setPlanImg(String planImg) {
			this.planImg = planImg;
		}

		public void setPlanText(String planText) {
			this.planText = planText;
		}
	}
}
