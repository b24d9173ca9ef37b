/*
 * Stand-in for the old WeChat SDK's client behind IWXAPI (a sign-in/share service), not the real SDK,
 * together with the WeChat app it talks to: that app counts as installed, and its one user grants a
 * sign-in at once, answering as the WeChat app does through the calling app's
 * <package>.wxapi.WXEntryActivity. Answers are read from an Intent's extras under the keys
 * BaseResp/SendAuth.Resp.toBundle write.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

class WXApiImpl implements IWXAPI {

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

	/** The stand-in WeChat app is always there. */
	@Override
	public boolean isWXAppInstalled() {
		// The real SDK reports whether WeChat is installed; this stub never says no.
		return true;
	}

	/**
	 * Answers a SendAuth.Req as the WeChat app does once its user agrees: starts the calling app's
	 * WXEntryActivity (a new task when the context is not an Activity) with an answer of command
	 * type 1, errCode 0, a fresh authorization code, the request's state and its scope. Other
	 * requests are not sent.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendAuth.Req)) {
			return false;
		}
		SendAuth.Resp answer = new SendAuth.Resp();
		// Always ERR_OK here; the real app may also answer a cancel or refusal.
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		answer.token = UUID.randomUUID().toString().replace("-", "");
		answer.state = ((SendAuth.Req) req).state;
		answer.scope = ((SendAuth.Req) req).scope;
		Bundle bundle = new Bundle();
		answer.toBundle(bundle);
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtras(bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
