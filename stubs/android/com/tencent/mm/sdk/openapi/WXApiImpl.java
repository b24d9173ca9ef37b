/*
 * Stand-in for the old WeChat SDK's client behind IWXAPI (a sign-in/share service), not the real SDK.
 * Requests go to the WeChat app (package com.tencent.mm) as Intent extras when it is installed;
 * answers are read from an Intent's extras under the keys BaseResp/SendAuth.Resp.toBundle write.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

class WXApiImpl implements IWXAPI {

	static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final Context context;

	WXApiImpl(Context context) {
		this.context = context;
	}

	/**
	 * An intent whose extras hold "_wxapi_command_type" is an answer: type 1 gives a SendAuth.Resp
	 * with "_wxapi_sendauth_resp_token", "_wxapi_sendauth_resp_state" and
	 * "_wxapi_sendauth_req_scope"; any other type a plain answer of that type. "_wxapi_baseresp_errcode"
	 * is its errCode.
	 */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		final int type = extras.getInt("_wxapi_command_type");
		BaseResp resp;
		if (type == SendAuth.TYPE) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.token = extras.getString("_wxapi_sendauth_resp_token");
			auth.state = extras.getString("_wxapi_sendauth_resp_state");
			auth.scope = extras.getString("_wxapi_sendauth_req_scope");
			resp = auth;
		} else {
			resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
		}
		resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the WeChat app with the request's bundle as extras (a new task when the context is not
	 * an Activity).
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		Intent intent = new Intent();
		intent.setPackage(WECHAT_PACKAGE);
		intent.putExtras(bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
