/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (a push service's callback), not the real SDK.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * The answer to JPushInterface.setAliasAndTags: code 0 means the alias and tags were accepted.
	 */
	public void gotResult(int code, String alias, Set<String> tags);
}
