/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (a third-party push service), not the real SDK.
 * There is no push server here: an alias is always accepted, and the callback is answered on the
 * main thread with code 0 and the alias and tags it was given.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	/** Starts the push client; with no push server there is nothing to start. */
	public static void init(Context context) {
	}

	/**
	 * Accepts the alias and tags; callback.gotResult(0, alias, tags) is posted to the main looper.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
