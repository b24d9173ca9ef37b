/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.SendAuth (a sign-in request and its
 * answer), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendAuth {

	/** Command type of a sign-in. */
	static final int TYPE = 1;

	private SendAuth() {
	}

	/**
	 * A sign-in request: the scope asked for and a state the answer echoes.
	 */
	public static class Req extends BaseReq {

		public String scope;

		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		/**
		 * Adds "_wxapi_sendauth_req_scope" and "_wxapi_sendauth_req_state" (String).
		 */
		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_req_scope", scope);
			bundle.putString("_wxapi_sendauth_req_state", state);
		}
	}

	/**
	 * A sign-in answer: the authorization code (token), the echoed state and the granted scope.
	 */
	public static class Resp extends BaseResp {

		public String token;

		public String state;

		public String scope;

		@Override
		public int getType() {
			return TYPE;
		}

		/**
		 * Adds "_wxapi_sendauth_resp_token", "_wxapi_sendauth_resp_state" and
		 * "_wxapi_sendauth_req_scope" (String).
		 */
		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", token);
			bundle.putString("_wxapi_sendauth_resp_state", state);
			bundle.putString("_wxapi_sendauth_req_scope", scope);
		}
	}
}
