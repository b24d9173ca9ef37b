/*
 * Checks WXTokenUtil's two expiry tests against times stored in preferences as strings, set just
 * inside and one millisecond past each bound, and JpushExampleUtil's alias check against strings
 * with and without characters it refuses.
 */
package com.torsadex.frame.wxapi;

import static org.junit.Assert.assertEquals;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.blog.utils.Preferences;

import org.junit.Test;

/** WXTokenUtil's expiry bounds and JpushExampleUtil's alias rule. */
public class WXTokenUtilTest extends AppTest {

	/**
	 * 30 days is 2,592,000,000 ms, more than an int can hold, so 30L makes the whole product long.
	 */
	private static final long DAYS_30 = 30L * 24 * 3600 * 1000;

	private void stored(String key, Object value) {
		// Every value is stored as a string, including numbers and the text "null".
		Preferences.saveInSharePreferance(key, String.valueOf(value));
	}

	@Test
	public void tokensRunOutAtTheirBounds() {
		// With no times stored, both tokens count as run out.
		assertEquals(true, WXTokenUtil.isTokenInValid(app));
		assertEquals(true, WXTokenUtil.isRefreshTokenInValid(app));
		long now = System.currentTimeMillis();
		// 7190 s ago: inside 7200 s, but still invalid until expires_in is stored.
		stored("access_token_time", now - 7200 * 1000 + 10000);
		assertEquals(true, WXTokenUtil.isTokenInValid(app)); // no expires_in
		stored("expires_in", "null");
		assertEquals(true, WXTokenUtil.isTokenInValid(app));
		stored("expires_in", 7200);
		assertEquals(false, WXTokenUtil.isTokenInValid(app));
		// One millisecond past 7200 s, so run out.
		stored("access_token_time", now - 7200 * 1000 - 1);
		assertEquals(true, WXTokenUtil.isTokenInValid(app));
		// The refresh token's bound is 30 days, whatever expires_in says.
		stored("refresh_token_time", now - DAYS_30 + 10000);
		assertEquals(false, WXTokenUtil.isRefreshTokenInValid(app));
		stored("refresh_token_time", now - DAYS_30 - 1);
		assertEquals(true, WXTokenUtil.isRefreshTokenInValid(app));
	}

	@Test
	public void aliasesTakeOnlyJpushCharacters() {
		for (String ok : new String[] {"13800138001", "oUnion_Customer0001", "李华", "a@b!c#d$e&f*g+h=i.j|k"}) {
			assertEquals(ok, true, JpushExampleUtil.isValidTagAndAlias(ok));
		}
		// null, empty, a space, a hyphen, a slash, a full-width comma, an accented letter and a
		// newline are all refused.
		for (String bad : new String[] {null, "", "a b", "a-b", "a/b", "李华，", "é", "a\n"}) {
			assertEquals(bad, false, JpushExampleUtil.isValidTagAndAlias(bad));
		}
	}
}
