/*
 * Declares the methods a page may call: two JS2Native forms for requests, and callbackFromNative
 * for results.
 */
package com.torsadex.frame.blog.ui.face;

import android.webkit.JavascriptInterface;

/**
 * js调用java方法接口接口
 *
 * Java提供给JS调用的接口
 *
 */
public interface EQJavaScriptInterface {
    @JavascriptInterface
    void JS2Native(String method);

    @JavascriptInterface
    void JS2Native(String method, String params, String methodid);

    @JavascriptInterface
    void callbackFromNative(String result);
}
