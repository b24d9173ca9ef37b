/*
 * Hosts a web page inside an activity and links it to native features. The page comes from the
 * "weburl" and "name" extras, or from a built-in about page. Calls from the page reach dataHandler
 * through the "eqjs" JavaScript interface. Each call is posted as a Message to handler, which
 * reads its "method" field, does the native work and returns results through
 * dataHandler.handlerData. The title-bar back and menu buttons share isInSolutionEditPage and
 * menuType with handler, so the native toolbar follows the page's edit state. A local "login"
 * broadcast reloads the page, and some page calls finish the activity with a result code.
 */
package com.torsadex.frame.blog.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.broad.LoginBroadCast;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.ShopInfo;
import com.torsadex.frame.blog.domain.shop.ShopNameFactory;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl;
import com.torsadex.frame.blog.ui.face.LoadData;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.map.MapBean;
import com.torsadex.frame.wxapi.SendMessgeToWX;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.CookieUtil;
import org.wang.frame.KJActivity;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;

public class WebActivit extends KJActivity{
	//requesCode
	public final static int GOTOWEB = 99;
	/**
	 * Result code set as soon as the page sends "routerToLogin", whether or not a login prompt
	 * follows.
	 */
	public final static int GOTOLOGIN = 100;
	/**
	 * Result code set just before finishing after "routerToOrderList" or "informCustomer".
	 */
	public final static int GOTOORDER = 101;
	/**
	 * Result code used when a "back" message carries a userAccount; the account goes back in the
	 * result intent's "userAccount" extra.
	 */
	public static int SAVEUSERNAME = 22;
	/**
	 * Pending upload callback from the page's file chooser. It is held until onActivityResult,
	 * then cleared so it receives one value at most.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that links the chooser launched in openFileChooser to its result in
	 * onActivityResult.
	 */
	private static int FILECHOOSER_RESULTCODE = 21;
	@BindView(id = R.id.webviewlayout)
	private LinearLayout webviewlayout;
	/**
	 * Built in code, not taken from the layout, and added as a full-size child of webviewlayout in
	 * initWidget.
	 */
	private WebView webview;
	/**
	 * Works in both directions: its IDataHandler receives page calls, and handlerData sends
	 * replies or commands back to the page.
	 */
	private EQJSInterfaceImpl dataHandler;
	@BindView(click=true,id=R.id.titlebar_img_back)
	private ImageView titlebar_img_back;
	@BindView(click=true,id=R.id.menu_text)
	private TextView menu_text;//头部右侧菜单
	@BindView(id=R.id.titlebar_text_title)
	private TextView titlebar_text_title;//标题头
	@BindView(click=true,id=R.id.titlebar_img_menu)
	private ImageView titlebar_img_menu;
	//上次弹出登陆的时间
	private long lastLoginPromptTime = 0;
	//保存判定 时间 标志
	private long saveSolutionNow = 0;
	//标示特定页面
	private boolean isInSolutionEditPage = false;
	/**
	 * HTTP client for the two notification posts, refreshMessage and refreshMessageList; created
	 * in initWidget.
	 */
	private KJHttp kjh = null;
	private LoginBroadCast receiveBroadCast;
	/**
	 * Set only from the "menu" extra, to "solution" or "sendPlan". While it is null, the menu
	 * button does nothing outside edit mode.
	 */
	private String menuType = null;// no solution sendPlan
	/**
	 * Last real page URL seen in onPageStarted. The "refresh" message reloads it, and it is null
	 * until the first page starts.
	 */
	private String url = null;

	@Override
	public void setRootView() {
		// Layout must contain the webviewlayout container and the title-bar views bound by the
		// BindView fields.
		setContentView(R.layout.activity_web);
	}

	@Override
	public void registerBroadcast() {
		// Registers a local receiver for the "login" action that reloads the current page, so it
		// picks up the new login state.
		super.registerBroadcast();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		receiveBroadCast = new LoginBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");//登陆动作
		receiveBroadCast.setLoginInterface(new LoginBroadCast.LoginUpdate() {//接口刷新界面
			@Override
			public void update(Intent intent) {

				// The isFinishing check skips the reload once the activity is closing. The
				// receiver relies on initWidget having created webview before any broadcast
				// arrives.
				if(intent!=null && !WebActivit.this.isFinishing()){
					WebActivit.this.webview.reload();
				}
			}
		});
		localBroadcastManager.registerReceiver(receiveBroadCast, filter);
	}

	@Override
	public void unRegisterBroadcast() {
		super.unRegisterBroadcast();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		// Unregisters the same receiver instance that was registered, so the reload callback stops
		// with the activity.
		localBroadcastManager.unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void initWidget(){
		super.initWidget();
		HttpConfig config = new HttpConfig();
		kjh = new KJHttp(config);
		Intent intent = getIntent();
		// Default page and title. Both "weburl" and "name" must be present to replace them; if
		// only one is given, both defaults stay.
		String destUrl = "http://www.app-host.example:9060/eq-proxy/html/about.html";
		String name  = getString(R.string.about_us);
		if(intent!=null&&intent.hasExtra("weburl")&&intent.hasExtra("name")){
			destUrl = intent.getStringExtra("weburl");
			name = intent.getStringExtra("name");
		}
		// A "menu" extra with any value other than the two known types leaves menuType null and
		// the menu text unchanged.
		if(intent!=null&&intent.hasExtra("menu")){//获取从solution界面过来的页面类型
			if("solution".equals(intent.getStringExtra("menu"))){
				menuType = "solution";
				menu_text.setText(getString(R.string.solution_create));
			}else if("sendPlan".equals(intent.getStringExtra("menu"))){
				menuType = "sendPlan";
				menu_text.setText(getString(R.string.order_send_btn));
			}
		}
		webview = new WebView(this);
		initWebViewSettings(webview);
		webviewlayout.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Every link is loaded into this same WebView, and true is returned, so navigation never
		// leaves the activity.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// URLs containing the marker "eqjsloading" are not recorded, so "refresh" goes
				// back to the last real page. The fallback error page carries the same marker.
				if (url != null && !url.contains("eqjsloading")) {
					WebActivit.this.url = url;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error, the page is replaced with an inline page. Its single button
				// calls window.eqjs.JS2Native with method "refresh", which handler turns into
				// reloading url.
				String content = "<html><meta http-equiv=\"Content-Type\"\t" +
						"content=\"text/html;charset=UTF-8\"><head>    <title content=\"eqjsloading\"></title>" +
						"<script type=\"text/javascript\"></script></head><body><button onClick=\"window.eqjs.JS2Native(JSON.stringify({method:'refresh'}))" +
						"\">refresh</button></body></html>";
				webview.loadData(content, "text/html", "UTF-8");
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			// Stores the upload callback and opens a chooser limited to openable images. The
			// picked item comes back in onActivityResult under FILECHOOSER_RESULTCODE.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}
		});

		webview.loadUrl(destUrl);
		// getdata wraps the bean in a Message for handler. handler is built while the activity is
		// constructed, so page calls are handled on the main thread, where views can be changed.
		dataHandler = new EQJSInterfaceImpl(webview,
				new EQJSInterfaceImpl.IDataHandler() {
					@Override
					public void getdata(LoadData bean) {
						Message msg = new Message();
						msg.obj = bean;
						handler.sendMessage(msg);
					}

				});
		// The name "eqjs" must match the window.eqjs object used by the page and by the fallback
		// error page.
		webview.addJavascriptInterface(dataHandler, "eqjs");
		titlebar_text_title.setText(name);
		titlebar_img_menu.setVisibility(View.GONE);

		menu_text.setTextColor(getResources().getColor(R.color.main_red));
		menu_text.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// Results with other request codes are ignored here. Without a pending callback, the
		// chooser result is dropped.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent passes null, so the page's pending upload is
			// still answered.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * 初始化WebViewSettings 可扩展
	 *
	 * @param myWebView
	 */
	private void initWebViewSettings(WebView myWebView) {
		// DOM storage and JavaScript are on, with an application cache of 1024*1024*8 bytes (8
		// MiB) in the app's cache directory. LOAD_CACHE_ELSE_NETWORK serves cached copies even
		// when they are out of date, and goes to the network only when nothing is cached.
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//allow file://
		webSettings.setAllowFileAccess(true);
	}
	/**
	 * 物理按键监听
	 */
	@Override
	public void onBackPressed() {
		// Routes the hardware back key through the title-bar back button, so both follow the same
		// history and edit-mode rules.
		findViewById(R.id.titlebar_img_back).performClick();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.titlebar_img_back:
				// Back steps through web history first and closes the activity only when there is
				// no history left. Leaving edit mode this way restores the list title and the menu
				// label for menuType.
				if(webview.canGoBack()){
					webview.goBack();
					if(isInSolutionEditPage){//是否是返回上一个页面
						isInSolutionEditPage = false;
						if("solution".equals(menuType)){
							long time= Calendar.getInstance().getTimeInMillis();
							// For "solution", labels are reset only if more than 2000 ms have
							// passed since the last reset. saveSolutionNow starts at 0, so the
							// first press passes; a press 1500 ms after a reset clears edit mode
							// but leaves the labels alone.
							if(time-saveSolutionNow>2000){//时间不连续停止
								saveSolutionNow = time;
								titlebar_text_title.setText(getString(R.string.solution_page));
								menu_text.setText(getString(R.string.solution_create));
							}
						}else if("sendPlan".equals(menuType)){//订单
							titlebar_text_title.setText(getString(R.string.solution_page));
							menu_text.setText(getString(R.string.order_send_btn));
						}
					}
					return;
				}
				finish();
				break;
			case R.id.menu_text:
				// In edit mode the menu button asks the page to "savePlan". Otherwise menuType
				// decides: "solution" sends "newPlan" and enters edit mode at once, and "sendPlan"
				// sends "sureSendPlan".
				if(isInSolutionEditPage){
					LoadData bean = new LoadData();
					bean.setMethod("savePlan");//保存信息
					dataHandler.handlerData(bean);
				}else{
					if("solution".equals(menuType)){//创建方案
						LoadData bean = new LoadData();
						bean.setMethod("newPlan");//新建方案
						dataHandler.handlerData(bean);
						isInSolutionEditPage = true;
						titlebar_text_title.setText(getString(R.string.solution_edit));
						menu_text.setVisibility(View.VISIBLE);
						menu_text.setText(getString(R.string.solution_edit_save));
					}else if("sendPlan".equals(menuType)){
						LoadData bean = new LoadData();
						bean.setMethod("sureSendPlan");//创建订单单一接口
						dataHandler.handlerData(bean);
					}
				}
				break;
		}
	}
	/**
	 * Opens a OnekeyShare dialog. A null platformToShare leaves the platform choice to the dialog,
	 * and showContentEdit false makes it silent. The same url is used as the title link and the
	 * shared link. The custom logo button has a listener that does nothing.
	 */
	public void showShare(Context context, String platformToShare, boolean showContentEdit, String title, String content, String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(("".equals(title)) ? getString(R.string.app_name) : title);
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		oks.setImageUrl("http://static.app-host.example/release/logo200.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		oks.setVenueName(getString(R.string.app_name));

		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);
		String label = getString(R.string.app_name);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);
		oks.show(context);
	}

	/**
	 * bean.getMethod holds the raw JSON text from the page. It is parsed into js, and its "method"
	 * value replaces it so replies carry the plain name. A missing method gives "" and matches no
	 * branch. Any JSONException is printed and the call gets no reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				LoadData bean = (LoadData) msg.obj;
				String methodName = bean.getMethod();
				try {
					JSONObject js = new JSONObject(methodName);
					methodName = js.optString("method");
					//webView to android
					bean.setMethod(methodName);

					if ("cookies".equals(methodName)) {
						// Replies with the cookie string, with double quotes escaped as &quot;, or
						// "" when there is no cookie.
						bean.setResult(CookieUtil.getCookie()==null?"":CookieUtil.getCookie().replace("\"", "&quot;"));
						dataHandler.handlerData(bean);
					} else if ("isLogin".equals(methodName)) {
						Customer customer = Customer.getInstance();
						boolean isLogin = false;
						// Sellers count as logged in with a non-empty seller id, and other users
						// with a non-empty user account. The reply is the text "true" or "false".
						if ((customer.isSeller()&&customer.getSellerid()!=null&&!"".equals(customer.getSellerid())) ||
								(!customer.isSeller() && customer.getUserAccount() != null
										&& !"".equals(customer.getUserAccount()))) {
							isLogin = true;
						}
						bean.setResult("" + isLogin);
						dataHandler.handlerData(bean);
					} else if ("shareToWXQ".equals(methodName)){//分享到微信朋友圈
						// The first key found among orderId, shopName and infoTitle decides which
						// fields are shared. Here the title is the name, a newline, then the
						// content. If none of the keys is present, everything stays "".
						JSONObject params = js.optJSONObject("param");
						String content = "";
						String toUrl = "";
						String title = "";
						if(params.has("orderId")){//发帖
						content = params.optString("planText","");
						toUrl = params.optString("url");
						title = params.optString("planTitle")+"\n"+content;
						}else if(params.has("shopName")){//注册进来的商家
						content = params.optString("shopBrief","");
						toUrl = params.optString("url");
						title = params.optString("shopShortName")+"\n"+content;
						}else if(params.has("infoTitle")){//发布汇总信息
						content = params.optString("content","");
						toUrl = params.optString("url");
						title = params.optString("infoTitle")+"\n"+content;
						}
						showShare(WebActivit.this, "WechatMoments", true,title, content,toUrl);
					}else if("shareToWXF".equals(methodName)){//分享给微信好友
						JSONObject params = js.optJSONObject("param");
						String content = "";
						String toUrl = "";
						String title = "";
						if(params.has("orderId")){
							content = params.optString("planText","");
							toUrl = params.optString("url");
							title = params.optString("planTitle");
						}else if(params.has("shopName")){
							content = params.optString("shopBrief","");
							toUrl = params.optString("url");
							title = params.optString("shopShortName");
						}else if(params.has("infoTitle")){
							content = params.optString("content","");
							toUrl = params.optString("url");
							title = params.optString("infoTitle");
						}
						showShare(WebActivit.this, "Wechat", true,title, content,toUrl);
					}else if("shareToQQF".equals(methodName)){
						JSONObject params = js.optJSONObject("param");
						String content = "";
						String toUrl = "";
						String title = "";
						if(params.has("orderId")){
							content = params.optString("planText","");
							toUrl = params.optString("url");
							title = params.optString("planTitle");
						}else if(params.has("shopName")){
							content = params.optString("shopBrief","");
							toUrl = params.optString("url");
							title = params.optString("shopShortName");
						}else if(params.has("infoTitle")){
							content = params.optString("content","");
							toUrl = params.optString("url");
							title = params.optString("infoTitle");
						}
						showShare(WebActivit.this, "QQ", true,title, content,toUrl);
					}else if ("userInfo".equals(methodName)) {//获取信息js-->
						Customer customer = Customer.getInstance();
						boolean isLogin = false;
						if ((customer.isSeller() && customer.getUserAccount() != null
							&& !"".equals(customer.getUserAccount()))
								|| (!customer.isSeller() && customer.getUserAccount() != null
									&& !"".equals(customer.getUserAccount()))) {
							isLogin = true;
						}
						JSONObject jresult = new JSONObject();
					jresult.put("userName", customer.isSeller() ? customer
								.getSellerName() : customer.getNickname());
					jresult.put("userType", customer.isSeller() ? 1 : 0);
					jresult.put("userAccount", customer.getUserAccount());
					jresult.put("userPhone", customer.getUserPhone());
					jresult.put("userShortName", customer.getUserShortName());
					jresult.put("id", customer.getUserAccount());
					bean.setResultJson(jresult);
						dataHandler.handlerData(bean);
					} else if ("orderInfo".equals(methodName)) {//获取信息
						// Parses the "orderString" extra of the launching intent. Malformed JSON
						// goes to the catch block, so the page gets no reply.
						String orderString = getIntent().getStringExtra("orderString");
						bean.setResultJson(new JSONObject(orderString));
						dataHandler.handlerData(bean);
					} else if ("refresh".equals(methodName)) {//刷新数据,登陆或者注册返回
						// Reloads the last recorded page. This is how the fallback error page's
						// button recovers.
						if(url != null) {
							webview.loadUrl(url);
						}
					} else if ("shopInfo".equals(methodName)) {
						// Sends the current shop's profile fields to the page, taken from the
						// customer's ShopInfo.
						Customer customer = Customer.getInstance();
						ShopInfo shopInfo = customer.getShopInfo();
						JSONObject jresult = new JSONObject();
						jresult.put("userAccount", shopInfo.getUserAccount());
						jresult.put("shopShortName", shopInfo.getShopShortName());
						jresult.put("shopType", shopInfo.getShopType());
						jresult.put("childShopType", shopInfo.getChildShopType());
						jresult.put("id", shopInfo.getId());
						jresult.put("realName", shopInfo.getRealName());
						jresult.put("identityCard", shopInfo.getIdentityCard());
						jresult.put("email", shopInfo.getEmail());
						jresult.put("identityImg", shopInfo.getIdentityImg());
						jresult.put("businessLicense", shopInfo.getBusinessLicense());
						jresult.put("shopAddress", shopInfo.getShopAddress());
						bean.setResultJson(jresult);
						dataHandler.handlerData(bean);
					}else if("routerToLogin".equals(methodName)){//跳转登陆
						// The login prompt appears only when the user is logged out and more than
						// 10000 ms have passed since the last one. lastLoginPromptTime starts at
						// 0, so the first call prompts; a repeat 4000 ms later is skipped.
						WebActivit.this.setResult(GOTOLOGIN);
						Customer customer = Customer.getInstance();
						boolean isLogin = false;
						if ((customer.isSeller() && customer.getUserAccount() != null
							&& !"".equals(customer.getUserAccount()))
								|| (!customer.isSeller() && customer.getUserAccount() != null
									&& !"".equals(customer.getUserAccount()))) {
							isLogin = true;
						}
						long nowTime = Calendar.getInstance().getTimeInMillis();
						if(!isLogin && (nowTime - lastLoginPromptTime) > 10000){
							//存储此刻时间戳
							lastLoginPromptTime = nowTime;
							WXEventHandlerIMPL.getInstance(WebActivit.this.getApplication()).sendLogin();
						}
					}else if("routerToOrderList".equals(methodName)){
					// Saves the phone number from the page, then posts one notification per entry
					// in sellerUserAccount with type "push" plus orderId; orderId "7" gives
					// "push7". The posts run asynchronously while the activity finishes with
					// GOTOORDER.
					Customer customer = Customer.getInstance();
					String name = customer.getUserShortName();
						JSONObject jsonObject = js.optJSONObject("param");
						String shopType = jsonObject.optString("shopType");
						String userPhone = jsonObject.optString("userPhone");
						customer.setUserPhone(userPhone);
						//保存存储到手机
						Preferences.saveUser();
						String orderId = jsonObject.optString("orderId");

						if(jsonObject != null){
							JSONArray jsonArray = jsonObject.optJSONArray("sellerUserAccount");
							if(jsonArray != null){
								for (int i=0;i<jsonArray.length();i++){
									String sellerAccount = jsonArray.get(i).toString();
									refreshMessageList(sellerAccount, getString(R.string.push_cus_head) + name + getString(R.string.push_tail),
											"push"+orderId, shopType, customer.getUserPhone());
								}
							}
						}
						setResult(GOTOORDER);
						finish();
					}else if("informCustomer".equals(methodName)){//告诉用户方案加载到的商家信息
						// Reads the order details from the launching intent's extras. The
						// notification is posted only when userAcount is non-empty and not the
						// text "null", but the push with the order's detail link is always sent.
						Bundle budle = getIntent().getExtras();
						String orderId = budle.getString("orderId");
						String userAcount = budle.getString("userAcount");
						String shopType = budle.getString("shopType");
					Customer customer = Customer.getInstance();
					String name = customer.getUserShortName();
					if(userAcount != null && !"".equals(userAcount) && !"null".equals(userAcount)){
						refreshMessageList(userAcount, getString(R.string.push_seller_head)+name+getString(R.string.push_seller_tail),
								"shoppush"+orderId, shopType ,customer.getUserPhone());
					}
					setResult(GOTOORDER);
					//sendpush to wx
					SendMessgeToWX.getInstance().pushToWX(userAcount,"http://www.app-host.example:9060/eq-proxy/html/weixinDetail.html?orderId="+orderId+"&formWeiXin=true",
							ShopNameFactory.getShopName(WebActivit.this, shopType));
					finish();
					}else if("locationInfo".equals(methodName)){//获取定位信息
						// position is built as "[longitude,latitude]"; longitude 120.1 and
						// latitude 30.2 give "[120.1,30.2]".
						Customer customer = Customer.getInstance();
						MapBean mapBean = MapBean.getInstance();
						JSONObject jresult = new JSONObject();
					jresult.put("id", customer.getUserAccount());
					jresult.put("position","["+mapBean.getLongitude()+","
							+mapBean.getLatitude()+"]");
					jresult.put("address",mapBean.getAddress());
					jresult.put("down",mapBean.getGetAdCode());
					jresult.put("province",mapBean.getProvince());
					jresult.put("city",mapBean.getCityCode());
						bean.setResultJson(jresult);
						dataHandler.handlerData(bean);
					}else if("routerToOrder".equals(methodName)){
						// Opens another instance of this activity at the server's html base path
						// plus the given relative url, with the order-search title. Without
						// "param", nothing happens.
						JSONObject params = js.optJSONObject("param");
						if(params != null){
							String url = params.optString("url");
							Bundle budle = new Bundle();
							budle.putString("weburl", "http://www.app-host.example:9060/eq-proxy/html/"+url);
							budle.putString("name",getString(R.string.titlesearchorder));
							showActivity(WebActivit.this,WebActivit.class,budle);
						}
					}else if("routerToPersonManagePage".equals(methodName)){
				// Stores the page's phone number on the customer and under "userPhone" in
				// preferences, then closes.
				Customer customer = Customer.getInstance();
						JSONObject params = js.optJSONObject("param");
				String userPhone = params.optString("userPhone");
				customer.setUserPhone(userPhone);
						Preferences.saveInSharePreferance("userPhone",userPhone);
						finish();
					}else if("newPlan".equals(methodName)||"editPlan".equals(methodName)){
						// The page has entered editing, so the toolbar switches to the edit title
						// and the save label to match.
						isInSolutionEditPage = true;
						titlebar_text_title.setText(getString(R.string.solution_edit));
						menu_text.setVisibility(View.VISIBLE);
						menu_text.setText(getString(R.string.solution_edit_save));
					}else if("saveSuccess".equals(methodName)){//保存成功后回退的
						// After a save, edit mode is left and the labels for menuType are
						// restored. If edit mode is not on, nothing changes.
						if("solution".equals(menuType)){//创建方案
							if(isInSolutionEditPage){
								isInSolutionEditPage = false;
								titlebar_text_title.setText(getString(R.string.solution_page));
								menu_text.setText(getString(R.string.solution_create));
							}
						}else if("sendPlan".equals(menuType)){
							if(isInSolutionEditPage){
								isInSolutionEditPage = false;
								titlebar_text_title.setText(getString(R.string.solution_page));
								menu_text.setText(getString(R.string.order_send_btn));
							}
						}
					}else if("informSeller".equals(methodName)){//告诉商家生成了订单
						if(methodName!=null){
							Customer customer = Customer.getInstance();
							// The param is read as text and parsed again. refreshMessage first
							// records the order and posts the seller notification only if that
							// succeeds.
							JSONObject jo = new JSONObject(js.optString("param"));
							String name = customer.getUserShortName();
							String shopType = jo.optString("shopType");
							String telPhone = jo.optString("telPhone");
							String sellerId = jo.optString("sellerId");
							String shopId = jo.optString("shopId");
							refreshMessage(sellerId,getString(R.string.push_cus_head)+name+getString(R.string.message_end),
									"pushseller",shopType,telPhone,shopId);
						}
					}else if("back".equals(methodName)){

						if(methodName!=null){
							// A userPhone is saved to the customer; otherwise a userAccount is
							// cached and returned with SAVEUSERNAME. In edit mode the back button
							// is clicked instead of finishing, so the page's own history is used.
							if(js.has("param")){
							JSONObject jo = new JSONObject(js.optString("param"));
								if(jo.has("userPhone")){
									String userPhone = jo.optString("userPhone");
								Customer customer = Customer.getInstance();
									customer.setUserPhone(userPhone);//用户一注册就保存手机号
									Preferences.saveUser();
								}else if(jo.has("userAccount")){//相应从用户名--》密码界面返回或者解析并追加数据
					String userAccount = jo.optString("userAccount");
									Intent intent = new Intent();
					intent.putExtra("userAccount", userAccount);
									Preferences.saveNameCache(userAccount);
					setResult(SAVEUSERNAME,intent);
								}
							}
				if(isInSolutionEditPage){
					findViewById(R.id.titlebar_img_back).performClick();
					return;
				}
						finish();
						}
					}else if("gotoWeb".equals(methodName)){//转至网页
						if(methodName!=null){
							if(js.has("param")){
								JSONObject jo = new JSONObject(js.optString("param"));
								if(jo.has("url")){
									 // Hands the URL to whatever app handles ACTION_VIEW, outside
									 // this WebView.
									 Uri uri = Uri.parse(jo.optString("url"));
									 Intent it = new Intent(Intent.ACTION_VIEW, uri);
									 startActivity(it);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Makes two calls in a chain. It first posts an order record with status "0", and only when
	 * the reply's status is "1" does it call refreshMessageList with the original arguments.
	 * String.valueOf turns null values into the text "null".
	 */
	public void refreshMessage(final String alias,final String message,final String type,final String shopType,final String shopPhone,final String shopId){
		HttpParams params = new HttpParams();
		JSONObject jsonObject = new JSONObject();
			Customer customer = Customer.getInstance();
			String kingName = customer.getUserShortName();
			try {
				jsonObject.put("shopType", String.valueOf(shopType));
				jsonObject.put("kingName", String.valueOf(kingName));
				jsonObject.put("userPhone", String.valueOf(customer.getUserPhone()));
				jsonObject.put("shopId", String.valueOf(shopId));
				jsonObject.put("status", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.putJsonParams(jsonObject.toString());
			kjh.jsonPost("http://www.app-host.example:8080/eq-web/order/saveOrderKing.do", params, false, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jo = new JSONObject(t);
						String status = jo.optString("status");
						// Any other status, an unparsable body or a failure ends the chain with no
						// notification.
						if("1".equals(status)){
							refreshMessageList(alias,message, type, shopType, shopPhone);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
	}

	/**
	 * Posts the alias, message, type, shop and user data for a push notification. A toast appears
	 * only when the reply's status is "1"; failures and other statuses are silent.
	 */
	public void refreshMessageList(String alias,String message,String type,String shopType,String shopPhone){
		HttpParams params = new HttpParams();
		Customer customer = Customer.getInstance();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alias", String.valueOf(alias));
			jsonObject.put("message", String.valueOf(message));
			jsonObject.put("type", String.valueOf(type));
			jsonObject.put("userAccount", String.valueOf(customer.getUserAccount()));
			jsonObject.put("shopType", String.valueOf(shopType));
			jsonObject.put("shopPhone", String.valueOf(shopPhone));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.putJsonParams(jsonObject.toString());
		kjh.jsonPost("http://www.app-host.example:8080/eq-web/message/notSsoLogin/bindJpush.do", params, false, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					String status = jo.optString("status");
					if("1".equals(status)){//保存成功用户 提示
						Toast.makeText(WebActivit.this, getString(R.string.pushok), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume and pause to the WebView so its timers and scripts follow the activity's
		// state.
		webview.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys the WebView after the base class tears down; it must not be used after this.
		webview.destroy();
	}
}
