/*
 * Holds the signed-in seller's own shop, with every field stored as the string the server sent.
 * location and publicityImg are kept as single raw strings, while SellerShopDomain holds publicity
 * images as a list of Plan objects. Customer keeps one instance of this class. Every field starts
 * as null, so the empty ShopInfo that Customer creates returns null from every getter until the
 * values are set.
 */
package com.torsadex.frame.blog.domain;

/**
 * 商家店铺信息(登录商家自己的店铺). 所有字段都是服务器返回的字符串, location 与 publicityImg 也按原样保存为字符串.
 */
public class ShopInfo {

	/**
	 * The paging fields are strings here, while SellerShopDomain uses ints with the same names.
	 */
	private String pageNum;
	private String pageSize;
	/**
	 * id and userAccount are separate fields, and nothing here ties one to the other.
	 */
	private String id;
	private String userAccount;
	private String shopShortName;
	/**
	 * shopType and childShopType are independent strings, and no check links a child type to its
	 * parent type.
	 */
	private String shopType;
	private String childShopType;
	private String shopName;
	private String shopAddress;
	/**
	 * location is one unparsed string; code that needs coordinates must split and parse it, and
	 * handle null.
	 */
	private String location;
	private String shopPhone;
	private String logoUrl;
	private String shopBrief;
	/**
	 * shopScale is stored as text, so sizes must be parsed before they can be compared.
	 */
	private String shopScale;
	/**
	 * publicityImg is one raw string rather than a list; turning it into Plan-like items is left
	 * to the code that reads it.
	 */
	private String publicityImg;
	private String realName;
	private String identityCard;
	private String email;
	private String identityImg;
	private String businessLicense;
	/**
	 * browseNum is a count kept as a string and may be null before the shop is loaded.
	 */
	private String browseNum;
	private String province;
	private String city;
	private String down;
	/**
	 * regTime and updateTime are stored exactly as received, with no date parsing or ordering
	 * check.
	 */
	private String regTime;
	private String updateTime;
	private String validateCode;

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

	public String getShopShortName() {
		return shopShortName;
	}

	public void setShopShortName(String shopShortName) {
		this.shopShortName = shopShortName;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getChildShopType() {
		return childShopType;
	}

	public void setChildShopType(String childShopType) {
		this.childShopType = childShopType;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Any string, including null, is accepted, so readers of getLocation cannot assume a format.
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getShopBrief() {
		return shopBrief;
	}

	public void setShopBrief(String shopBrief) {
		this.shopBrief = shopBrief;
	}

	public String getShopScale() {
		return shopScale;
	}

	public void setShopScale(String shopScale) {
		this.shopScale = shopScale;
	}

	public String getPublicityImg() {
		return publicityImg;
	}

	/**
	 * The whole raw value is replaced at once; there is no way to add a single image.
	 */
	public void setPublicityImg(String publicityImg) {
		this.publicityImg = publicityImg;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentityImg() {
		return identityImg;
	}

	public void setIdentityImg(String identityImg) {
		this.identityImg = identityImg;
	}

	public String getBusinessLicense() {
		return businessLicense;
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}
}
