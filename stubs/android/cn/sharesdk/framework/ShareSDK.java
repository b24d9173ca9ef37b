/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a third-party share service), not the real SDK.
 * Starting it does nothing; sharing itself goes through OnekeyShare's stand-in, which hands the
 * share to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Starts the share service (WelComeActivity passes the Application); nothing to start here. */
	public static void initSDK(Context context) {
	}
}
