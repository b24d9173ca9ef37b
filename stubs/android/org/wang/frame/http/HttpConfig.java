/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.http;

/**
 * Settings for a KJHttp. The app only builds it and sets the cache folder name; requests are not
 * cached (the app always asks for no cache).
 */
public class HttpConfig {

    /** cache folder name, set once at start */
    public static String CACHEPATH;

    public HttpConfig() {
    }
}
