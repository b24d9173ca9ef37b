/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.utils;

import android.util.Log;

/**
 * Debug log (the name is spelt as the app uses it).
 */
public final class KJLoger {

    private static final String TAG = "KJLoger";

    private KJLoger() {
    }

    /** writes msg to the debug log */
    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
