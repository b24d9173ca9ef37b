/*
 * Holds the profile of the current member or seller, and flags for each login step, in one
 * instance per process. Every caller of getInstance reads and writes the same fields. Getters and
 * setters only store and return values and do no checking.
 */
package com.torsadex.frame.blog.domain;

/**
 * 当前用户(会员或商家)信息, 整个进程只有一个实例.
 */
public class Customer {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no lazy setup.
	 */
	private static final Customer instance = new Customer();

	/**
	 * Private, so getInstance is the only way to reach the user record.
	 */
	private Customer() {
	}

	/**
	 * 取得唯一的用户实例
	 */
	public static Customer getInstance() {
		return instance;
	}

	private String sellerid;
	private String sellerName;
	/**
	 * This is the only string field that starts as "", so getSellerPwd returns "" rather than null
	 * before anything is stored.
	 */
	private String sellerPwd = "";
	/**
	 * All the other string fields stay null until their setters run, so readers must handle null,
	 * for example before a login fills them.
	 */
	private String userAccount;
	private String userPhone;
	private String userShortName;
	private String headimgurl;
	private String nickname;
	private String unionid;
	private String city;
	private String country;
	private String province;
	private String language;
	private String sex;
	private String openid;
	/** 从不为 null: 未设置其它店铺前是一个空的 ShopInfo. */
	private ShopInfo shopInfo = new ShopInfo();
	/**
	 * Starts as false, so a fresh process treats the user as not a seller until setSeller(true) is
	 * called.
	 */
	private boolean seller;
	/**
	 * Each of these step flags starts as false and changes only when its setter is called. Nothing
	 * here resets them, so a value stays until it is set again.
	 */
	private boolean getTokenSuccess;
	private boolean getUserInfoSuccess;
	private boolean setTagSuccess;
	private boolean setLoginAliSuccess;

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerPwd() {
		return sellerPwd;
	}

	public void setSellerPwd(String sellerPwd) {
		this.sellerPwd = sellerPwd;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserShortName() {
		return userShortName;
	}

	public void setUserShortName(String userShortName) {
		this.userShortName = userShortName;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopInfo shopInfo) {
		// No null check: passing null here makes getShopInfo return null, which breaks the
		// never-null rule stated on the field.
		this.shopInfo = shopInfo;
	}

	public boolean isSeller() {
		return seller;
	}

	public void setSeller(boolean seller) {
		this.seller = seller;
	}

	public void setGetTokenSuccess(boolean getTokenSuccess) {
		this.getTokenSuccess = getTokenSuccess;
	}

	public boolean isGetUserInfoSuccess() {
		return getUserInfoSuccess;
	}

	public void setGetUserInfoSuccess(boolean getUserInfoSuccess) {
		this.getUserInfoSuccess = getUserInfoSuccess;
	}

	public boolean isSetTagSuccess() {
		return setTagSuccess;
	}

	public void setSetTagSuccess(boolean setTagSuccess) {
		this.setTagSuccess = setTagSuccess;
	}

	public void setSetLoginAliSuccess(boolean setLoginAliSuccess) {
		this.setLoginAliSuccess = setLoginAliSuccess;
	}
}
