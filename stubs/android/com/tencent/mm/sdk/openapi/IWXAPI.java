/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (a sign-in/share service's
 * client), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/**
	 * Reads an answer from the intent's extras and passes it to handler.onResp.
	 * @return false when the intent holds no answer
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Whether the WeChat app is installed. */
	public boolean isWXAppInstalled();

	/**
	 * Hands the request to the WeChat app.
	 * @return false when it was not sent
	 */
	public boolean sendReq(BaseReq req);
}
