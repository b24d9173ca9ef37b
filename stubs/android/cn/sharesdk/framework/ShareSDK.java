/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a third-party share service), not the real SDK.
 * It only keeps the context it is started with; sharing itself goes through OnekeyShare's stand-in,
 * which hands the share to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	/**
	 * Starts the share service: keeps the context (WelComeActivity passes the Application).
	 */
	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}
}
