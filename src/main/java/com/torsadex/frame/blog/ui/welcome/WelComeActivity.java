/*
 * Shows a splash layout, then runs app-wide setup and opens Main one second after each resume.
 * onResume posts message 0 to the handler and onPause removes it, so leaving within that second
 * cancels both setup and navigation. Once delivered, the handler does the setup and the activity
 * finishes itself.
 */
package com.torsadex.frame.blog.ui.welcome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.AppContext;
import com.torsadex.frame.blog.CrashHandler;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.utils.Preferences;

import java.util.Calendar;

import org.wang.frame.CookieUtil;
import org.wang.frame.KJActivity;
import org.wang.frame.http.HttpConfig;

public class WelComeActivity extends KJActivity {
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so all setup below runs on the UI thread; the message code is not checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Paired with the log below; the two timestamps differ by the setup time in
            // milliseconds.
            Log.e("begin", Calendar.getInstance().getTimeInMillis() + "");

            CrashHandler.create(getApplication());
            ShareSDK.initSDK(getApplication());//第三方登录
            HttpConfig.CACHEPATH = "EQ/httpCache";

            //常用对象初始化
            CookieUtil.initCookieUtil(getApplication());
            Preferences.init(getApplication());
            Preferences.initUser(getApplication());
            ((AppContext) getApplication()).startRefresh();

            Log.e("begin", Calendar.getInstance().getTimeInMillis() + "");

            // Finishing after starting Main drops the splash from the back stack, so Back from
            // Main does not return here.
            startActivity(new Intent(WelComeActivity.this, Main.class));
            finish();
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_wel_come);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    /**
     * 配置WEBVIEW
     */
    private void initWebViewSettings(WebView myWebView) {
        WebSettings webSettings = myWebView.getSettings();

        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存ACHE文件的最大值
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);//设置 Application Caches 缓存目录的路径
        webSettings.setAppCacheEnabled(true);//启用或禁用缓存功能
        webSettings.setJavaScriptEnabled(true);//启用或禁用JAVASCRIPT功能
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置加载模式
        webSettings.setAllowFileAccess(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The code 0 must match the removeMessages call in onPause.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the second starts again at the next resume
        handler.removeMessages(0);
    }
}
