/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * System helpers.
 */
public final class SystemTool {

    private SystemTool() {
    }

    /** the installed versionCode of the app, or -1 if the package is not found */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
