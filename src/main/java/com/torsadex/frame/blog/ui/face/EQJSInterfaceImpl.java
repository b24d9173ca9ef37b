/*
 * Connects a WebView page to native code in both directions. A page call to JS2Native is packed
 * into a LoadData and handed to the IDataHandler. The native side answers through handlerData,
 * which serializes the bean to JSON and passes it to callbackFromNative. callbackFromNative then
 * evaluates tool.callbackFromNative in the page on the WebView's thread.
 */
package com.torsadex.frame.blog.ui.face;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * js调用java方法接口接口
 * <p/>
 * Java提供给JS调用的接口
 */
public class EQJSInterfaceImpl implements EQJavaScriptInterface {

    /**
     * Every bridge method checks this first and does nothing when it is null.
     */
    private WebView mWebview;

    /**
     * Optional. It is set by the two-argument constructor or setDataHandler, and without it
     * JS2Native calls are silently dropped.
     */
    private IDataHandler dataHandler;

    public EQJSInterfaceImpl(WebView webview) {
        this.mWebview = webview;
    }

    public EQJSInterfaceImpl(WebView webview, IDataHandler dataHandler) {
        this.mWebview = webview;
        this.dataHandler = dataHandler;
    }

    public void setDataHandler(IDataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    @JavascriptInterface
    public void JS2Native(String method) {
        // Forwards with null params and id, which LoadData.toString later writes out as empty
        // strings.
        JS2Native(method, null, null);
    }

    @JavascriptInterface
    public void JS2Native(String method, String params, String methodid) {
        if (mWebview != null) {
            LoadData bean = new LoadData();
            bean.setMethod(method);
            bean.setMethodid(methodid);
            bean.setParams(params);
            if (dataHandler != null) {
                // Runs synchronously on the thread that delivered the JavaScript call, not on the
                // WebView's thread.
                dataHandler.getdata(bean);
            }
        }
    }

    @JavascriptInterface
    public void callbackFromNative(String result) {
        if (mWebview != null) {
            // escape so the value stays inside the single-quoted JS string literal
            final String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            // a page calls this on the bridge's thread; the WebView takes calls on its own thread only
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    // The page must define a global tool object. A null result is concatenated as
                    // the text null, so the page receives the string 'null'.
                    mWebview.loadUrl("javascript:tool.callbackFromNative('" + escaped + "')");
                }
            });
        }
    }

    public interface IDataHandler {
        public void getdata(LoadData bean);
    }

    /**
     * Return path for a handled request: the bean's JSON from LoadData.toString becomes the
     * argument of the page callback.
     */
    public void handlerData(LoadData bean) {
        if (mWebview != null && bean != null) {
            callbackFromNative(bean.toString());
        }
    }

}
