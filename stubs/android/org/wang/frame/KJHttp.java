/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;

/**
 * HTTP client. Each request runs on its own background thread with HttpURLConnection, sends
 * CookieUtil's cookie, and answers on the main thread: onSuccess(headers, body) for a 2xx reply,
 * otherwise onFailure(status, message) with status -1 when no reply came; then onFinish().
 */
public class KJHttp {

    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public KJHttp(HttpConfig config) {
    }

    /**
     * POSTs the params' JSON (putJsonParams) as application/json. useCache is not used: the app
     * always passes false.
     */
    public void jsonPost(String url, HttpParams params, boolean useCache, HttpCallBack callBack) {
        start(url, "POST", params.getJsonParams().getBytes(StandardCharsets.UTF_8), callBack);
    }

    /** GETs url with the params' put pairs added as the query string */
    public void jsonGet(String url, HttpParams params, HttpCallBack callBack) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (query.length() > 0) {
            if (url.endsWith("?") || url.endsWith("&")) {
                url = url + query;
            } else {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        start(url, "GET", null, callBack);
    }

    private void start(final String url, final String method, final byte[] body,
            final HttpCallBack callBack) {
        new Thread("KJHttp") {
            @Override
            public void run() {
                request(url, method, body, callBack);
            }
        }.start();
    }

    private void request(String url, String method, byte[] body, final HttpCallBack callBack) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            String cookie = CookieUtil.getCookie();
            if (cookie != null && cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            final int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                final String message = conn.getResponseMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(status, message);
                        callBack.onFinish();
                    }
                });
                return;
            }
            final Map<String, String> headers =
                    new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            // Headers in the order received; the first value of a repeated header is kept.
            // Index 0 is the status line, which has no name.
            for (int i = 0; conn.getHeaderField(i) != null; i++) {
                String name = conn.getHeaderFieldKey(i);
                if (name != null && !headers.containsKey(name)) {
                    headers.put(name, conn.getHeaderField(i));
                }
            }
            final byte[] data = readAll(conn.getInputStream());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(headers, data);
                    callBack.onFinish();
                }
            });
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(-1, e.getMessage());
                    callBack.onFinish();
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
