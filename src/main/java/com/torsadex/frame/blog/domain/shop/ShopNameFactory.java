/*
 * Maps a type code string to a localized label from string resources, and returns an empty string
 * for null or unknown codes.
 */
package com.torsadex.frame.blog.domain.shop;

import android.content.Context;

import com.torsadex.frame.R;

public class ShopNameFactory {
	public static String getShopName(Context context, String type) {
		if ("0".equals(type)) {
			return context.getString(R.string.imfo_type0);
		} else if ("1".equals(type)) {
			return context.getString(R.string.imfo_type1);
		} else if ("3".equals(type)) {
			// Code "3" reads imfo_type2 and code "2" reads imfo_type3.
			return context.getString(R.string.imfo_type2);
		} else if ("2".equals(type)) {
			return context.getString(R.string.imfo_type3);
		}else if ("4".equals(type)) {
			return context.getString(R.string.imfo_type4);
		}
		return "";
	}
}
