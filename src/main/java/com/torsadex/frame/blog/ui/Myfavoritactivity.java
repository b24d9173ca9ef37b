/*
 * Shows the user's saved shops as a paged, pull-to-refresh list. initData builds the HTTP client
 * and initWidget wires the empty-state view and the list, then fires the first load, so refresh
 * relies on kjh already existing. Every load goes through refresh, which posts the page held in
 * loadPage; the pull listeners set loadPage before calling it. The success callback merges the
 * parsed shops into datas, which the adapter shares, then updates paging and the empty-state view,
 * while onFinish ends both pull animations whether the request succeeded or failed.
 */
package com.torsadex.frame.blog.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.MyFavoriteAdapter;
import com.torsadex.frame.blog.domain.SellerShopDomain;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.FooterLoadingLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;
import org.wang.frame.utils.KJLoger;

/**
 * 描述：我的收藏
 */
public class Myfavoritactivity extends TitleBarActivity {


    @BindView(id = R.id.empty_layout)
    private EmptyLayout empty_layout;

    /**
     * currentPage and countPage are read from the first shop of each non-empty response and
     * together decide whether pull-up loading stays enabled.
     */
    private int currentPage = 0;
    private int countPage = 0;
    /**
     * Starts at 0, so the first load from initWidget posts pageNum 0; any value of 1 or less makes
     * the next success replace the list instead of appending to it.
     */
    private int loadPage = 0; // 要加载的页
    private MyFavoriteAdapter adapter = null;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<SellerShopDomain> datas = new ArrayList<SellerShopDomain>();
    private KJHttp kjh;
    private String cache;
    @BindView(id = R.id.order_listview)
    private PullToRefreshList order_listview;
    private ListView mList;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_myfavoritactivity);
    }

    @Override
    public void initData() {
        super.initData();
        HttpConfig config = new HttpConfig();
        kjh = new KJHttp(config);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        empty_layout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reuses whatever loadPage currently holds.
                empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING); // 加载中
                refresh();
            }
        });
        listViewPreference();
        empty_layout.setNoDataContent(getString(R.string.empty_nodata));
        menuLayout.setVisibility(View.GONE);
        mTvTitle.setText(R.string.me_my_save);
        refresh();
    }

    /**
     * 列表处理
     */
    private void listViewPreference() {
        mList = order_listview.getRefreshView();
        mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mList.setOverscrollFooter(null);
        mList.setOverscrollHeader(null);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        order_listview.setPullLoadEnabled(true);
        FooterLoadingLayout foot = order_listview.getFooterLoadingLayout();
        foot.setNoMoreDataText("no more data");
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a tap on a position beyond datas from throwing in get.
                if (datas != null&&datas.size()>position) {
                    SellerShopDomain   bean=datas.get(position);
                    String shopId=bean.getShopId();
                    //进入商店详情
                    String shopShortName=bean.getShopShortName();
                    Bundle budle=new Bundle();
                    // The tapped shop's id is appended as the shopId query parameter of the detail
                    // page, and its short name goes along under the key "name".
                    budle.putString("weburl","http://www.shop-portal.example:9060/eq-proxy/html/seller-detail.html?shopId="+shopId);
                    budle.putString("name", shopShortName);
                    showActivity(Myfavoritactivity.this,WebActivit.class,budle,WebActivit.GOTOWEB);
                }
            }
        });

        order_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage = 1; // 加载第一页
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a response that set currentPage to 2, pull-up requests page 3,
                // and the result is appended because loadPage is above 1.
                loadPage = currentPage + 1; // 加载下一页
                refresh();
            }
        });
        adapter = new MyFavoriteAdapter(mList, datas);
        mList.setAdapter(adapter);
    }

    private void refresh() {
        HttpParams params =new HttpParams();
        // The body is built by string concatenation, e.g. loadPage 3 gives {"pageNum":3}.
        params.putJsonParams("{\"pageNum\":" + loadPage + "}");
        kjh.jsonPost("http://www.shop-portal.example:8080/eq-web/favorites/listFav.do",params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.debug("收藏列表："+t);
                JSONObject jo = null;
                try {
                    // A null body changes nothing here; onFinish still stops the pull indicators.
                    if (t != null) {
                        jo = new JSONObject(t);
                        if ("1".equals(jo.optString("status"))) {
                            JSONArray joArray = jo.optJSONArray("data");
                            List<SellerShopDomain> data = Parser.getShopList(joArray);
                            // Page 0 or 1 replaces the list; later pages are appended.
                            if (loadPage <= 1)
                                datas.clear();
                            datas.addAll(data);
                            if (data.size() > 0) {
                                countPage = data.get(0).getPageNum(); // 总共有几页
                                currentPage = data.get(0).getPageSize(); // 当前是第几页
                            }
                            // With currentPage 2 and countPage 5 more pages remain and pull-up
                            // stays active; an empty page leaves both values as they were.
                            order_listview.setHasMoreData(currentPage < countPage);
                            // The empty view is judged on the whole list, not this page, so an
                            // empty later page still shows the rows already loaded.
                            if (datas.size() == 0) {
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
                // Both completions are called because the request may have started from pull-down,
                // pull-up or a direct call.
                order_listview.onPullDownRefreshComplete();
                order_listview.onPullUpRefreshComplete();
            }
        });
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
