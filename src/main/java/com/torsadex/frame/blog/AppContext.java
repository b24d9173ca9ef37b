/*
 * Application subclass that runs a repeating cookie refresh. startRefresh clears and restarts a
 * Handler loop. Each message lazily loads the Customer singleton, calls refreshCookie and
 * schedules the next run twenty minutes later. refreshCookie logs in again through the
 * WXEventHandlerIMPL singleton, as a seller when seller data exists and otherwise with the plain
 * account.
 */
package com.torsadex.frame.blog;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

/**
 * 应用程序Context对象,用于保存和调用全局应用配置
 */
public class AppContext extends Application {

    public static int screenW;
    public static int screenH;

    public void onCreate() {
        super.onCreate();
    }

    private WXEventHandlerIMPL wxEventHandler = null;// 阿里百川实例
    private Customer customer = null;

    /**
     * The Handler is bound to the thread that constructs the Application, so refreshes run there.
     * Every message, whatever its what value, refreshes and then queues message 10.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (customer == null) {
                customer = Customer.getInstance();
            }
            refreshCookie();
            // 间隔20分钟
            handler.sendEmptyMessageDelayed(10, 20 * 60 * 1000);
        }

    };

    /**
     * 开始调用定时任务
     */
    public void startRefresh() {
        // Dropping all pending messages first keeps repeated calls from starting parallel refresh
        // loops.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    /**
     * 更新Cookie
     */
    public void refreshCookie() {
        if (wxEventHandler == null) {
            wxEventHandler = WXEventHandlerIMPL.getInstance(this);
        }
        // Seller login needs isSeller and a seller id. Otherwise the account login is used, or
        // nothing happens when no customer or account is known.
        if (customer == null || !customer.isSeller() || customer.getSellerid() == null) {
            if (customer == null || customer.getUserAccount() == null) {
                return;
            }
            wxEventHandler.setType(WXEventHandlerIMPL.LOGINWX);// 设置会员为1
            wxEventHandler.loginAli(true);
            return;
        }
        wxEventHandler.setType(WXEventHandlerIMPL.LOGINWX);// 设置验证的为商家(直接点击编辑)
        wxEventHandler.sellerLogin(customer.getUserAccount(), customer.getSellerPwd(), true);// 更新登录信息
    }

}
