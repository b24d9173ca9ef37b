package com.torsadex.frame.wxapi;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks for JPush tags and aliases.
 */
public class JpushExampleUtil {

	/** Letters, digits, Chinese characters and _ @ ! # $ & * + = . | */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[a-zA-Z0-9_\\u4E00-\\u9FFF@!#$&*+=.|]+$");

	/**
	 * True for a non-empty tag or alias made only of the characters JPush allows.
	 */
	public static boolean isValidTagAndAlias(String s) {
		// Null and "" return false before the pattern is tried.
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		// matches() needs the whole string to match. A space, or a character outside U+4E00 to
		// U+9FFF and the listed symbols, fails it.
		return TAG_ALIAS.matcher(s).matches();
	}
}
