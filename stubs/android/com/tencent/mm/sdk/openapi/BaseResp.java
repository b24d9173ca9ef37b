/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (a sign-in/share service's
 * answer), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {

	/**
	 * The error codes a sign-in or share answer carries.
	 */
	public interface ErrCode {
		/**
		 * This stub defines only ERR_OK; the real SDK also names failures, such as ERR_USER_CANCEL
		 * -2 and ERR_AUTH_DENIED -4.
		 */
		int ERR_OK = 0;
	}

	public int errCode;

	/** The command type answered: 1 sign-in (SendAuth), 2 share. */
	public abstract int getType();

	/**
	 * Writes the answer into bundle: "_wxapi_command_type" (int) and "_wxapi_baseresp_errcode"
	 * (int). Subclasses add their own keys.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
	}
}
