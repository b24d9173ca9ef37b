/*
 * Runs a home screen that combines an embedded web page with native widgets: a strip of up to two
 * hot shops loaded from a JSON endpoint, category tiles that open web order pages or a shop search
 * screen, and a pull-to-refresh seller search list that takes the web view's place while search
 * mode is on. The web page calls native code through a JavaScript interface. Each call is wrapped
 * in a Message for the handler, which reads the method name and then navigates, answers with
 * cookie or user data through dataHandler, reloads the last page, or starts an update. An update
 * downloads an APK on a worker thread and posts back to show an install dialog. That dialog
 * appears only when the APK's signing certificates match the installed app's. getHotData and
 * refresh both use kjh, so initData must have run before either is called.
 */
package com.torsadex.frame.blog.ui.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.SearchSellerAdapter;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.SellerShopDomain;
import com.torsadex.frame.blog.domain.ShopInfo;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.SearchShopActivity;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl.IDataHandler;
import com.torsadex.frame.blog.ui.face.LoadData;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.InternetUtils;
import com.torsadex.frame.blog.utils.Parser;
import com.torsadex.frame.map.MapBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.CookieUtil;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;

@SuppressLint("HandlerLeak")
public class HomeFragment extends TitleBarFragment {

	/**
	 * Log tag, used when a message from the web page cannot be parsed as JSON.
	 */
	public final static String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Second hot-shop entry, backed by shopInfos index 1. getHotData makes it INVISIBLE when fewer
	 * than two shops come back.
	 */
	@BindView(click = true, id = R.id.hotitem2)
	private LinearLayout hotitem2;
	@BindView(id = R.id.hotshoptext2)
	private TextView hotshoptext2;
	@BindView(id = R.id.homewatchtimes2)
	private TextView homewatchtimes2;

	/**
	 * Hot shops in server order; indexes 0 and 1 back hotitem1 and hotitem2. getHotData clears and
	 * refills the list on every successful response that has a body.
	 */
	private List<ShopInfo> shopInfos = new ArrayList<>();

	/**
	 * Search text from the latest call to refresh.
	 */
	private String shopName = null;

	private SearchSellerAdapter adapter = null;

	/**
	 * Backing list shared by the adapter and the item-click listener. refresh replaces its
	 * contents in place, so the adapter keeps the same list instance.
	 */
	private List<SellerShopDomain> mDatas = new ArrayList<SellerShopDomain>();

	@BindView(id = R.id.empty_layout)
	private EmptyLayout empty_layout;

	/**
	 * HTTP client created in initData and shared by the search and hot-data requests.
	 */
	private KJHttp kjh;

	@BindView(id = R.id.homewatchtimes)
	private TextView homewatchtimes;
	@BindView(id = R.id.hotshoptext)
	private TextView hotshoptext;
	@BindView(click = true, id = R.id.hotitem1)
	private LinearLayout hotitem1;
	/**
	 * Container for the whole hot-shop strip. It is hidden with GONE when the response has no
	 * shops.
	 */
	@BindView(id = R.id.homehotdata)
	private LinearLayout homehotdata;

	@BindView(click = true, id = R.id.homepa)
	private LinearLayout homepa;
	@BindView(click = true, id = R.id.homecelebration)
	private LinearLayout homecelebration;
	@BindView(click = true, id = R.id.hone_jonary)
	private LinearLayout hone_jonary;
	@BindView(click = true, id = R.id.home_making)
	private LinearLayout home_making;

	@BindView(click = true, id = R.id.home_clothes)
	private LinearLayout home_clothes;

	@BindView(click = true, id = R.id.homeshopmaking)
	private TextView homeshopmaking;
	@BindView(click = true, id = R.id.homeshopclothes)
	private TextView homeshopclothes;
	@BindView(click = true, id = R.id.homeshopjonary)
	private TextView homeshopjonary;
	@BindView(click = true, id = R.id.homeshopceleration)
	private TextView homeshopceleration;
	@BindView(click = true, id = R.id.homeshoppa)
	private TextView homeshoppa;
	@BindView(click = true, id = R.id.homeshopmore)
	private TextView homeshopmore;

	/**
	 * Item clicks are handled by a listener on the inner ListView set in listViewPreference, not
	 * by widgetClick.
	 */
	@BindView(click = false, id = R.id.list_sellers)
	private PullToRefreshList list_sellers;

	@BindView(id = R.id.webviewparent)
	private FrameLayout webviewparent;
	/**
	 * Outer scroll view; the web view's touch listener switches its touch interception on and off.
	 */
	@BindView(id = R.id.outscroll)
	private ScrollView outscroll;

	/**
	 * Host activity cast to Main; hosting this fragment in any other activity throws
	 * ClassCastException here.
	 */
	private Main aty;

	private WebView webview;

	/**
	 * Bridge exposed to page JavaScript; the handler sends replies back to the page through
	 * handlerData.
	 */
	private EQJSInterfaceImpl dataHandler;

	/**
	 * Kept so onMenuClick and onSearchCancelClick can flip isSearch after setup.
	 */
	private ActionBarRes actionBarRes;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		aty = (Main) getActivity();
		return View.inflate(aty, R.layout.frag_home, null);
	}

	@Override
	protected void setActionBarRes(ActionBarRes actionBarRes) {
		// Stores the reference and fills in the title, back-button text and search menu icon.
		this.actionBarRes = actionBarRes;
		actionBarRes.title = getString(R.string.home_title);
		actionBarRes.backTextString = getString(R.string.city_title);
		actionBarRes.menuImageDrawable = outsideAty.getResources().getDrawable(
				R.drawable.search_bar_icon_normal);
	}

	@Override
	protected void initData() {
		super.initData();
		// Uses a default HttpConfig; every request from this fragment goes through the resulting
		// client.
		HttpConfig config = new HttpConfig();
		kjh = new KJHttp(config);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// The empty/loading layout starts hidden. The no-data text is set now so it is ready when
		// refresh later reports NODATA.
		empty_layout.dismiss();
		empty_layout.setNoDataContent(getString(R.string.empty_nodata));

		// The web view is built in code with the activity context and stretched to fill
		// webviewparent.
		webview = new WebView(outsideAty);
		initWebViewSettings(webview);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(params);
		webviewparent.addView(webview);

		webview.loadUrl("http://www.shopmall.example:9060/eq-proxy/html/indexNew.html");
		// Stamped when the first load starts; page events and onHiddenChanged update it again
		// later.
		lastLoadTime = Calendar.getInstance().getTimeInMillis();
		// JavaScript interface methods run on a WebView background thread. Posting the bean as a
		// Message moves all handling onto the handler's thread before any views are touched.
		dataHandler = new EQJSInterfaceImpl(webview,
				new IDataHandler() {

					@Override
					public void getdata(LoadData bean) {
						Message msg = new Message();
						msg.obj = bean;
						handler.sendMessage(msg);
					}
				});

		// While a finger is down or moving, the outer scroll view is told not to intercept, so the
		// page scrolls itself. On ACTION_UP the scroll view gets control back. Returning false
		// lets the web view still receive every event.
		webview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					outscroll.requestDisallowInterceptTouchEvent(false);
				} else {
					outscroll.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}

		});
		webview.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// URLs containing the marker, which the fallback page's content carries, are not
				// recorded. This way url keeps pointing at the last real page.
				if (url != null && !url.contains("eqjsloading")) {
					HomeFragment.this.url = url;
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Records that the page finished, so onHiddenChanged skips its reload.
				loadSuccess = true;
				lastLoadTime = Calendar.getInstance().getTimeInMillis();
			}

			// On a load error, the page is replaced with a local page. Its single button calls the
			// bridge with method "refresh", and the handler turns that into a reload of url.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadSuccess = false;
				lastLoadTime = Calendar.getInstance().getTimeInMillis();
				String content = "<html><meta http-equiv=\"Content-Type\"\tcontent=\"text/html;charset=UTF-8\"><head><title content=\"eqjsloading\"></title><script type=\"text/javascript\"></script></head>"
						+

						"<body><button onClick=\"window.eqjs.JS2Native(JSON.stringify({method:'refresh'}))\">refresh</button></body></html>";
				webview.loadData(content, "text/html", "UTF-8");
			}

		});
		// The name "eqjs" must match the object the pages and the fallback button call
		// (window.eqjs.JS2Native).
		webview.addJavascriptInterface(dataHandler, "eqjs");
		listViewPreference();

		// Tapping the empty/error layout retries the search with the text currently in the filter
		// field.
		empty_layout.setOnLayoutClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh(outsideAty.filter_edit.getText().toString());
			}
		});

		outsideAty.filter_edit.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, final KeyEvent event) {
				// KeyEvent.keyCodeToString exists only from API 12 (HONEYCOMB_MR1), hence the
				// version check. Only the key-up of Enter triggers the search; it hides the soft
				// keyboard and returns true to consume the key.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
            			&& KeyEvent.ACTION_UP == event.getAction() && "KEYCODE_ENTER".equals(KeyEvent.keyCodeToString(event.getKeyCode()))) {
					InputMethodManager imm = (InputMethodManager) outsideAty.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(outsideAty.filter_edit.getWindowToken(),0);  
					refresh(outsideAty.filter_edit.getText().toString());
					return true;
				}
				return false;
			}
		});
		// Loads the hot-shop strip once the views are bound.
		getHotData();
	}

	@Override
	protected void widgetClick(View v) {
		if (v.getId() == R.id.home_clothes) {

			Bundle budle = new Bundle();
			budle.putString(
					"weburl",
					"http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=1");
			budle.putString("name", getString(R.string.titlesearchorder));
			outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);

		} else if (v.getId() == R.id.home_making) {
			Bundle budle = new Bundle();
			budle.putString(
					"weburl",
					"http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=0");
			budle.putString("name", getString(R.string.titlesearchorder));
			outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
		} else if (v.getId() == R.id.hone_jonary) {

			Bundle budle = new Bundle();
			budle.putString(
					"weburl",
					"http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=2");
			budle.putString("name", getString(R.string.titlesearchorder));
			outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
		} else if (v.getId() == R.id.homecelebration) {

			Bundle budle = new Bundle();
			budle.putString(
					"weburl",
					"http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=3");
			budle.putString("name", getString(R.string.titlesearchorder));
			outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
		} else if (v.getId() == R.id.homepa) {
			Bundle budle = new Bundle();
			budle.putString(
					"weburl",
					"http://www.shopmall.example:9060/eq-proxy/html/order.html?shopType=4");
			budle.putString("name", getString(R.string.titlesearchorder));
			outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
		} else if (v.getId() == R.id.homeshopmaking) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "0");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);

		} else if (v.getId() == R.id.homeshopclothes) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "1");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);
		} else if (v.getId() == R.id.homeshopjonary) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "2");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);
		} else if (v.getId() == R.id.homeshopceleration) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "3");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);
		} else if (v.getId() == R.id.homeshoppa) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "4");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);
		} else if (v.getId() == R.id.homeshopmore) {
			Bundle bundle = new Bundle();
			bundle.putString("shopType", "");
			outsideAty.showActivity(outsideAty, SearchShopActivity.class,
					bundle);
		} else if (v.getId() == R.id.hotitem1) {

			// shopInfos is empty until hot data arrives, or after an empty response. In that case
			// a tap on the first hot item does nothing.
			if (shopInfos.size() > 0) {
				ShopInfo shopinfo = shopInfos.get(0);
				Bundle budle = new Bundle();
				budle.putString(
						"weburl",
						"http://www.shopmall.example:9060/eq-proxy/html/seller-detail.html?shopId="
								+ shopinfo.getId());
				budle.putString("name", shopinfo.getShopShortName());
				outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
			}

		} else if (v.getId() == R.id.hotitem2) {
			// The second item opens a page only when at least two hot shops were returned.
			if (shopInfos.size() > 1) {
				ShopInfo shopinfo = shopInfos.get(1);
				Bundle budle = new Bundle();
				budle.putString(
						"weburl",
						"http://www.shopmall.example:9060/eq-proxy/html/seller-detail.html?shopId="
								+ shopinfo.getId());
				budle.putString("name", shopinfo.getShopShortName());
				outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
			}

		} else {
			super.widgetClick(v);
		}
	}

	/**
	 * Last real page URL seen in onPageStarted. It stays null until the first load starts, and
	 * while it is null the bridge's "refresh" does nothing.
	 */
	private String url = null;

	/**
	 * Time in milliseconds of the latest load start, finish, error or retry.
	 */
	private long lastLoadTime = 0;
	/**
	 * Cleared on a load error and set on page finish. onHiddenChanged reloads only while it is
	 * false.
	 */
	private boolean loadSuccess = false;

	private void initWebViewSettings(WebView myWebView) {
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored in the app's cache
		// directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = outsideAty.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
		// network only on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true);
	}

	private void listViewPreference() {
		ListView mList = list_sellers.getRefreshView();
		mList.setDivider(new ColorDrawable(Color.TRANSPARENT)); // 设置ListView item的分割线
		// Removes the overscroll header, footer and glow, so the list ends flush inside the
		// pull-to-refresh container.
		mList.setOverscrollFooter(null);
		mList.setOverscrollHeader(null);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter wraps mDatas itself, so in-place changes in refresh appear after
		// notifyDataSetChanged.
		adapter = new SearchSellerAdapter(mList, mDatas);
		mList.setAdapter(adapter);

		// Pull-up is enabled but never requests a further page. The first pull-up marks the list
		// as complete, and the footer then shows the no-more-data text.
		list_sellers.setPullLoadEnabled(true);
		list_sellers.getFooterLoadingLayout()
				.setNoMoreDataText("no more data");

		mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// Guards against a position past the current data, for example a click that lands
				// just after mDatas was cleared.
				if (mDatas != null && mDatas.size() > position) {
					SellerShopDomain bean = mDatas.get(position);

					String shopId = bean.getId();
					String shopShortName = bean.getShopShortName();

					Bundle budle = new Bundle();
					budle.putString(
							"weburl",
							"http://www.shopmall.example:9060/eq-proxy/html/seller-detail.html?shopId="
									+ shopId);
					budle.putString("name", shopShortName);
					outsideAty.showActivity(outsideAty, WebActivit.class, budle,
							WebActivit.GOTOWEB);
				}
			}
		});
		// 设置事件监听
		list_sellers
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down re-runs the search with the current filter text.
						refresh(outsideAty.filter_edit.getText().toString());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						list_sellers.setHasMoreData(false);
					}

				});
	}

	/**
	 * Posts a search as a JSON body and fills the seller list from the reply. With text "tea",
	 * longitude 116.4 and latitude 39.9 the body is
	 * {"shopName":"tea","location":{"position":[116.4,39.9]}}, with longitude first. A reply with
	 * status "1" replaces mDatas and shows NODATA if the array is empty. Any other status, or
	 * unparsable JSON, shows NETWORK_ERROR. A null body changes nothing, so the loading state
	 * stays.
	 */
	private void refresh(String shopName) {
		this.shopName = shopName;
		String url = "http://www.shopmall.example:8080/eq-web/shop/notSsoLogin/searchShop.do";
		HttpParams params = new HttpParams();
		// Shows the loading state before the request; the callbacks below switch it to dismissed,
		// NODATA or NETWORK_ERROR.
		empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
		// Coordinates come from the shared MapBean instance as it is at call time.
		MapBean mapBean = MapBean.getInstance();

		JSONObject jo = new JSONObject();
		try {
			if ("".equals(this.shopName)) {
				jo.put("shopName", "");
			} else {
				jo.put("shopName", this.shopName);
			}
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonArray.put(mapBean.getLongitude());
			jsonArray.put(mapBean.getLatitude());
			jsonObject.put("position", jsonArray);
			jo.put("location", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.putJsonParams(jo.toString());

		kjh.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				Log.d("loginAli", "onSuccess: " + t);
				if (t != null) {
					// The list is made visible as soon as a body arrives, even when the status is
					// not "1".
					list_sellers.setVisibility(View.VISIBLE);
					try {
						JSONObject jo = new JSONObject(t);
						if ("1".equals(jo.optString("status"))) {
							JSONArray joArray = jo.optJSONArray("data");
							List<SellerShopDomain> data = Parser
									.getShopList(joArray);
							mDatas.clear();
							mDatas.addAll(data);
							if (data.size() == 0) {
								empty_layout
										.setErrorType(EmptyLayout.NODATA);
							} else {
								empty_layout.dismiss();
							}
							adapter.notifyDataSetChanged();
						} else {
							empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure alike, so both pull indicators always stop
				// spinning.
				list_sellers.onPullDownRefreshComplete();
				list_sellers.onPullUpRefreshComplete();
			}

		});
	}

	@Override
	public void onBackClick() {
		
	}

	@Override
	public void onMenuClick() {
		actionBarRes.isSearch = true;
		if(outsideAty.search_lay != null){
			outsideAty.search_lay.setVisibility(View.VISIBLE);
			list_sellers.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearchClick() {
		// Runs the search with whatever is in the activity's filter field.
		refresh(outsideAty.filter_edit.getText().toString());
	}

	@Override
	public void onSearchCancelClick() {
		actionBarRes.isSearch = false;
		list_sellers.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		empty_layout.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
	}

	/**
	 * The bean's method holds the whole JSON message from the page, for example
	 * {"method":"routerToOrder","param":{"url":"a.html"}}. It is parsed again here, and the bare
	 * method name is written back into the bean before any reply. For that example, the web
	 * activity opens the proxy html base plus "a.html", with the order title.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {

				LoadData bean = (LoadData) msg.obj;
				String methodName = bean.getMethod();
				JSONObject js;
				try {
					js = new JSONObject(methodName);
					methodName = js.optString("method");
					bean.setMethod(methodName);

					if ("routerToOrder".equals(methodName)) {
						JSONObject params = js.optJSONObject("param");
						String url = params.optString("url");
						Bundle budle = new Bundle();
						budle.putString("weburl",
								"http://www.shopmall.example:9060/eq-proxy/html/"
										+ url);
						budle.putString("name",
								getString(R.string.titlesearchorder));
						outsideAty.showActivity(outsideAty, WebActivit.class,
								budle, WebActivit.GOTOWEB);
					} else if ("cookies".equals(methodName)) {
						// A null cookie is returned as an empty string. Double quotes become
						// &quot; so the value can sit inside a quoted string on the page.
						bean.setResult(CookieUtil.getCookie() == null ? ""
								: CookieUtil.getCookie().replace("\"",
										"&quot;"));
						dataHandler.handlerData(bean);
					} else if ("isLogin".equals(methodName)) {
						Customer customer = Customer.getInstance();
						boolean login = false;

						if (customer.isSeller()
								&& customer.getUserAccount() != null
								&& !"".equals(customer.getUserAccount())) {
							login = true;
						} else if (!customer.isSeller()
								&& customer.getUserAccount() != null
								&& !"".equals(customer.getUserAccount())) {
							login = true;
						}
						bean.setResult(login + "");
						dataHandler.handlerData(bean);
					} else if ("routerToSeller".equals(methodName)) {
						JSONObject params = js.optJSONObject("param");
						if (params.has("shopType")) {
							String shopType = params.optString("shopType");
							Bundle bundle = new Bundle();
							bundle.putString("shopType", shopType);
							outsideAty.showActivity(outsideAty,
									SearchShopActivity.class, bundle);
						} else {

							String url = params.optString("url");
							String shopShortName = params
									.optString("shopShortName");
							Bundle budle = new Bundle();
							budle.putString("weburl",
									"http://www.shopmall.example:9060/eq-proxy/html/"
											+ url);
							budle.putString("name", shopShortName);
							outsideAty.showActivity(outsideAty,
									WebActivit.class, budle, WebActivit.GOTOWEB);
						}

					} else if ("userInfo".equals(methodName)) {
						Customer customer = Customer.getInstance();
						boolean login = false;

						if (customer.isSeller()
								&& customer.getUserAccount() != null
								&& !"".equals(customer.getUserAccount())) {
							login = true;

						} else if (!customer.isSeller()
								&& customer.getUserAccount() != null
								&& !"".equals(customer.getUserAccount())) {
							login = true;
						}

						JSONObject jresult = new JSONObject();
						jresult.put("userType", customer.isSeller() ? 1 : 0);
						jresult.put("userPhone", customer.getUserPhone());
						jresult.put("userAccount", customer.getUserAccount());
						jresult.put("userShortName",
								customer.getUserShortName());
						jresult.put("id",
								customer.getUserAccount());

						bean.setResultJson(jresult);
						dataHandler.handlerData(bean);
					} else if ("refresh".equals(methodName)) {
						// Reloads the last real page recorded by onPageStarted; this is the action
						// behind the fallback page's button.
						if (url != null) {
							webview.loadUrl(url);
						}
					} else if ("gotoWeb".equals(methodName)) {
						if (methodName != null && js.has("param")) {
							JSONObject jo = new JSONObject(
									js.optString("param"));
							if (jo.has("url")) {
								String urlString = jo.optString("url");
								Uri uri = Uri.parse(urlString);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						}
					} else if ("update".equals(methodName)) {
						if (methodName != null && js.has("param")) {
							JSONObject jo = new JSONObject(
									js.optString("param"));
							if (jo.has("url")) {
								String urlString = jo.optString("url");
								Uri uri = Uri.parse(urlString);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						}
					} else if ("updateApp".equals(methodName)) {
						if (methodName != null && js.has("param")) {
							JSONObject jo = new JSONObject(
									js.optString("param"));
							if (jo.has("url")) {
								final String urlString = jo.optString("url");
								String version = jo.optString("version");

								downLoad(urlString, version);
							}
						}
					}
				} catch (JSONException e) {
					// Logs the raw method text. After a failed first parse it still holds the
					// whole message.
					Log.e(TAG, "handleMessage: " + methodName);
					e.printStackTrace();
				}

			}
		};
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		getHotData();
		if (!isHidden()) {
			if (!loadSuccess) {
				lastLoadTime = Calendar.getInstance().getTimeInMillis();
				if (getActivity() != null
						&& InternetUtils.isInternetConnected(getActivity())) {
					webview.reload();
				}
			}
		}
	}

	/**
	 * Posts an empty JSON body and rebuilds the hot strip from the "data" array. Missing fields
	 * default to "" for id and name and "0" for browse count. With one shop, the second entry
	 * becomes INVISIBLE and keeps its space. With zero shops, or no array at all, the whole strip
	 * is GONE.
	 */
	private void getHotData() {
		HttpParams params = new HttpParams();// 热销数据
		params.putJsonParams("{}");

		kjh.jsonPost(
				"http://www.shopmall.example:8080/eq-web/shop/notSsoLogin/recommHot.do",
				params, false, new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							if (t != null) {
								JSONObject jo = new JSONObject(t);
								JSONArray ja = jo.optJSONArray("data");
								// Cleared before parsing, so a response with no shops also empties
								// shopInfos and the hot-item clicks do nothing.
								shopInfos.clear();

								if (ja != null && ja.length() > 0) {

									for (int i = 0; i < ja.length(); i++) {
										JSONObject shopJson = ja.getJSONObject(i);
										ShopInfo shopInfo = new ShopInfo();
										shopInfo.setId(shopJson.optString("id", ""));
										shopInfo.setShopShortName(shopJson.optString(
												"shopShortName", ""));
										shopInfo.setBrowseNum(shopJson.optString(
												"browseNum", "0"));

										shopInfos.add(shopInfo);
									}

									// This runs only when the array is non-empty, so index 0
									// always exists here.
									hotshoptext.setText(shopInfos.get(0)
											.getShopShortName());
									homewatchtimes.setText(shopInfos.get(0)
											.getBrowseNum());

									if (shopInfos.size() > 1) {
										hotshoptext2.setText(shopInfos.get(1)
												.getShopShortName());
										homewatchtimes2.setText(shopInfos.get(1)
												.getBrowseNum());
										hotitem2.setVisibility(View.VISIBLE);
									} else {
										hotitem2.setVisibility(View.INVISIBLE);
									}

									homehotdata.setVisibility(View.VISIBLE);
								} else {
									homehotdata.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);

					}
				});
	}

	/**
	 * Compares the server's version with the installed versionName by exact string equality, so
	 * any difference, such as "2.0" against "2.0.0", starts a download. The download runs on a new
	 * thread because network I/O is not allowed on the main thread. Nothing happens if the
	 * fragment has no activity or its package info cannot be read.
	 */
	private void downLoad(final String fileUrl, String version) {

		if (getActivity() != null) {

			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(getActivity().getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if (info != null) {
				String versionNative = info.versionName;

				if (!version.equals(versionNative)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							downLoadFile(fileUrl);
						}

					}).start();
				}
			}
		}
	}

	/**
	 * Downloads to update/equpdata.apk under the external storage root, replacing any earlier
	 * file, in 256-byte reads until read returns zero or less. The body is copied only when the
	 * response code is below 400. After the streams close, the dialog step is posted to the
	 * handler's thread. The file is returned even when an exception was caught.
	 */
	protected File downLoadFile(String fileUrl) {
		final File updateDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "update");
		if (!updateDir.exists()) {
			updateDir.mkdir();
		}

		final File file = new File(updateDir.getAbsolutePath() + File.separator
				+ "equpdata.apk");
		try {
			URL url = new URL(fileUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() < 400) {
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}

					}
				}

				conn.disconnect();
				fos.close();
				is.close();
				// Dialogs must be built on the UI thread, so this step goes through the handler
				// instead of running on the download thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						showUpdateDialog(file.getAbsolutePath());
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return file;
	}

	private void showUpdateDialog(String filePath) {
		// Shows the install prompt only while the activity is alive and the downloaded file exists
		// with matching signatures.
		if (getActivity() != null && !getActivity().isFinishing()) {
			final File file = new File(filePath);
			if (file.exists() && hasInstalledSignature(file)) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.aty_loginout_dialog, null);
				final Dialog updateDialog = new Dialog(getActivity());
				updateDialog.setContentView(view);
				TextView textview = (TextView) view.findViewById(R.id.title);
				textview.setText(getString(R.string.updateString));
				view.findViewById(R.id.sure).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								openFile(file);
							}
						});
				view.findViewById(R.id.cancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								updateDialog.dismiss();
							}
						});
				// Swaps in the app's own background drawable for the dialog window's default
				// frame.
				updateDialog.getWindow().setBackgroundDrawableResource(
						R.drawable.nothing);
				updateDialog.show();
			}
		}
	}

	/**
	 * Returns true only when the APK's package name equals this app's and its certificate set
	 * equals the installed one. Comparing HashSets makes order irrelevant but requires the same
	 * members. One identical certificate on each side passes; an extra or different certificate,
	 * or an archive that cannot be parsed, fails.
	 */
	private boolean hasInstalledSignature(File file) {
		if (getActivity() == null) {
			return false;
		}
		PackageManager manager = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		PackageInfo archive = manager.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays
									.asList(archive.signatures)));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void openFile(File file) {
		// Checked again when the user confirms, so the file as it is at that moment must still
		// match.
		if (!hasInstalledSignature(file)) {
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the web view together with the fragment. It is never re-created after this
		// point.
		webview.destroy();
	}
}
