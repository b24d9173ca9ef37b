/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loading pages as JSON from the
 * order service. Sellers get a title bar with three radio tabs (no reply, replied,
 * customer-service calls), and each tab has its own request method. Customers get a single order
 * list. Every loader posts the shared loadPage value and reads paging figures from the first
 * returned order. It then replaces or extends the shared datas list and sets the EmptyLayout
 * overlay to loading, no-data, error or hidden. Tapping a row opens the order detail page in
 * WebActivit.
 */
package com.torsadex.frame.blog.ui.order;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.AppContext;
import com.torsadex.frame.blog.adapter.OrderListAdapter;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.domain.ShopInfo;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.Parser;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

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

/*
 * 我的订单
 */

public class OrderFragment extends TitleBarFragment {
    private WXEventHandlerIMPL wxEventHandlerIMPL;

    /**
     * Pull-to-refresh wrapper bound from the layout; its inner ListView is taken into mList in
     * listViewPreference, and its completion and has-more-data flags are driven by every request
     * callback.
     */
    @BindView(id = R.id.order_listview)
    private PullToRefreshList order_listview;
    /**
     * Built in listViewPreference from mList and datas; refresh calls setIsSellerOrContact on it,
     * so it must exist before the first refresh.
     */
    private OrderListAdapter adapter;
    private ListView mList;

    private String cache;

    /**
     * Overlay that shows loading, no-data or error states above the list; clicking it retries the
     * current tab through refresh(true).
     */
    @BindView(id = R.id.empty_layout)
    private EmptyLayout empty_layout;

    /**
     * Cached Customer singleton, set in initWidget; refresh and the item click listener read
     * isSeller from it on each call.
     */
    private Customer customer;

    /**
     * Container of the three seller tabs; visible only while the customer is a seller.
     */
    @BindView(id = R.id.seller_titlelay)
    private LinearLayout seller_titlelay;
    /**
     * The three tab buttons use click = true so their clicks reach widgetClick, which keeps
     * exactly one of them checked.
     */
    @BindView(click = true, id = R.id.noreply)
    private RadioButton noreply;
    @BindView(click = true, id = R.id.reply)
    private RadioButton reply;
    @BindView(click = true, id = R.id.callseller)
    private RadioButton callseller;
    /**
     * Count label used only by the no-reply tab; it shows the adapter's item count and is hidden
     * when that request fails.
     */
    @BindView(id = R.id.numtext)
    private TextView numtext;

    /**
     * Page number the server reported as current, parsed from the first order's getPageSize; a
     * value of 0 or 1 makes the next successful response replace datas instead of appending.
     */
    private int currentPage = 0;
    /**
     * Total page count parsed from the first order's getPageNum; it is compared with currentPage
     * to stop loading more pages.
     */
    private int countPage = 0;
    /**
     * Page number sent as pageNum in the next request body; set by onResume, the pull gestures and
     * the reset in refresh.
     */
    private int loadPage = 0;
    /**
     * Created in initData; the seller loaders call it with no null check, so initData must run
     * before any refresh.
     */
    private KJHttp kjh = null;
    private String type = "";

    /**
     * Single backing list for the adapter; the loaders clear and fill it in place and then call
     * notifyDataSetChanged.
     */
    private List<OrderBean> datas = new ArrayList<OrderBean>();

    @Override
    protected View inflaterView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        return View.inflate(outsideAty, R.layout.frag_order, null);
    }

    @Override
    protected void setActionBarRes(ActionBarRes actionBarRes) {
        actionBarRes.title = getString(R.string.order_title);
    }

    @Override
    protected void initData() {
        super.initData();
        HttpConfig config = new HttpConfig();
        // A fresh HttpConfig with no custom settings is passed to the client.
        kjh = new KJHttp(config);
        wxEventHandlerIMPL = WXEventHandlerIMPL.getInstance(outsideAty);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Retrying from the overlay shows loading and calls refresh(true), so the paging counters
        // are not reset before the request.
        empty_layout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh(true);
            }
        });
        empty_layout.setNoDataContent(getString(R.string.empty_nodata));
        customer = Customer.getInstance();
        // The seller tab bar is shown or hidden once here; update repeats this check later if the
        // user's role changes.
        if (customer.isSeller()) {
            seller_titlelay.setVisibility(View.VISIBLE);
        } else {
            seller_titlelay.setVisibility(View.GONE);
        }
        // Must run before any refresh, because it creates the adapter that refresh configures.
        listViewPreference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen asks for page 0 again. Because isAdd is true, the stored
        // currentPage and countPage are kept until the response overwrites them.
        loadPage = 0;
        refresh(true);
    }

    /**
     * Routes a reload to the loader for the current role and tab. When isAdd is false the seller
     * counters are zeroed first, so loadPage is 0 even after a pull-down set it to 1. Customers
     * keep the loadPage value the caller set.
     */
    public void refresh(boolean isAdd) {

        if (customer.isSeller()) {
            // Does nothing once the fragment is detached, so no request starts without an
            // activity.
            if (getActivity() == null)
                return;
            // Only the checked tab is loaded; if none of the three is checked, a seller gets no
            // request at all.
            if (noreply.isChecked()) {
                // 待回复
                if (!isAdd) {
                    currentPage = 0;
                    countPage = 0;
                    loadPage = 0;
                }
                // The adapter mode is switched before the request, so rows from the previous tab
                // are redrawn in the new mode until the response arrives.
                adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERNOREPLY);
                refreshSellerNoreply();
            } else if (reply.isChecked()) {
                // 已回复
                if (!isAdd) {
                    currentPage = 0;
                    countPage = 0;
                    loadPage = 0;
                }
                adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERREPLY);
                refreshSellerReply();
            } else if (callseller.isChecked()) {
                // 客服提醒
                if (!isAdd) {
                    currentPage = 0;
                    countPage = 0;
                    loadPage = 0;
                }
                adapter.setIsSellerOrContact(OrderListAdapter.ISSELLERCONTACT);
                refreshSellerContact();
            }
            // Ends the seller path so the customer branch below never runs for sellers.
            return;
        } else {
            // A customer with no account gets the login-first error in the overlay and no request.
            if (customer.getUserAccount() != null) {
                // The tab bar is hidden again only while the fragment still has a view.
                if (getView() != null)
                    seller_titlelay.setVisibility(View.GONE);
                adapter.setIsSellerOrContact(OrderListAdapter.ISCUSTOMER);
                refreshCus();
            } else {
                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                        getString(R.string.login_first));
            }
        }
    }

    private void listViewPreference() {
        // All later settings apply to the inner ListView, not to the pull-to-refresh wrapper.
        mList = order_listview.getRefreshView();

        mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mList.setOverscrollFooter(null);// 去除底部多余空白区域
        mList.setOverscrollHeader(null);// 去除顶部多余空白区域
        mList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);// 去除拉伸动画

        // Enables pull-up paging; the no-reply loader may later switch this off in its onFinish.
        order_listview.setPullLoadEnabled(true);
        order_listview.getFooterLoadingLayout()
                .setNoMoreDataText("no more data");
        // Row taps open the order detail page unless a seller is on the no-reply tab. Rows whose
        // order status is "0" do nothing.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (customer.isSeller() && getActivity() != null && noreply.isChecked()) {
                    return;
                }
                // Checks the position against datas, because the list may have been cleared since
                // the row was drawn.
                if (datas != null && datas.size() > position) {
                    OrderBean bean = datas.get(position);
                    if (!"0".equals(bean.getOrderStatus()) && getActivity() != null) {
                        Bundle budle = new Bundle();
                        String orderId = bean.getId();
                        budle.putString("weburl", "http://www.shop-server.example:9060/eq-proxy/html/order-detail.html?orderId=" + orderId);
                        budle.putString("name", outsideAty.getString(R.string.order_detail));
                        // Passes the detail address with the order id appended and the localized
                        // title in the bundle, together with the GOTOWEB request code.
                        outsideAty.showActivity(outsideAty, WebActivit.class, budle, WebActivit.GOTOWEB);
                    }

                }
            }
        });

        // Pull-down asks for page 1 with a reset, and pull-up asks for the page after currentPage
        // without a reset. For example, with currentPage 2 a pull-up sends pageNum 3.
        order_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage = 1;
                refresh(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage = currentPage + 1;
                refresh(true);
            }
        });
        // The adapter type follows the role at creation time; update changes it if the role later
        // differs.
        adapter = new OrderListAdapter(mList, datas, outsideAty);
        if (customer.isSeller()) {
            adapter.setType(OrderListAdapter.SELLER);
        } else {
            adapter.setType(OrderListAdapter.CUSTEMER);
        }
        mList.setAdapter(adapter);
    }

    /**
     * Loads a customer order page. It shows loading, posts {"pageNum":loadPage} and handles the
     * reply in the callback below. Skipped entirely while kjh is null.
     */
    public void refreshCus() {

        if (kjh != null) {
            empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);

            HttpParams params = new HttpParams();
            // The body is built by string concatenation; with loadPage 2 it is {"pageNum":2}.
            params.putJsonParams("{\"pageNum\":" + loadPage + "}");
            kjh.jsonPost("http://www.shop-server.example:8080/eq-web/order/orderByPerson.do", params, false,
                    new HttpCallBack() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Both pull indicators are closed whatever the outcome, because the
                            // caller may have started either gesture.
                            order_listview.onPullDownRefreshComplete();
                            order_listview.onPullUpRefreshComplete();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (t != null) {
                                JSONObject jo;
                                try {
                                    jo = new JSONObject(t);
                                    // Status "9" goes to refreshCookie, status "1" carries data,
                                    // and any other status shows the load error.
                                    if ("9".equals(jo.optString("status"))) {
                                        refreshCookie();
                                    } else if ("1".equals(jo.optString("status"))) {
                                        // A missing data array is passed to the parser as null
                                        // instead of as text.
                                        JSONArray dataArray = jo.optJSONArray("data");
                                        List<OrderBean> pageOrders = Parser
                                                .getOrderList(dataArray == null ? null
                                                        : dataArray.toString());
                                        if (pageOrders != null) {
                                            // currentPage is reset before parsing, so an empty
                                            // page leaves it at 0 and the list is cleared below.
                                            currentPage = 0;
                                            if (pageOrders.size() > 0) {
                                                // Paging figures come only from the first order of
                                                // the page. The literal text "null" and empty
                                                // strings are skipped, and any other value goes
                                                // straight to Integer.parseInt.
                                                OrderBean bean = pageOrders.get(0);
                                                if (!"null".equals(bean.getPageNum())
                                                        && !"".equals(bean.getPageNum())) {
                                                    countPage = Integer.parseInt(bean.getPageNum());// 总共有几页
                                                }
                                                if (!"null".equals(bean.getPageSize())
                                                        && !"".equals(bean.getPageSize())) {
                                                    currentPage = Integer.parseInt(bean
                                                            .getPageSize());// 当前是第几页
                                                }
                                                // Example: pageNum "3" and pageSize "3" give
                                                // countPage 3 and currentPage 3, so 3 >= 3 marks the
                                                // list as having no more data.
                                                if (currentPage >= countPage) {
                                                    order_listview.setHasMoreData(false); // 没有更多数据
                                                }
                                            }

                                        }
                                        // Page 0 or 1 replaces the list, and a later page is
                                        // appended. With currentPage 2, the new orders follow the
                                        // existing ones.
                                        if (currentPage <= 1)
                                            datas.clear();
                                        datas.addAll(pageOrders);
                                        adapter.notifyDataSetChanged();
                                        // The overlay checks datas after the merge, so an empty
                                        // later page still hides the overlay if earlier rows
                                        // exist.
                                        if (datas.size() == 0) {
                                            empty_layout.setErrorType(EmptyLayout.NODATA);
                                        } else {
                                            empty_layout.dismiss();
                                        }
                                    } else {
                                        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                                outsideAty.getString(R.string.loadnext));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                            outsideAty.getString(R.string.loadnext));
                                }

                            }
                            // Logs the raw response text, including null, after any handling
                            // above.
                            KJLoger.debug("资讯列表：" + t);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // Transport failures show the same retry message as bad statuses, and
                            // the current rows stay in datas.
                            super.onFailure(errorNo, strMsg);
                            empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                    outsideAty.getString(R.string.loadnext));
                        }
                    });
        }
    }

    /**
     * 卖家 待回复
     */
    public void refreshSellerNoreply() {
        // Loads the seller's unanswered orders for the current shop. It uses the same paging and
        // status handling as refreshCus, plus the count label and the pull-up toggle.
        empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
        HttpParams params = new HttpParams();
        Customer customer = Customer.getInstance();
        ShopInfo shopInfo = customer.getShopInfo();
        // Example body for shop id "s1" and loadPage 0: {"shopId":"s1","pageNum":0}. getShopInfo
        // is called without a null check.
        params.putJsonParams("{\"shopId\":\"" + shopInfo.getId() + "\",\"pageNum\":" + loadPage + "}");
        kjh.jsonPost("http://www.shop-server.example:8080/eq-web/order/orderNoRespByBusy.do", params, false,
                new HttpCallBack() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        order_listview.onPullDownRefreshComplete();
                        order_listview.onPullUpRefreshComplete();
                        // Pull-up stays enabled only while currentPage < countPage. With 1 of 3 it
                        // stays on, and with 3 of 3 it is turned off. Both values are read as they
                        // stand when onFinish runs.
                        order_listview.setPullLoadEnabled(currentPage < countPage); // 没有下一页时关闭上拉加载
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            JSONObject jo;
                            try {
                                jo = new JSONObject(t);
                                if ("9".equals(jo.optString("status"))) {
                                    refreshCookie();
                                } else if ("1".equals(jo.optString("status"))) {
                                    JSONArray dataArray = jo.optJSONArray("data");
                                    List<OrderBean> pageOrders = Parser
                                            .getOrderList(dataArray == null ? null
                                                    : dataArray.toString());
                                    if (pageOrders != null) {
                                        currentPage = 0;
                                        if (pageOrders.size() > 0) {
                                            OrderBean bean = pageOrders.get(0);
                                            if (!"null".equals(bean.getPageNum())
                                                    && !"".equals(bean.getPageNum())) {
                                                countPage = Integer.parseInt(bean.getPageNum());// 总共有几页
                                            }
                                            if (!"null".equals(bean.getPageSize())
                                                    && !"".equals(bean.getPageSize())) {
                                                currentPage = Integer.parseInt(bean
                                                        .getPageSize());// 当前是第几页
                                            }
                                            if (currentPage >= countPage) {
                                                order_listview.setHasMoreData(false); // 没有更多数据
                                            }
                                        }
                                        if (currentPage <= 1)
                                            datas.clear();
                                        datas.addAll(pageOrders);
                                        adapter.notifyDataSetChanged();
                                        // The label shows the adapter count padded with one space
                                        // on each side, for example " 12 ".
                                        numtext.setVisibility(View.VISIBLE);
                                        numtext.setText(" " + adapter.getCount()
                                                + " ");
                                        if (adapter.getCount() == 0) {
                                            empty_layout.setErrorType(EmptyLayout.NODATA);
                                        } else {
                                            empty_layout.dismiss();
                                        }
                                    }

                                } else {
                                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                            outsideAty.getString(R.string.loadnext));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                        outsideAty.getString(R.string.loadnext));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Hides the count on failure, so a stale number is not shown next to the
                        // error.
                        numtext.setVisibility(View.GONE);
                        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                outsideAty.getString(R.string.loadnext));
                    }
                });
    }


    /**
     * 卖家 已回复
     */
    public void refreshSellerReply() {
        // Loads the seller's answered orders. It matches the no-reply loader, but it has no count
        // label and does not toggle pull-up loading.
        empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
        HttpParams params = new HttpParams();
        Customer customer = Customer.getInstance();
        ShopInfo shopInfo = customer.getShopInfo();
        params.putJsonParams("{\"shopId\":\"" + shopInfo.getId() + "\",\"pageNum\":" + loadPage + "}");
        kjh.jsonPost("http://www.shop-server.example:8080/eq-web/order/orderRespByBusy.do", params, false,
                new HttpCallBack() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        order_listview.onPullDownRefreshComplete();
                        order_listview.onPullUpRefreshComplete();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            JSONObject jo;
                            try {
                                jo = new JSONObject(t);
                                if ("9".equals(jo.optString("status"))) {
                                    refreshCookie();
                                } else if ("1".equals(jo.optString("status"))) {
                                    JSONArray dataArray = jo.optJSONArray("data");
                                    List<OrderBean> pageOrders = Parser
                                            .getOrderList(dataArray == null ? null
                                                    : dataArray.toString());
                                    if (pageOrders != null) {
                                        currentPage = 0;
                                        if (pageOrders.size() > 0) {
                                            OrderBean bean = pageOrders.get(0);
                                            if (!"null".equals(bean.getPageNum())
                                                    && !"".equals(bean.getPageNum())) {
                                                countPage = Integer.parseInt(bean.getPageNum());// 总共有几页
                                            }
                                            if (!"null".equals(bean.getPageSize())
                                                    && !"".equals(bean.getPageSize())) {
                                                currentPage = Integer.parseInt(bean
                                                        .getPageSize());// 当前是第几页
                                            }
                                            if (currentPage >= countPage) {
                                                order_listview.setHasMoreData(false); // 没有更多数据
                                            }
                                        }
                                        if (currentPage <= 1)
                                            datas.clear();
                                        datas.addAll(pageOrders);
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getCount() == 0) {
                                            empty_layout.setErrorType(EmptyLayout.NODATA);
                                        } else {
                                            empty_layout.dismiss();
                                        }
                                    }

                                } else {
                                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                            outsideAty.getString(R.string.loadnext));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                        outsideAty.getString(R.string.loadnext));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                outsideAty.getString(R.string.loadnext));
                    }
                });
    }

    /**
     * 卖家 客服提醒
     */
    public void refreshSellerContact() {
        // Loads customer-service call records for the shop. The rows are parsed with
        // getOrderContactList instead of getOrderList, and the paging and status handling are the
        // same as in the other seller loaders.
        Customer customer = Customer.getInstance();
        ShopInfo shopInfo = customer.getShopInfo();
        empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
        HttpParams params = new HttpParams();
        params.putJsonParams("{\"shopId\":\"" + shopInfo.getId() + "\",\"pageNum\":" + loadPage + "}");
        kjh.jsonPost("http://www.shop-server.example:8080/eq-web/order/callOrderKing.do", params, false,
                new HttpCallBack() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        order_listview.onPullDownRefreshComplete();
                        order_listview.onPullUpRefreshComplete();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            JSONObject jo;
                            try {
                                jo = new JSONObject(t);
                                if ("9".equals(jo.optString("status"))) {
                                    refreshCookie();
                                } else if ("1".equals(jo.optString("status"))) {
                                    JSONArray dataArray = jo.optJSONArray("data");
                                    List<OrderBean> pageOrders = Parser
                                            .getOrderContactList(dataArray == null ? null
                                                    : dataArray.toString());
                                    if (pageOrders != null) {
                                        currentPage = 0;
                                        if (pageOrders.size() > 0) {
                                            OrderBean bean = pageOrders.get(0);
                                            if (!"null".equals(bean.getPageNum())
                                                    && !"".equals(bean.getPageNum())) {
                                                countPage = Integer.parseInt(bean.getPageNum());// 总共有几页
                                            }
                                            if (!"null".equals(bean.getPageSize())
                                                    && !"".equals(bean.getPageSize())) {
                                                currentPage = Integer.parseInt(bean
                                                        .getPageSize());// 当前是第几页
                                            }
                                            if (currentPage >= countPage) {
                                                order_listview.setHasMoreData(false); // 没有更多数据
                                            }
                                        }
                                        if (currentPage <= 1)
                                            datas.clear();
                                        datas.addAll(pageOrders);
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getCount() == 0) {
                                            empty_layout.setErrorType(EmptyLayout.NODATA);
                                        } else {
                                            empty_layout.dismiss();
                                        }
                                    }

                                } else {
                                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                            outsideAty.getString(R.string.loadnext));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                        outsideAty.getString(R.string.loadnext));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR,
                                outsideAty.getString(R.string.loadnext));
                    }
                });
    }

    @Override
    protected void widgetClick(View v) {

        super.widgetClick(v);
        // The three buttons are set by hand so that exactly one tab is checked after any click.
        // refresh depends on this when it picks a tab.
        if (v.getId() == R.id.noreply) {
            noreply.setChecked(true);
            reply.setChecked(false);
            callseller.setChecked(false);
        } else if (v.getId() == R.id.reply) {
            noreply.setChecked(false);
            reply.setChecked(true);
            callseller.setChecked(false);
        } else if (v.getId() == R.id.callseller) {
            noreply.setChecked(false);
            reply.setChecked(false);
            callseller.setChecked(true);
        }
        // Any tab click reloads from the start: refresh(false) zeroes the counters and sends
        // pageNum 0.
        refresh(false);

    }

    /**
     * Re-applies the role after the signed-in user may have changed. It does nothing until the
     * views are bound, because seller_titlelay is null before then.
     */
    public void update() {
        if (seller_titlelay != null) {
            Customer customer = Customer.getInstance();
            if (customer.isSeller()) {// 卖家
                seller_titlelay.setVisibility(View.VISIBLE);
            } else {
                seller_titlelay.setVisibility(View.GONE);
            }

            if (adapter != null && customer != null) {
                // Reloads only when the adapter type differs from the role, so repeated calls with
                // the same role send no request.
                if (customer.isSeller() && adapter.getType() != OrderListAdapter.SELLER) {
                    adapter.setType(OrderListAdapter.SELLER);
                    // A new seller goes through refreshNoReply, which clicks the no-reply tab so
                    // that widgetClick checks it and reloads.
                    refreshNoReply();
                } else if (!customer.isSeller() && adapter.getType() != OrderListAdapter.CUSTEMER) {
                    adapter.setType(OrderListAdapter.CUSTEMER);
                    refresh(false);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshCookie() {
        // Shows the retry message first, then asks the application context, cast to AppContext, to
        // start its refresh. Does not repeat the failed request.
        empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR, outsideAty.getString(R.string.loadnext));
        ((AppContext) outsideAty.getApplicationContext()).startRefresh();
    }

    /**
     * Simulates a tap on the no-reply tab only while the fragment has both an activity and a view,
     * so the tab state and the load both pass through widgetClick.
     */
    public void refreshNoReply() {
        if (getActivity() != null && getView() != null) {
            getView().findViewById(R.id.noreply).performClick();
        }
    }
}
