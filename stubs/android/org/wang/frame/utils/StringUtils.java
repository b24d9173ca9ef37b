/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.utils;

/**
 * Text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** true for null, "" or text of blanks only */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
