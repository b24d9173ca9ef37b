/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image loader: shows the loading image at once, downloads the picture on a background thread,
 * decodes it scaled down to about the asked size and sets it on the view on the main thread. When
 * that fails the loading image stays.
 */
public class KJBitmap {

    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The url each view was last asked to show (main thread only), so that a list row reused for
     * another item does not get the earlier item's picture when that one arrives late.
     */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    KJBitmap() {
    }

    /**
     * Shows url's picture on view (an ImageView gets it as its image, any other view as its
     * background), decoded to about width x height; loadingResId is shown until then.
     */
    public void display(final View view, final String url, final int width, final int height,
            int loadingResId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(loadingResId);
        } else {
            view.setBackgroundResource(loadingResId);
        }
        if (url == null || url.length() == 0) {
            wanted.remove(view);
            return;
        }
        wanted.put(view, url);
        new Thread("KJBitmap") {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, width, height);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(wanted.get(view))) {
                            return;
                        }
                        wanted.remove(view);
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                        }
                    }
                });
            }
        }.start();
    }

    /** downloads and decodes url, or null on any failure */
    private static Bitmap load(String url, int width, int height) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            byte[] data = KJHttp.readAll(conn.getInputStream());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
