/*
 * Converts between six district codes and their display names, using string-array resources, with
 * different fallbacks in each direction.
 */
package com.torsadex.frame.blog.utils;

import android.content.Context;
import android.content.res.Resources;

import com.torsadex.frame.R;

public class CityAdapter {

	/**
	 * Codes 440303 to 440308 pick indexes 0 to 5 of R.array.date, so that array needs at least six
	 * entries. Any other code, including null, returns R.string.city_shenzhen instead. For
	 * example, "440305" gives names[2].
	 */
	public static String getDownNameByCode(Context cxt, String downCode) {
		Resources resources = cxt.getResources();
		String downName = "";
		String[] names = resources.getStringArray(R.array.date);
		if ("440303".equals(downCode)) {
			downName=names[0];
		} else if ("440304".equals(downCode)) {
			downName=names[1];
		} else if ("440305".equals(downCode)) {
			downName=names[2];
		} else if ("440306".equals(downCode)) {
			downName=names[3];
		} else if ("440307".equals(downCode)) {
			downName=names[4];
		} else if ("440308".equals(downCode)) {
			downName=names[5];
		} else {
			downName=cxt.getString(R.string.city_shenzhen);
		}
		return downName;
	}
	
	/**
	 * This is the reverse lookup, into R.array.citycode by a matching name. An unknown or null
	 * name gives "" rather than a fallback name.
	 */
	public static String getDownCodeByName(Context cxt, String downName) {
		Resources resources = cxt.getResources();
		String downCode = "";
		String[] codes = resources.getStringArray(R.array.citycode);
		if ("罗湖区".equals(downName)) {
			downCode=codes[0];
		} else if ("福田区".equals(downName)) {
			downCode=codes[1];
		} else if ("南山区".equals(downName)) {
			downCode=codes[2];
		} else if ("宝安区".equals(downName)) {
			downCode=codes[3];
		} else if ("龙岗区".equals(downName)) {
			downCode=codes[4];
		} else if ("盐田区".equals(downName)) {
			downCode=codes[5];
		} else {
			downCode="";
		}
		return downCode;
	}


}
