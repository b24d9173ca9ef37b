/*
 * Lists shops of one type near the user and lets the user narrow them by type, by name and by
 * district. initWidget builds the HTTP client, the list and the type popup, takes an optional
 * shopType from the launching intent, sets the title and runs the first search. Every search goes
 * through refresh, which posts shopType, the typed name while the search bar is shown, the
 * district code from the city picker and the current coordinates, then replaces mDatas, which the
 * adapter shares, with the result. The type popup, the Enter key, pull-down, the empty-state retry
 * and the city picker result all end in refresh with the current shopType.
 */
package com.torsadex.frame.blog.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.ImformationTypeAdapter;
import com.torsadex.frame.blog.adapter.SearchSellerAdapter;
import com.torsadex.frame.blog.domain.SellerShopDomain;
import com.torsadex.frame.blog.ui.home.CitiesActivity;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.FooterLoadingLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.CityAdapter;
import com.torsadex.frame.blog.utils.Parser;
import com.torsadex.frame.map.MapBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;

public class SearchShopActivity extends TitleBarActivity  {

    /**
     * Request code 0x64 (100) used to launch the city picker and to recognise its result in
     * onActivityResult.
     */
    public static final int GETCITYCODE = 0x64;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout   empty_layout;  //页面加载状态
    @BindView(id = R.id.shop_listview)
    private PullToRefreshList shop_listview;// 商店列表
    @BindView(id = R.id.shoptype, click = true)
    private TextView shoptype; //商店类型
    @BindView(id = R.id.location,click =  true)
    private TextView location; //当前位置
    /**
     * Empty means no type chosen; refreshTitle shows the generic title for it, and the popup's
     * last cell sets it back to empty.
     */
    private String shopType = "";
    private KJHttp kjh = null;
    private SearchSellerAdapter adapter = null;
    private ListView mList;
    private PopupWindow popupWindow;
    /**
     * District code returned by the city picker; stays empty until a city is chosen and is sent as
     * the "down" field of every search.
     */
    private String downCode="";
    
    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List<SellerShopDomain> mDatas = new ArrayList<SellerShopDomain>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_search_shop);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        empty_layout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry searches again with the current shopType.
                empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING); // 加载中
                refresh(shopType);
            }
        });

        // kjh has to exist before the first refresh; refresh does nothing while it is null.
        HttpConfig config = new HttpConfig();
        kjh = new KJHttp(config);
        listViewPreference();
        initPopupWindow();
        Intent intent = getIntent();
        // Without a shopType extra the field keeps its empty default, so the first search sends an
        // empty shopType and the title falls back to moreshop.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("shopType")) {
                shopType = intent.getExtras().getString("shopType");
            }
        }
        refreshTitle();
        mImgMenu.setImageResource(R.drawable.search_bar_icon_normal);
        filter_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isOk = false;
                // Acting only on key release makes one Enter press run one search instead of two;
                // the API level check gates keyCodeToString, so below that level no key is handled
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && KeyEvent.ACTION_UP == event.getAction()) {
                    if (KeyEvent.keyCodeToString(event.getKeyCode()).equals(
                            "KEYCODE_ENTER")) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                filter_edit.getWindowToken(), 0);
                        // Returning true only for Enter leaves every other key to the text field's
                        // normal handling.
                        isOk = true;
                        refresh(shopType);
                    }
                }
                return isOk;
            }
        });
        refresh(shopType);
    }

    /**
     * 设置title
     */
    private void refreshTitle() {
        // Codes map to string resources: 0 makeupshop, 1 clothshop, 3 celebrationshop, 2
        // jewelryshop, 4 pashop; anything else, including empty or null, gets moreshop.
        if ("0".equals(shopType)) {
            mTvTitle.setText(getString(R.string.makeupshop));
        } else if ("1".equals(shopType)) {
            mTvTitle.setText(getString(R.string.clothshop));
        } else if ("3".equals(shopType)) {
            mTvTitle.setText(getString(R.string.celebrationshop));
        } else if ("2".equals(shopType)) {
            mTvTitle.setText(getString(R.string.jewelryshop));
        } else if ("4".equals(shopType)) {
            mTvTitle.setText(getString(R.string.pashop));
        } else {
            mTvTitle.setText(getString(R.string.moreshop));
        }
    }

    private void listViewPreference() {
        mList = shop_listview.getRefreshView();
        mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mList.setOverscrollFooter(null);
        mList.setOverscrollHeader(null);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        empty_layout.setNoDataContent(getString(R.string.empty_nodata));

        shop_listview.setPullLoadEnabled(true);
        FooterLoadingLayout foot = shop_listview.getFooterLoadingLayout();
        foot.setNoMoreDataText("no more data");

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a tap on a position beyond mDatas from throwing in get.
                if (mDatas != null&&mDatas.size()>position) {
                    SellerShopDomain   bean=mDatas.get(position);
                    // The row's getId value becomes the shopId query parameter of the detail page.
                    String shopId=bean.getId();
                    String shopShortName=bean.getShopShortName();
                    //进入商店详情
                    Bundle budle=new Bundle();
                    budle.putString("weburl","http://www.shop-portal.example:9060/eq-proxy/html/seller-detail.html?shopId="+shopId);
                    budle.putString("name", shopShortName);
                    showActivity(SearchShopActivity.this,WebActivit.class,budle,WebActivit.GOTOWEB);
                }
            }
        });

        shop_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reruns the current search and replaces the whole list; pull-up loads
                // nothing on this screen.
                refresh(shopType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        adapter = new SearchSellerAdapter(mList, mDatas);
        mList.setAdapter(adapter);
    }

    public void refresh(String type) {
        // After this check shopType always equals type; e.g. refresh("2") while shopType is "0"
        // switches the field to "2", so later retries and pull-downs reuse it.
        if (shopType == null || !shopType.equals(type)) {
            shopType = type;
        }
        if (kjh != null) {

            // Coordinates come from the shared MapBean instance and are sent as a [longitude,
            // latitude] array, in that order.
            MapBean mapBean = MapBean.getInstance();
            // 加载中
            empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);

            HttpParams params =new HttpParams();
            JSONObject jo =new JSONObject();
            JSONObject jsonObject =new JSONObject();
            JSONArray jsonArray =new JSONArray();
            try {
                jsonArray.put(mapBean.getLongitude());
                jsonArray.put(mapBean.getLatitude());
                jsonObject.put("position",jsonArray);
                jo.put("shopType", type);
                // The typed name is sent only while the search bar is visible; once
                // onSearchCancelClick hides it, leftover text is ignored and an empty name is
                // sent.
                if(search_lay.getVisibility()==View.VISIBLE){
                    jo.put("shopName",filter_edit.getText().toString());
                }else{
                    jo.put("shopName","");
                }
                jo.put("down",downCode);
                jo.put("location",jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.putJsonParams(jo.toString());
            kjh.jsonPost("http://www.shop-portal.example:8080/eq-web/shop/notSsoLogin/searchShop.do", params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject jo = null;
                    try {
                        if (t != null) {
                            jo = new JSONObject(t);
                            if ("1".equals(jo.optString("status"))) {
                                JSONArray joArray = jo.optJSONArray("data");
                                List<SellerShopDomain> data = Parser.getShopList(joArray);
                                // The result replaces the list outright, so the size of this
                                // response alone decides between the empty view and the list.
                                mDatas.clear();
                                mDatas.addAll(data);
                                if (data.size() == 0) {
                                    empty_layout.setErrorType(EmptyLayout.NODATA); // 无数据
                                }else{
                                    empty_layout.dismiss();
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,getString(R.string.loadnext)); // 加载失败
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,getString(R.string.loadnext)); // 加载失败
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,getString(R.string.loadnext));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Both completions are called because the request may have started from
                    // pull-down or from a direct call.
                    shop_listview.onPullDownRefreshComplete();
                    shop_listview.onPullUpRefreshComplete();

                }
            });
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onMenuClick() {
        // Only reveals the search bar; the search itself runs when Enter is released in
        // filter_edit.
        search_lay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onSearchCancelClick() {
        search_lay.setVisibility(View.GONE);
    }
    /**
     * Builds the type picker once: a grid of five labelled types plus an empty sixth cell, shown
     * full-screen under the title bar by widgetClick.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(SearchShopActivity.this).inflate(
                R.layout.imformation_menu, null);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> item1 = new HashMap<String, Object>();
        item1.put("name", getString(R.string.information_decorate));
        item1.put("img", R.drawable.imfor_type_make);
        list.add(item1);
        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("name", getString(R.string.information_costume));
        item2.put("img", R.drawable.imfor_type_cloth);
        list.add(item2);
        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("name", getString(R.string.information_celebration));
        item3.put("img", R.drawable.imfor_type_carre);
        list.add(item3);
        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("name", getString(R.string.information_jewelry));
        item4.put("img", R.drawable.imfor_type_callo);
        list.add(item4);

        Map<String, Object> item5 = new HashMap<String, Object>();
        item5.put("name", getString(R.string.information_pa));
        item5.put("img", R.drawable.imfor_type_pa);
        list.add(item5);

        // The empty map fills a sixth cell; tapping it lands in the final else below and clears
        // the type.
        Map<String, Object> item6 = new HashMap<String, Object>();
        list.add(item6);

        GridView imfor_type = (GridView) view.findViewById(R.id.imfor_type_grid);
        ImformationTypeAdapter adapter = new ImformationTypeAdapter(SearchShopActivity.this,
                list);
        imfor_type.setAdapter(adapter);
        imfor_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Grid order and code order differ in two places: the third cell
                // (information_celebration) sends "3" and the fourth (information_jewelry) sends
                // "2", matching refreshTitle. Example: tapping the third cell sets "3", the title
                // becomes celebrationshop and the search runs with shopType "3".
                if (position == 0) { //美容化妆
                    shopType = "0";
                } else if (position == 1) { //时尚穿搭
                    shopType = "1";
                } else if (position == 2) { //婚礼策划
                    shopType = "3";
                } else if (position == 3) { //珠宝首饰
                    shopType = "2";
                } else if (position == 4) { //PA专享
                    shopType = "4";
                } else {  //其他
                    shopType = "";
                }
                // The title is updated before the request, so it changes even if the search fails.
                refreshTitle();
                refresh(shopType);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // The view with id text closes the popup without changing the type.
        view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup fills the screen and takes focus; together with outside touch and a background
        // drawable, a tap outside it dismisses it.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.nothing));  // 设置背景图片
    }

    @Override
    public void widgetClick(View v) {
        if(v.getId() == R.id.location){
            Bundle bundle = new Bundle();
            showActivity(SearchShopActivity.this, CitiesActivity.class,bundle,GETCITYCODE);
        }else if (v.getId() == R.id.shoptype) {
            // The popup opens anchored below the title bar.
            popupWindow.showAsDropDown(findViewById(R.id.titlebar));
        }else{
            super.widgetClick(v);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is accepted, whatever its resultCode; returning without
        // data leaves downCode and the label unchanged.
        if(requestCode == GETCITYCODE && data!=null ){
            downCode =  data.getStringExtra("code");
            // The label shows the name CityAdapter finds for the code, and the search reruns in
            // the new district while keeping the current type.
            location.setText(CityAdapter.getDownNameByCode(SearchShopActivity.this,downCode));
            refresh(shopType);
        }
    }





}
