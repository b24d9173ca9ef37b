/*
 * Carries one bridge request, with its method name, call id and params, together with its result.
 * toString turns it into the JSON text that handlerData sends back to the page.
 */
package com.torsadex.frame.blog.ui.face;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadData {
    private String method;
    private String methodid;
    private String params;
    private String result;

    /**
     * When set, it takes precedence over result in toString and is nested as a JSON object rather
     * than as a string.
     */
    private JSONObject resultJson;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethodid() {
        return methodid;
    }

    public void setMethodid(String methodid) {
        this.methodid = methodid;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultJson(JSONObject resultJson) {
        this.resultJson = resultJson;
    }

    public JSONObject getResultJson() {
        return resultJson;
    }

    @Override
    public String toString() {
        // Null fields become empty strings, so the page always sees all four keys. If put throws,
        // the exception is only printed and the keys added so far are still returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("method", method == null ? "" : method);
            jo.put("params", params == null ? "" : params);
            jo.put("methodid", methodid == null ? "" : methodid);
            if (resultJson != null) {
                jo.put("result", resultJson);
            } else {
                jo.put("result", result == null ? "" : result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
