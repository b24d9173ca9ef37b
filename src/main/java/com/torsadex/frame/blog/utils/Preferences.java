/*
 * Persists the signed-in user's profile and shop details in a private SharedPreferences file, and
 * copies them back into the shared Customer singleton and its ShopInfo. init must run first: each
 * method checks the static stores or context for null and otherwise does nothing, and reads then
 * return null. saveUser and saveShopInfo write through saveInSharePreferance, while initUser and
 * restoreShopInfo read back through getInSharePreferance. clearSharePreferance wipes the store,
 * resets Customer and the cookie, then sends a local "login" broadcast. A second file caches only
 * the account name, and neither clear method touches it.
 */
package com.torsadex.frame.blog.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.ShopInfo;

import java.nio.charset.Charset;

import org.wang.frame.CookieUtil;

public class Preferences {
	/**
	 * Main store, file "app_wx_config", holding the user, login-flag and shop keys; it stays null
	 * until init runs.
	 */
	private static SharedPreferences sp = null;
	/**
	 * Separate store, file "app_user_cache", for the account name only, so it outlives clear and
	 * clearSharePreferance.
	 */
	private static SharedPreferences spName = null;
	private static Preferences instance = new Preferences();
	/**
	 * Kept from init for the broadcast in loginUpdateUerinfo; without init no broadcast is sent.
	 */
	private static Context context;
	
	public static Preferences getInstance(){
		return instance;
	}
	
	/**
	 * Must run before any other call; the context is then held in a static field for as long as
	 * the class is loaded.
	 */
	public static void init(Context context){
		Preferences.context = context;
		sp = context.getSharedPreferences("app_wx_config", Context.MODE_PRIVATE);
		spName = context.getSharedPreferences("app_user_cache", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Empties only the main store; unlike clearSharePreferance, it leaves Customer, the cookie and
	 * broadcast receivers untouched.
	 */
	public static void clear(){
		if(sp!=null){
			Editor editor = sp.edit();
			editor.clear();
            editor.commit();	
		}
	}
	
	/**
	 * value decides which typed put is used: Strings and Booleans are written, and anything else,
	 * including null, is skipped, so a null never removes an older entry. commit runs
	 * synchronously in every case.
	 */
	public static void saveInSharePreferance(String key,Object value){
		
		if(sp!=null){
			Editor edit = sp.edit();
			if(value!=null && value instanceof String)
				edit.putString(key, value.toString());
			else if(value!=null && value instanceof Boolean){
				edit.putBoolean(key, (Boolean)value);
			}
			edit.commit();
			
		}
		
	}
	
	/**
	 * value acts only as a type hint, not as a default: a String hint returns the stored string or
	 * null, a Boolean hint returns the stored flag or false, and any other or null hint returns
	 * null. For example, getInSharePreferance("city", "") on an empty store gives null, not "".
	 */
	public static Object getInSharePreferance(String key,Object value){
		Object obj=null; 
		if(sp!=null && value!=null){
			if(value!=null && value instanceof String){
				obj = sp.getString(key, null);
			}
			else if(value!=null && value instanceof Boolean){
				obj = sp.getBoolean(key, false);
			}
		}
		
		return obj;
	}
	
	/**
	 * Logs out: wipes the main store, then resets the Customer fields this class manages and its
	 * shop, clears the cookie and notifies receivers. The name cache in spName is kept.
	 */
	public static void clearSharePreferance(){
		if(sp!=null){
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
			Customer customer = Customer.getInstance();
			customer.setCity(null);
			customer.setCountry(null);
			customer.setHeadimgurl(null);
			customer.setLanguage(null);
			customer.setNickname(null);
			customer.setProvince(null);
			customer.setSex(null);
			customer.setUnionid(null);
			customer.setUserAccount(null);
			customer.setUserShortName(null);
			customer.setSetTagSuccess(false);
			customer.setSetLoginAliSuccess(false);
			customer.setGetUserInfoSuccess(false);
			customer.setGetTokenSuccess(false);
			customer.setSeller(false);
			customer.setSellerName(null);
			customer.setSellerid(null);
			customer.setUserPhone(null);
			// Set to an empty string rather than null, matching the fallback initUser uses for a
			// missing password.
			customer.setSellerPwd("");
			// A fresh ShopInfo, so a later restoreShopInfo fills a new object instead of the
			// previous seller's.
			customer.setShopInfo(new ShopInfo());
			
        	CookieUtil.getInstance().setCookie(null);
			// The broadcast is sent last, so receivers see the already-cleared Customer.
			loginUpdateUerinfo();
		}
	}
	
	/**
	 * Sends an in-process local broadcast with action "login" and a fixed "ok" extra; nothing is
	 * sent before init.
	 */
	public static void loginUpdateUerinfo(){
		if(context !=null){
			LocalBroadcastManager localBroadcastManager =LocalBroadcastManager.getInstance(context);
			Intent intent = new Intent();
			intent.putExtra("ok", "this is data from broadcast ");
			intent.setAction("login");
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Rebuilds Customer from the main store; a store with neither unionid nor sellerId counts as
	 * having no saved user, and Customer is then left as it is.
	 */
	public static void initUser(Context context){

		Object unionid = Preferences.getInSharePreferance("unionid", "");
		Object sellerId = Preferences.getInSharePreferance("sellerId", "");
		// Each id comes back null when its key is absent (see getInSharePreferance), so either one
		// is enough to continue restoring.
		if(unionid==null && sellerId==null) return;

		Object isSeller = Preferences.getInSharePreferance("isSeller", false);
		Object nickname = Preferences.getInSharePreferance("nickname", "");
		Object sex = Preferences.getInSharePreferance("sex", "");
		Object userShortName = Preferences.getInSharePreferance("userShortName", "");
		Object language = Preferences.getInSharePreferance("language", "");
		Object city = Preferences.getInSharePreferance("city", "");
		Object province = Preferences.getInSharePreferance("province", "");
		Object country = Preferences.getInSharePreferance("country", "");
		Object headimgurl = Preferences.getInSharePreferance("headimgurl", "");
		Object getTokenSuccess = Preferences.getInSharePreferance("getTokenSuccess", false);
		Object getUserInfoSuccess = Preferences.getInSharePreferance("getUserInfoSuccess", false);
		Object setTagSuccess = Preferences.getInSharePreferance("setTagSuccess", false);
		Object setLoginAliSuccess = Preferences.getInSharePreferance("setLoginAliSuccess", false);
		Object name = Preferences.getInSharePreferance("sellerName", "");
		Object pwd = Preferences.getInSharePreferance("sellerpwd", "");
		Object userPhone = Preferences.getInSharePreferance("userPhone", "");
		Object userAccount = Preferences.getInSharePreferance("userAccount", "");

		Customer customer = Customer.getInstance();
		customer.setCity(city == null ? null : city.toString());
		customer.setCountry(country == null ? null : country.toString());
		customer.setHeadimgurl(headimgurl == null ? null : headimgurl.toString());
		customer.setLanguage(language == null ? null : language.toString());
		customer.setNickname(nickname == null ? null : nickname.toString());
		customer.setProvince(province == null ? null : province.toString());
		customer.setSex(sex == null ? null : sex.toString());
		customer.setUnionid(unionid == null ? null : unionid.toString());
		// Boolean reads past the early return always give a Boolean (false when absent), so the
		// false branch only guards the cast.
		customer.setGetTokenSuccess(getTokenSuccess instanceof Boolean ? (Boolean)getTokenSuccess : false);
		customer.setGetUserInfoSuccess(getUserInfoSuccess instanceof Boolean ? (Boolean)getUserInfoSuccess : false);
		customer.setSetTagSuccess(setTagSuccess instanceof Boolean ? (Boolean)setTagSuccess : false);
		customer.setSetLoginAliSuccess(setLoginAliSuccess instanceof Boolean ? (Boolean)setLoginAliSuccess : false);
		customer.setSeller(isSeller instanceof Boolean ? (Boolean)isSeller : false);
		customer.setSellerName(name == null ? null : name.toString());
		// saveUser stores the password Base64 encoded, and this branch reverses that; a stored
		// value that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		if (pwd == null) {
			customer.setSellerPwd("");
		}
		else {
			byte[] decoded = Base64.decode(((String)pwd).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
			customer.setSellerPwd(new String(decoded, Charset.forName("UTF-8")));
		}
		customer.setSellerid(sellerId == null ? null : sellerId.toString());
		customer.setUserAccount(userAccount == null ? null : userAccount.toString());
		customer.setUserPhone(userPhone == null ? null : userPhone.toString());
		customer.setUserShortName(userShortName == null ? null : userShortName.toString());

		// Shop fields are restored only for sellers, into the ShopInfo that Customer already
		// holds.
		if (customer.isSeller()) {
			restoreShopInfo();
		}
	}

	/**
	 * Saves the seller login; isSeller and setLoginAliSuccess are written as true whatever
	 * Customer holds. getSellerPwd must not be null, since getBytes is called on it. Null fields
	 * are skipped by saveInSharePreferance, so their old stored values remain.
	 */
	public static void saveUser () {
		Customer customer = Customer.getInstance();
		Preferences.saveInSharePreferance("isSeller", true);
		Preferences.saveInSharePreferance("sellerId", customer.getSellerid());
		Preferences.saveInSharePreferance("userPhone", customer.getUserPhone());
		Preferences.saveInSharePreferance("setLoginAliSuccess", true);
		Preferences.saveInSharePreferance("sellerName", customer.getSellerName());
		// NO_WRAP keeps the output on one line, matching the decode in initUser; "abc" is saved as
		// "YWJj".
		byte[] enCode = Base64.encode(customer.getSellerPwd().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);//使用base编译
		Preferences.saveInSharePreferance("sellerpwd", new String(enCode, Charset.forName("UTF-8")));
		Preferences.saveInSharePreferance("userAccount", customer.getUserAccount());
		Preferences.saveInSharePreferance("headimgurl", customer.getHeadimgurl());
		Preferences.saveInSharePreferance("userShortName", customer.getUserShortName());
	}
	
	/**
	 * Writes each ShopInfo field into the main store under its own key, keeping only String or
	 * Boolean values. userAccount, province and city are also user keys that initUser reads, so a
	 * shop value saved here replaces the user's value.
	 */
	public static void saveShopInfo () {
		Customer customer = Customer.getInstance();
		ShopInfo shopinfo = customer.getShopInfo();
		Preferences.saveInSharePreferance("pageNum", shopinfo.getPageNum());
		Preferences.saveInSharePreferance("pageSize", shopinfo.getPageSize());
		Preferences.saveInSharePreferance("id", shopinfo.getId());
		Preferences.saveInSharePreferance("userAccount", shopinfo.getUserAccount());
		Preferences.saveInSharePreferance("shopShortName", shopinfo.getShopShortName());
		Preferences.saveInSharePreferance("childShopType", shopinfo.getChildShopType());
		Preferences.saveInSharePreferance("shopName", shopinfo.getShopName());
		Preferences.saveInSharePreferance("shopAddress", shopinfo.getShopAddress());
		Preferences.saveInSharePreferance("location", shopinfo.getLocation());
		Preferences.saveInSharePreferance("shopPhone", shopinfo.getShopPhone());
		Preferences.saveInSharePreferance("logoUrl", shopinfo.getLogoUrl());
		Preferences.saveInSharePreferance("shopBrief", shopinfo.getShopBrief());
		Preferences.saveInSharePreferance("shopScale", shopinfo.getShopScale());
		Preferences.saveInSharePreferance("publicityImg", shopinfo.getPublicityImg());
		Preferences.saveInSharePreferance("realName", shopinfo.getRealName());
		Preferences.saveInSharePreferance("identityCard", shopinfo.getIdentityCard());
		Preferences.saveInSharePreferance("email", shopinfo.getEmail());
		Preferences.saveInSharePreferance("identityImg", shopinfo.getIdentityImg());
		Preferences.saveInSharePreferance("browseNum", shopinfo.getBrowseNum());
		Preferences.saveInSharePreferance("province", shopinfo.getProvince());
		Preferences.saveInSharePreferance("city", shopinfo.getCity());
		Preferences.saveInSharePreferance("down", shopinfo.getDown());
		Preferences.saveInSharePreferance("regTime", shopinfo.getRegTime());
		Preferences.saveInSharePreferance("updateTime", shopinfo.getUpdateTime());
		Preferences.saveInSharePreferance("validateCode", shopinfo.getValidateCode());
	}

	/**
	 * Counterpart of saveShopInfo, filling Customer's current ShopInfo in place. Absent keys give
	 * null rather than "", and the String casts assume each key was stored as a string.
	 */
	public static void restoreShopInfo () {
		Customer customer = Customer.getInstance();
		ShopInfo shopinfo = customer.getShopInfo();
		shopinfo.setPageNum((String)Preferences.getInSharePreferance("pageNum", ""));
		shopinfo.setPageSize((String)Preferences.getInSharePreferance("pageSize", ""));
		shopinfo.setId((String)Preferences.getInSharePreferance("id", ""));
		shopinfo.setUserAccount((String)Preferences.getInSharePreferance("userAccount", ""));
		shopinfo.setShopShortName((String)Preferences.getInSharePreferance("shopShortName", ""));
		shopinfo.setChildShopType((String)Preferences.getInSharePreferance("childShopType", ""));
		shopinfo.setShopName((String)Preferences.getInSharePreferance("shopName", ""));
		shopinfo.setShopAddress((String)Preferences.getInSharePreferance("shopAddress", ""));
		shopinfo.setLocation((String)Preferences.getInSharePreferance("location", ""));
		shopinfo.setShopPhone((String)Preferences.getInSharePreferance("shopPhone", ""));
		shopinfo.setLogoUrl((String)Preferences.getInSharePreferance("logoUrl", ""));
		shopinfo.setShopBrief((String)Preferences.getInSharePreferance("shopBrief", ""));
		shopinfo.setShopScale((String)Preferences.getInSharePreferance("shopScale", ""));
		shopinfo.setPublicityImg((String)Preferences.getInSharePreferance("publicityImg", ""));
		shopinfo.setRealName((String)Preferences.getInSharePreferance("realName", ""));
		shopinfo.setIdentityCard((String)Preferences.getInSharePreferance("identityCard", ""));
		shopinfo.setEmail((String)Preferences.getInSharePreferance("email", ""));
		shopinfo.setIdentityImg((String)Preferences.getInSharePreferance("identityImg", ""));
		shopinfo.setBrowseNum((String)Preferences.getInSharePreferance("browseNum", ""));
		shopinfo.setProvince((String)Preferences.getInSharePreferance("province", ""));
		shopinfo.setCity((String)Preferences.getInSharePreferance("city", ""));
		shopinfo.setDown((String)Preferences.getInSharePreferance("down", ""));
		shopinfo.setRegTime((String)Preferences.getInSharePreferance("regTime", ""));
		shopinfo.setUpdateTime((String)Preferences.getInSharePreferance("updateTime", ""));
		shopinfo.setValidateCode((String)Preferences.getInSharePreferance("validateCode", ""));
	}

	/**
	 * Stores the account name in the separate cache so it survives both clear methods; per
	 * putString, passing a null name removes the entry.
	 */
	public static void saveNameCache(String name) {
		if(spName!=null){
			Editor editor = spName.edit();
			editor.putString("userAccount", name);
			editor.commit();
		}
	}

	/**
	 * Returns the cached account name, or null before init or when no name was saved.
	 */
	public static String getNameCache() {
		String name = null;
		if (spName != null) {
			name = spName.getString("userAccount", null);
		}
		return name;
	}
}
