/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (a sign-in/share service's
 * request), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {

	/** The command type: 1 sign-in (SendAuth), 2 share. */
	public abstract int getType();

	/**
	 * Writes the request into bundle: "_wxapi_command_type" (int). Subclasses add their own keys.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
	}
}
