/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the session cookie that KJHttp sends, kept in the app's SharedPreferences file "cookie" so
 * that it outlives a restart.
 */
public class CookieUtil {

    private static final String FILE = "cookie";
    private static final String KEY = "cookie";

    private static final CookieUtil instance = new CookieUtil();
    private static SharedPreferences sp;
    private static String cookie;

    private CookieUtil() {
    }

    /** loads the kept cookie; called once at start */
    public static void initCookieUtil(Context context) {
        sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        cookie = sp.getString(KEY, null);
    }

    public static CookieUtil getInstance() {
        return instance;
    }

    /** the current cookie, or null */
    public static String getCookie() {
        return cookie;
    }

    /**
     * Keeps a new cookie; null clears it. Before initCookieUtil it is kept in memory only.
     */
    public void setCookie(String cookie) {
        CookieUtil.cookie = cookie;
        if (sp != null) {
            sp.edit().putString(KEY, cookie).commit();
        }
    }
}
