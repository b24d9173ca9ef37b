/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Answer of a KJHttp request, called on the main thread. A 2xx reply reaches
 * onSuccess(headers, body), which hands the body on to onSuccess(byte[]), which hands its UTF-8
 * text on to onSuccess(String). Any other reply, or none, reaches onFailure. onFinish comes last
 * either way.
 */
public abstract class HttpCallBack {

    /** 2xx reply; header names are looked up without regard to case */
    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        onSuccess(new String(t, StandardCharsets.UTF_8));
    }

    public void onSuccess(String t) {
    }

    /** errorNo: the HTTP status, or -1 when no reply came */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
