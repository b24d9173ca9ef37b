/*
 * Holds one process-wide location record: a coordinate pair and four strings, read and written
 * through plain getters and setters. Nothing synchronises access, so a reader sees whatever the
 * last setter left. Until set, the doubles read 0.0 and the strings read null, so an unset
 * position cannot be told apart from a real 0,0.
 */
package com.torsadex.frame.map;

/**
 * 定位结果(经纬度, 地址, 区县编码, 省份, 城市编码), 整个进程只有一个实例, 由 LocationDemo 填写.
 */
public class MapBean {

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares this
	 * one object.
	 */
	private static final MapBean instance = new MapBean();

	private double longitude;
	private double latitude;
	private String address;
	/** 区县编码 */
	private String getAdCode;
	private String province;
	private String cityCode;

	/**
	 * Private, so the eager field above is the only normal way an instance is made; AppTest calls
	 * it by reflection to copy fresh field values into the shared one.
	 */
	private MapBean() {
	}

	/**
	 * 取得唯一的定位实例
	 */
	public static MapBean getInstance() {
		return instance;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGetAdCode() {
		return getAdCode;
	}

	public void setGetAdCode(String getAdCode) {
		this.getAdCode = getAdCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
