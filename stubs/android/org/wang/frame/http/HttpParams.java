/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: a JSON body for KJHttp.jsonPost, key/value pairs for the query string of
 * KJHttp.jsonGet.
 */
public class HttpParams {

    private String jsonParams = "";
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public HttpParams() {
    }

    /** the JSON text sent as the body of a jsonPost */
    public void putJsonParams(String json) {
        jsonParams = json;
    }

    /** a pair sent in the query string of a jsonGet */
    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }
}
