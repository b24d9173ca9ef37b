package com.torsadex.frame.wxapi;

import android.content.Context;

import com.torsadex.frame.blog.utils.Preferences;

import java.util.Calendar;

/**
 * Whether the stored WeChat tokens have run out. WXEventHandlerIMPL stores, as Strings in
 * Preferences, "access_token_time" and "refresh_token_time" (epoch ms) and "expires_in" (seconds).
 * A missing value counts as run out.
 */
public class WXTokenUtil {

	/** A WeChat refresh token lasts 30 days. */
	private static final long REFRESH_TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;

	/**
	 * True when the access token has expired: now is at or past access_token_time + expires_in
	 * seconds, or either value is missing.
	 */
	public static boolean isTokenInValid(Context context) {
		Object tokenTime = Preferences.getInSharePreferance("access_token_time", "");
		Object expiresIn = Preferences.getInSharePreferance("expires_in", "");
		if (isMissing(tokenTime) || isMissing(expiresIn)) {
			return true;
		}
		// Both values are parsed with parseLong, so a non-numeric stored value throws
		// NumberFormatException. Example: access_token_time 1000000 and expires_in 7200 give
		// 1000000 + 7200 * 1000 = 8200000 ms.
		long expireAt = Long.parseLong(tokenTime.toString()) + Long.parseLong(expiresIn.toString()) * 1000;
		// At the exact expiry instant the token already counts as expired.
		return Calendar.getInstance().getTimeInMillis() >= expireAt;
	}

	/**
	 * True when the refresh token has expired: now is at or past refresh_token_time + 30 days, or
	 * the time is missing.
	 */
	public static boolean isRefreshTokenInValid(Context context) {
		Object refreshTime = Preferences.getInSharePreferance("refresh_token_time", "");
		if (isMissing(refreshTime)) {
			return true;
		}
		// 30 days is 2592000000 ms, which is above the int maximum of 2147483647. The L suffix
		// keeps the product in long.
		long expireAt = Long.parseLong(refreshTime.toString()) + REFRESH_TOKEN_LIFE;
		return Calendar.getInstance().getTimeInMillis() >= expireAt;
	}

	/** A value never stored, or stored empty / "null" (WeChat's answer lacked it). */
	private static boolean isMissing(Object value) {
		// The checks compare against Strings. A stored value of another type counts as missing
		// only when it is null.
		return value == null || "".equals(value) || "null".equals(value);
	}
}
