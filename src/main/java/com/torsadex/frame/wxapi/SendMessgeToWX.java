package com.torsadex.frame.wxapi;

import org.json.JSONObject;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;

/**
 * Asks the app's server to push a page to a customer's WeChat.
 */
public class SendMessgeToWX {

	private static final String PUSHTOWXURL = "http://www.app-host.example:8080/eq-web/message/notSsoLogin/pushToWX.do";

	private static SendMessgeToWX instance = null;

	private KJHttp kjh;

	public static SendMessgeToWX getInstance(){
		// Made on first use. Every push after that goes through the one KJHttp.
		if(instance == null){
			instance = new SendMessgeToWX();
		}
		return instance;
	}

	private SendMessgeToWX(){
		kjh = new KJHttp(new HttpConfig());
	}

	/**
	 * Posts {userAccount, url, shopName} as JSON to the server's pushToWX.do; the answer is not used.
	 */
	public void pushToWX(String userAccount, String url, String shopName){
		HttpParams p = new HttpParams();
		// quote() escapes quotes and backslashes and turns a null argument into "", so the body
		// stays valid JSON.
		p.putJsonParams("{\"userAccount\":" + JSONObject.quote(userAccount)
				+ ",\"url\":" + JSONObject.quote(url)
				+ ",\"shopName\":" + JSONObject.quote(shopName) + "}");
		// The empty callback ignores both success and failure. The caller never learns whether the
		// push went out.
		kjh.jsonPost(PUSHTOWXURL, p, false, new HttpCallBack() {
		});
	}
}
