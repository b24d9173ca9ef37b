/*
 * Runs WeChat sign-in and share results, then signs the user in to the app's own server. Each
 * stage stores what it gets in the shared Customer singleton and in preferences. loginWX picks the
 * next missing stage: start a WeChat auth request, refresh a stored token, fetch the WeChat
 * profile, or post a server login as a seller or as a buyer keyed by unionid. WeChat answers
 * arrive through onResp, and each successful stage calls the next one, ending in loginAli, or in
 * sellerLogin followed by getShopDetail. One LoginStep listener hears the final outcome, and the
 * type field records whether the last WeChat exchange was a login or a share.
 */
package com.torsadex.frame.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.ShopInfo;
import com.torsadex.frame.blog.utils.Preferences;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.CookieUtil;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;

/**
 * Receives WeChat SDK callbacks and chains the HTTP requests that follow them, reporting results
 * to a single LoginStep listener.
 */
public class WXEventHandlerIMPL implements IWXAPIEventHandler {

	/**
	 * Value of type when the last WeChat exchange was a share; it is also the starting value.
	 */
	public static final int SHARETOWX = 0;
    
	/**
	 * Value of type when the last WeChat exchange was an auth (login) request.
	 */
	public static final int LOGINWX = 1;
	
	public static final int BINDWX = 2;
	
	private Context context;
	
	private IWXAPI api;
	
	private KJHttp kjh;
	
	private LoginStep loginStep;
		
	/**
	 * Set by setType and by onResp from the response's command type. onResp reads it to pick login
	 * or share callbacks, and getWXUseInfo reads it to decide whether to go on to the server
	 * login.
	 */
	private int type = SHARETOWX;
	
	/**
	 * getInstance builds this once and then returns it; later calls ignore the context they pass,
	 * so the listener chosen at first construction stays until setLoginStep replaces it.
	 */
	private static WXEventHandlerIMPL instance = null;
	
	public static WXEventHandlerIMPL getInstance(Context context){		
		if(instance == null){
			instance = new WXEventHandlerIMPL(context);
		}
		return instance;
	}
	
	/**
	 * Builds the HTTP client and the WeChat API handle. If the context is the entry activity it
	 * becomes the listener. If it is any Activity, its launch intent is passed to handleIntent, so
	 * a WeChat response carried by that intent reaches onResp during construction.
	 */
	public WXEventHandlerIMPL(Context context){
		
		// Keeps only the application context, because the instance is held in a static field and
		// outlives the activity that created it.
		this.context = context.getApplicationContext();
		
		if(context instanceof WXEntryActivity){
			setLoginStep((WXEntryActivity)context);
		}
		HttpConfig config = new HttpConfig();
		
        kjh = new KJHttp(config);
		
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		
		if(context instanceof Activity){
        	api.handleIntent(((Activity)context).getIntent(), this);
        }
	} 
	
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Works out the command type from the response bundle, then routes on errCode: ERR_OK sends a
	 * login to the token exchange and a share to shareSuccess; any other code calls loginFailed or
	 * shareFailed to match the type.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d("onResp", "onResp: "+context);
		
		Bundle bundle = new Bundle();
		if(resp!= null)
			resp.toBundle(bundle);
		
		// Command type 1 switches to login mode and 2 to share mode; any other value leaves type
		// as it was, whether from setType or from an earlier response.
		if(bundle != null && bundle.getInt("_wxapi_command_type") == 1){
			type = LOGINWX;
		}else if(bundle != null && bundle.getInt("_wxapi_command_type") == 2){
			type = SHARETOWX;
		}
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(type == LOGINWX){
				getWSAccess_Token(bundle);
			}else if(type == SHARETOWX){
				if(loginStep != null)
					loginStep.shareSuccess();
			}
			break;
		default:
			
			if(type == LOGINWX){
				if(loginStep != null)
					loginStep.loginFailed();
			}else if(type == SHARETOWX){
				if(loginStep != null)
					loginStep.shareFailed();
			}
			
			break;
		}
	}
	
	
	/**
	 * The branches are checked in order and only the first match runs. A buyer without WeChat gets
	 * a toast. A buyer whose token is invalid gets a refresh or a fresh auth. Anyone without a
	 * fetched profile gets the profile request. A seller with an account logs in to the server
	 * directly, and everyone else does the buyer login.
	 */
	public void loginWX(){
		Customer customer = Customer.getInstance();
		if(!customer.isSeller() && !api.isWXAppInstalled()){
			Toast.makeText(context, "Please install wechat", Toast.LENGTH_SHORT).show();
			if(customer.isSeller() && customer.getSellerid() != null){
				sellerLogin(customer.getSellerName(), customer.getSellerPwd(), false);
			}
		}else if(!customer.isSeller() 
				&& (WXTokenUtil.isTokenInValid(context))){
			// The stored refresh token counts as usable only if WXTokenUtil accepts it and it is
			// neither empty nor the literal text "null". Otherwise sendLogin starts a full WeChat
			// auth.
			Object refresh_token = Preferences.getInSharePreferance("refresh_token", "");
			if( ! WXTokenUtil.isRefreshTokenInValid(context) &&
					refresh_token != null && !"".equals(refresh_token) && !"null".equals(refresh_token) )
				refreshWSAccess_Token(refresh_token==null?"":refresh_token.toString());
			else 
				sendLogin();
		}else if(!customer.isGetUserInfoSuccess()){
			// Missing stored values are turned into empty strings before the profile request.
			Object access_token = Preferences.getInSharePreferance("access_token", "");
			Object openid = Preferences.getInSharePreferance("openid", "");
			getWXUseInfo(access_token==null?"":access_token.toString(), openid==null?"":openid.toString());
		}else if(customer.isSeller() && customer.getUserAccount() != null){
			sellerLogin(customer.getUserAccount(), customer.getSellerPwd(), false);
		}else{
			loginAli(false);
		}
	}
	
	/**
	 * Swaps the auth code from a SendAuth response for tokens using the authorization_code grant.
	 * It acts only when the response state equals the one sendLogin sets; any other bundle is
	 * ignored and no listener callback runs.
	 */
	private void getWSAccess_Token(Bundle bundle){

		if(bundle != null){
			if("eq_longin".equals(bundle.getString("_wxapi_sendauth_resp_state"))){
				String code = bundle.getString("_wxapi_sendauth_resp_token");
				
				String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code=" + code + "&" + "grant_type=authorization_code";
				HttpParams p = new HttpParams();
				kjh.jsonGet(requestUrl, p, new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (t != null) {
							JSONObject jo;
							Customer customer = Customer.getInstance();
							try {
								jo = new JSONObject(t);
								//存储access_token,openid
								if("invalid code".equals(jo.optString("errmsg"))){
									//微信登录信息过期
									Preferences.clear();
									sendLogin();
									return;
								}
								// The null fallback matters: if the reply has no access_token,
								// null is stored and getWXUseInfo then skips the profile request.
								String access_token = jo.optString("access_token", null);
								String refresh_token = jo.optString("refresh_token");
								String openid =  jo.optString("openid");
								String unionid =  jo.optString("unionid");
								String scope = jo.optString("scope");
								String expires_in = jo.optString("expires_in");
								// Both timestamps share the current epoch milliseconds, stored as
								// text.
								String access_token_time = Calendar.getInstance().getTimeInMillis()+"";
								String refresh_token_time = access_token_time;
															
								// optString without a fallback gives "" rather than null, so this
								// test reduces to "differs from the stored value". If the stored
								// token is A and the reply brings A, refresh_token_time is kept;
								// if it brings B or nothing (""), it is reset to now.
								if(refresh_token != null && !refresh_token.equals(Preferences.getInSharePreferance("refresh_token", ""))){
									Preferences.saveInSharePreferance("refresh_token_time", refresh_token_time);
								}
								Preferences.saveInSharePreferance("access_token", access_token);
								Preferences.saveInSharePreferance("refresh_token", refresh_token);
								Preferences.saveInSharePreferance("openid", openid);
								Preferences.saveInSharePreferance("unionid", unionid);
								Preferences.saveInSharePreferance("scope", scope);
								Preferences.saveInSharePreferance("expires_in", expires_in);
								Preferences.saveInSharePreferance("access_token_time", access_token_time);
								
								Preferences.saveInSharePreferance("getTokenSuccess", true);
								
							    customer.setUnionid(unionid);
							    customer.setGetTokenSuccess(true);						    
								//得到token以后获取用户信息
								getWXUseInfo(access_token, openid);
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
						}
					}

					// A network failure of the token exchange ends the login with loginFailed.
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						if(loginStep != null)
							loginStep.loginFailed();
					}

					
				});
				
			
			}
		}
		
	}
	
	/**
	 * Fetches the WeChat profile for the token and openid and copies it into preferences and
	 * Customer. A null token sends no request and fires no callback.
	 */
	private void getWXUseInfo(String access_token, String openid){
		if(access_token != null) {
			String location = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ access_token + "&openid=" + openid;
			HttpParams p = new HttpParams();
			
			kjh.jsonGet(location, p, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (t != null) {
						JSONObject jo;
						try {
							jo = new JSONObject(t);
							String nickname = jo.optString("nickname", null);
							String sex = jo.optString("sex", "");
							String language = jo.optString("language");
							String city = jo.optString("city");
							String province = jo.optString("province");
							String country = jo.optString("country");
							String headimgurl = jo.optString("headimgurl");
							String unionid = jo.optString("unionid");
							
							Preferences.saveInSharePreferance("nickname", nickname);
							Preferences.saveInSharePreferance("sex", sex);
							Preferences.saveInSharePreferance("language", language);	
							Preferences.saveInSharePreferance("city", city);
							Preferences.saveInSharePreferance("province", province);
							Preferences.saveInSharePreferance("country", country);
							Preferences.saveInSharePreferance("getUserInfoSuccess", true);
							
							Customer customer = Customer.getInstance();
							
							customer.setCity(city);
							customer.setCountry(country);
							
							// The WeChat avatar is used only when Customer has no head image yet,
							// so an image already set by loginAli or sellerLogin is kept. Empty
							// and "null" URLs are skipped.
							if((customer.getHeadimgurl() == null || "".equals(customer.getHeadimgurl())) && !"".equals(headimgurl) 
									&& !"null".equals(headimgurl) && headimgurl != null){
								customer.setHeadimgurl(headimgurl);
								Preferences.saveInSharePreferance("headimgurl", headimgurl);
							}
							customer.setLanguage(language);
							customer.setNickname(nickname);
							customer.setProvince(province);
							customer.setSex(sex);
							customer.setUnionid(unionid);
							
							customer.setGetUserInfoSuccess(true);
							
							// In share mode the chain stops here. In login mode a seller with a
							// name goes through sellerLogin, and anyone else through loginAli.
							if(type == LOGINWX){
								if(customer.isSeller() && customer.getSellerName() != null){
									sellerLogin(customer.getSellerName(), customer.getSellerPwd(), false);
								}
								else{
									loginAli(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
	
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					if(loginStep != null)
						loginStep.loginFailed();
				}
				
			});
		}	
		
	}
	
	/**
	 * Handles the result of JPush alias registration; a result with an empty alias is ignored.
	 * Code 0 marks success. Any other code marks failure and schedules one retry 60,000 ms later
	 * on the main looper, which runs only if an account exists and no success has been recorded
	 * since.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if (!"".equals(alias)) {
				Customer customer =  Customer.getInstance();
				switch (code) {
				case 0:
					customer.setSetTagSuccess(true);
					break;
				 default:
					 // retry setting the alias one minute later
					 new Handler(context.getMainLooper()).postDelayed(new Runnable(){
						@Override
						public void run() {
							Customer customer =  Customer.getInstance();
							if(customer.getUserAccount() != null && !customer.isSetTagSuccess())
							setAlias(customer.getUserAccount()==null?"":customer.getUserAccount());
						}}, 1000*60);
					 // The flag is set to false after the retry is posted, but the retry runs
					 // later and so sees this value unless a success arrives first.
					 customer.setSetTagSuccess(false);
					 break;
				}
				
				// The flag is also persisted, so the last outcome is stored.
				Preferences.saveInSharePreferance("setTagSuccess", customer.isSetTagSuccess());
			}
		}
	};
	
	/**
	 * Null aliases and aliases rejected by JpushExampleUtil are dropped silently. Otherwise JPush
	 * is initialised and the alias is registered with no tags, reporting to mAliasCallback.
	 */
	public void setAlias(String alias){
		if(alias != null && JpushExampleUtil.isValidTagAndAlias(alias)){
			JPushInterface.setDebugMode(true); 
			JPushInterface.init(context);
			JPushInterface.setAliasAndTags(context,alias, null, mAliasCallback);
		}
	}
	
	/**
	 * Buyer login to the app server as userType 0, using the WeChat unionid as the account. With
	 * no unionid nothing is sent. isRefreshCookie true makes the call silent: fields and cookie
	 * are updated, but the listener is not told.
	 */
	public void loginAli(boolean isRefreshCookie){
		
		Customer customer = Customer.getInstance();		
		String location = "http://www.shop-server.example:8080/eq-web/login/notSsoLogin/login.do";
		
		String unionid = customer.getUnionid();
		String nickname = customer.getNickname();
		HttpParams p = new HttpParams();
		
		if(unionid != null){
			// JSONObject.quote escapes the values, so quotes in a nickname cannot break the body.
			// A null nickname is sent as the text "null" because of String.valueOf.
			p.putJsonParams("{\"userAccount\":" + JSONObject.quote(unionid) + ",\"userType\":0,\"userShortName\":" + JSONObject.quote(String.valueOf(nickname)) + ",\"appleLogin\":0}");
			kjh.jsonPost(location, p, false, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					Log.d("loginAli", "onSuccess: "+t);
					Customer customer = Customer.getInstance();
					JSONObject jo;
					try {
						jo = new JSONObject(t);
						// Status "1" means success. Fields are copied only when data is present,
						// but loginUpdateUerinfo runs on any status-1 reply. Any other status
						// reports failure unless the call is silent.
						if("1".equals(jo.optString("status"))){
							JSONObject data = jo.optJSONObject("data");
							if(data != null){
								customer.setSetLoginAliSuccess(true);
								String userImgUrl = data.optString("userImgUrl", null);
								String userPhone = data.optString("userPhone", null);
								String openid = data.optString("openid", null);
								String userAccount = data.optString("userAccount", null);
								String userShortName = data.optString("userShortName", null);
								if(!("".equals(userImgUrl) || "null".equals(userImgUrl) || userImgUrl == null)){
									customer.setHeadimgurl(userImgUrl);
									Preferences.saveInSharePreferance("headimgurl", userImgUrl);
								} 
								 
								customer.setUserPhone(userPhone);
								customer.setOpenid(openid);
								customer.setUserAccount(userAccount);
								customer.setUserShortName(userShortName);
								
								Preferences.saveInSharePreferance("setLoginAliSuccess", true);
								Preferences.saveInSharePreferance("userShortName", userShortName);
								Preferences.saveInSharePreferance("userAccount", userAccount);
								Preferences.saveInSharePreferance("userPhone", userPhone);
								
								// The buyer path stores a null name cache; sellerLogin stores the
								// account instead.
								Preferences.saveNameCache(null);
								
								// The alias is registered only until a success is recorded, so
								// repeated logins do not register it again.
								if(customer.getUserAccount() != null && !customer.isSetTagSuccess())
									setAlias(customer.getUserAccount()==null?"":customer.getUserAccount());
								
								if(loginStep != null && !isRefreshCookie)
									loginStep.loginSuccess();
							}

							
							Preferences.loginUpdateUerinfo();
						}else if(loginStep != null && !isRefreshCookie){
							loginStep.loginFailed();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					if(loginStep != null && !isRefreshCookie)
						loginStep.loginFailed();
				}
				// This overload records the Set-Cookie header in CookieUtil before passing the
				// body on to onSuccess(byte[]).
				@Override
				public void onSuccess(Map<String, String> headers, byte[] t) {
					if(headers != null){
						String cookie = headers.get("Set-Cookie");
						CookieUtil.getInstance().setCookie(cookie);
					}
					onSuccess(t);
				}
			});
		}
	}

	/**
	 * Seller login as userType 1 with account and password. On status "1" with data it fills
	 * Customer, saves the user and name cache, always registers the alias, and then calls
	 * getShopDetail. The listener's loginSuccess comes only after the shop detail succeeds.
	 */
	public void sellerLogin(final String name, final String pwd, final boolean isRefreshCookie){
		String location = "http://www.shop-server.example:8080/eq-web/login/notSsoLogin/login.do";		
		HttpParams p = new HttpParams();
		// String.valueOf turns a null name or password into the text "null", which is sent as is.
		p.putJsonParams("{\"userAccount\":" + JSONObject.quote(String.valueOf(name)) + ",\"userType\":1,\"userPassword\":" + JSONObject.quote(String.valueOf(pwd)) + "}");
		kjh.jsonPost(location, p, false, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				Log.d("loginAli", "onSuccess: "+t); 
				if(t != null){
					JSONObject jo;
					try {
						jo = new JSONObject(t);
						if("1".equals(jo.optString("status"))){
							Customer customer = Customer.getInstance();
							customer.setSellerName(name);
							JSONObject dataJson = jo.optJSONObject("data");
							if(dataJson != null){
								String userImgUrl = dataJson.optString("userImgUrl", null);
								if(!("".equals(userImgUrl) || "null".equals(userImgUrl) || userImgUrl == null)){
									customer.setHeadimgurl(userImgUrl);
								}
								String id = dataJson.optString("id", "");
								String userPhone = dataJson.optString("userPhone", null);
								String userAccount = dataJson.optString("userAccount", null);
								String userShortName = dataJson.optString("userShortName", null);
								
								customer.setUserPhone(userPhone);
								customer.setSeller(true);
								customer.setSellerPwd(pwd);
								customer.setSellerid(id);
								customer.setUserAccount(userAccount);
								customer.setSetLoginAliSuccess(true);
								customer.setUserShortName(userShortName);
								
								Preferences.saveUser();
								
								Preferences.saveNameCache(userAccount);
								
								setAlias(userAccount==null?"":userAccount);
								
								getShopDetail(isRefreshCookie);
							}
						}else{
							if(loginStep != null && !isRefreshCookie)
								loginStep.loginFailed();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}		
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if(loginStep != null && !isRefreshCookie)
					loginStep.loginFailed();
			}
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				if(headers != null){
					String cookie = headers.get("Set-Cookie");
					CookieUtil.getInstance().setCookie(cookie);
				}
				onSuccess(t);
			}
		});
	
	}
	
	/**
	 * Loads the shop of the current Customer account into its ShopInfo and persists it. Without an
	 * account the request body carries the text "null".
	 */
	public void getShopDetail(final boolean isRefreshCookie){
			
		Customer customer = Customer.getInstance();	
		String location = "http://www.shop-server.example:8080/eq-web/shop/notSsoLogin/getShopDetail.do";
		HttpParams p = new HttpParams();
		p.putJsonParams("{\"userAccount\":" + JSONObject.quote(String.valueOf(customer.getUserAccount())) + "}");
		kjh.jsonPost(location, p, false, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				Log.d("loginAli", "onSuccess: "+t);
				Customer customer = Customer.getInstance();
				ShopInfo shopInfo = customer.getShopInfo();
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					if("1".equals(jo.optString("status"))){
						JSONObject data = jo.optJSONObject("data");
						if(data != null){	
							
							// Every field is copied with optString, so keys missing from the reply
							// become empty strings instead of keeping older values.
							shopInfo.setPageNum(data.optString("pageNum"));
							shopInfo.setPageSize(data.optString("pageSize"));
							shopInfo.setId(data.optString("id"));		
							shopInfo.setUserAccount(data.optString("userAccount"));
							shopInfo.setShopShortName(data.optString("shopShortName"));
							shopInfo.setShopType(data.optString("shopType"));
							shopInfo.setChildShopType(data.optString("childShopType"));
							shopInfo.setShopName(data.optString("shopName"));
							shopInfo.setShopAddress(data.optString("shopAddress"));
							shopInfo.setLocation(data.optString("location"));
							shopInfo.setShopPhone(data.optString("shopPhone"));
							shopInfo.setLogoUrl(data.optString("logoUrl"));
							shopInfo.setShopBrief(data.optString("shopBrief"));
							shopInfo.setShopScale(data.optString("shopScale"));
							shopInfo.setPublicityImg(data.optString("publicityImg"));
							shopInfo.setRealName(data.optString("realName"));
							shopInfo.setIdentityCard(data.optString("identityCard"));
							shopInfo.setEmail(data.optString("email"));
							shopInfo.setIdentityImg(data.optString("identityImg"));
							shopInfo.setBusinessLicense(data.optString("businessLicense"));
							shopInfo.setBrowseNum(data.optString("browseNum"));
							shopInfo.setProvince(data.optString("province"));
							shopInfo.setCity(data.optString("city"));
							shopInfo.setDown(data.optString("down"));
							shopInfo.setRegTime(data.optString("regTime"));
							shopInfo.setUpdateTime(data.optString("updateTime"));
							shopInfo.setValidateCode(data.optString("validateCode"));
							
							Preferences.saveShopInfo();
							
							Preferences.loginUpdateUerinfo();
							
							// This is where a seller login reports success, after the login and
							// the shop detail have both succeeded.
							if(loginStep != null && !isRefreshCookie)
								loginStep.loginSuccess();
						}
					}else{
						if(loginStep != null && !isRefreshCookie)
							loginStep.loginFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if(loginStep != null && !isRefreshCookie)
					loginStep.loginFailed();
			}
		});
	
	}
	
	/**
	 * Gets a new access token with the refresh_token grant, passing appid, grant type and token as
	 * request parameters. An "invalid refresh_token" reply calls Preferences.clear and restarts
	 * auth. A good reply is stored like a code exchange, except openid is used only for the
	 * profile request and is not saved.
	 */
	private void refreshWSAccess_Token(String refreshToken){	
			if (refreshToken != null) {
				String location = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
				HttpParams p = new HttpParams();
				p.put("appid", "YOUR_WX_APP_ID");
				p.put("grant_type", "refresh_token");
				p.put("refresh_token", refreshToken);
				
				kjh.jsonGet(location, p, new HttpCallBack() {
	
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (t != null) {
							JSONObject jo;
							Customer customer = Customer.getInstance();
							try {
								jo = new JSONObject(t);
								if("invalid refresh_token".equals(jo.optString("errmsg"))){
									//微信登录信息过期
									Preferences.clear();
									sendLogin();
								}else{
									String access_token = jo.optString("access_token", null);
									String refresh_token =  jo.optString("refresh_token");
									String expires_in =  jo.optString("expires_in");
									String access_token_time = Calendar.getInstance().getTimeInMillis()+"";
									String refresh_token_time = access_token_time;
																
									String unionid = jo.optString("unionid");
									String openid = jo.optString("openid");
									String scope = jo.optString("scope");
									
									// The same rule as the code exchange applies:
									// refresh_token_time is reset only when the returned token
									// differs from the stored one.
									if(refresh_token != null && !refresh_token.equals(Preferences.getInSharePreferance("refresh_token", ""))){
										Preferences.saveInSharePreferance("refresh_token_time", refresh_token_time);
									}
									Preferences.saveInSharePreferance("access_token", access_token);
									Preferences.saveInSharePreferance("refresh_token", refresh_token);
									Preferences.getInSharePreferance("unionid", "");
									Preferences.saveInSharePreferance("unionid", unionid);
									Preferences.saveInSharePreferance("scope", scope);
									Preferences.saveInSharePreferance("expires_in", expires_in);
									Preferences.saveInSharePreferance("access_token_time", access_token_time);
									Preferences.saveInSharePreferance("getTokenSuccess", true);
									
								    customer.setUnionid(unionid);
								    customer.setGetTokenSuccess(true);
									//得到token以后获取用户信息
									getWXUseInfo(access_token, openid);
								}
							
							} catch (JSONException e) {
								e.printStackTrace();
								
								// A parse failure shows a toast but does not notify the listener,
								// unlike the network failure below, which does both.
								Toast.makeText(context, "get user info failed!", Toast.LENGTH_SHORT).show();
								
							}
						}
					}
	
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						
						Toast.makeText(context, "get user info failed!", Toast.LENGTH_SHORT).show();
						if(loginStep != null)
							loginStep.loginFailed();
					}
							
				});
			}
		}
	
	/**
	 * Starts WeChat authorization asking for profile scope. The state must match the value
	 * getWSAccess_Token checks, or the resulting response is ignored.
	 */
	public void sendLogin(){
		final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "eq_longin";
        api.sendReq(req);
	}

	/**
	 * onResp overwrites this whenever a response carries command type 1 or 2.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Only one listener is held; setting another replaces it, and null stops all callbacks.
	 */
	public void setLoginStep(LoginStep loginStep) {
		this.loginStep = loginStep;
	}

	/**
	 * Share callbacks come only from onResp. loginSuccess comes from loginAli for buyers and from
	 * getShopDetail for sellers. loginFailed can come from any stage unless the call is silent.
	 */
	public interface LoginStep{
		public void loginSuccess();
		public void loginFailed();
		public void shareSuccess();
		public void shareFailed();
	}
}
