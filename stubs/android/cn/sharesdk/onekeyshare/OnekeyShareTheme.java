/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme (a share-dialog theme), not the real SDK.
 * The stand-in share goes through Android's share sheet, which has no theme of its own.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
