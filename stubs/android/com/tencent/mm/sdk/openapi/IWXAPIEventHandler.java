/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (receives a
 * sign-in/share service's requests and answers), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
