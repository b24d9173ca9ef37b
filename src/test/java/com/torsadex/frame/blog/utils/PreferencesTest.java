/*
 * Round-trips a seller session through the app_wx_config preferences: saveUser and saveShopInfo
 * write the Customer fields, initUser reads them back into Customer, and clearSharePreferance
 * wipes them. The first test blanks Customer before initUser, so the values it checks can only
 * have come from storage. The password is stored as Base64 of its UTF-8 bytes, which is checked
 * against the raw preference.
 */
package com.torsadex.frame.blog.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.torsadex.frame.AppTest;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.ShopInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.wang.frame.CookieUtil;

public class PreferencesTest extends AppTest {

	private final Customer c = Customer.getInstance();

	private SharedPreferences sp() {
		return app.getSharedPreferences("app_wx_config", Context.MODE_PRIVATE);
	}

	private void saveSeller() {
		c.setSellerid("101");
		c.setUserAccount("13800138001");
		// Chinese letters and punctuation make the Base64 step handle multi-byte UTF-8, not only
		// ASCII.
		c.setSellerPwd("密码eq?>1");
		ShopInfo shop = new ShopInfo();
		shop.setId("1");
		shop.setUserAccount("13800138001");
		shop.setShopName("美家装饰");
		shop.setCity("440300");
		c.setShopInfo(shop);
		Preferences.saveUser();
		Preferences.saveShopInfo();
	}

	@Test
	public void sellerSessionRoundTrip() {
		saveSeller();
		// The expected value is built the same way the stored one should be: Base64 of the UTF-8
		// bytes.
		assertEquals(Base64.getEncoder().encodeToString("密码eq?>1".getBytes(StandardCharsets.UTF_8)),
				sp().getString("sellerpwd", null));
		c.setSeller(false);
		c.setSellerPwd(null);
		c.setUserAccount(null);
		c.setSellerid(null);
		c.setShopInfo(new ShopInfo());
		Preferences.initUser(app);
		assertTrue(c.isSeller());
		assertEquals("101", c.getSellerid());
		assertEquals("13800138001", c.getUserAccount());
		assertEquals("密码eq?>1", c.getSellerPwd());
		assertEquals("1", c.getShopInfo().getId());
		assertEquals("美家装饰", c.getShopInfo().getShopName());
		assertEquals("440300", c.getShopInfo().getCity());
		// The email was never saved, so it stays null after the restore.
		assertNull(c.getShopInfo().getEmail());
	}

	@Test
	public void initUserWithoutSessionOrSellerFlag() {
		c.setNickname("kept");
		// With nothing saved, initUser leaves the nickname set earlier alone.
		Preferences.initUser(app);
		assertEquals("kept", c.getNickname());
		Preferences.saveInSharePreferance("unionid", "u1");
		Preferences.saveInSharePreferance("shopName", "美家装饰");
		// A saved unionid is read, but without the seller flag the seller fields are reset:
		// password "", nickname null, and no shop name even though one was saved.
		Preferences.initUser(app);
		assertEquals("u1", c.getUnionid());
		assertFalse(c.isSeller());
		assertEquals("", c.getSellerPwd());
		assertNull(c.getNickname());
		assertNull(c.getShopInfo().getShopName());
	}

	@Test
	public void clearResetsSessionAndTellsListeners() {
		saveSeller();
		// The name cache is kept apart from the session; the last line shows it survives the
		// clear.
		Preferences.saveNameCache("13800138001");
		// A cookie is set so the clear can be seen removing it.
		CookieUtil.getInstance().setCookie("JSESSIONID=abc");
		Intent[] got = new Intent[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter("login"));
		Preferences.clearSharePreferance();
		// LocalBroadcastManager delivers on the main looper, so the receiver only runs once the
		// looper is idled.
		settle();
		assertTrue(sp().getAll().isEmpty());
		assertFalse(c.isSeller());
		assertNull(c.getUserAccount());
		// After the clear the password is "", not null.
		assertEquals("", c.getSellerPwd());
		assertNull(c.getShopInfo().getShopName());
		assertNull(CookieUtil.getCookie());
		assertEquals("login", got[0].getAction());
		assertEquals("13800138001", Preferences.getNameCache());
	}
}
