/*
 * Shows a paged, pull-to-refresh list of information items loaded by a JSON POST. The request is
 * filtered by a type chosen from a popup grid in the title bar. The fields chosedType,
 * currentPage, countPage and loadPage are shared between refresh and its callback: callers set
 * currentPage to -1 to restart from page 0, or keep it to fetch the next page. Tapping an item
 * opens its detail page in WebActivit.
 */
package com.torsadex.frame.blog.ui.imformation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.ImformationAdapter;
import com.torsadex.frame.blog.adapter.ImformationTypeAdapter;
import com.torsadex.frame.blog.domain.ImformationBean;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;
import org.wang.frame.utils.KJLoger;

public class ImforFragment extends TitleBarFragment {

    private Main aty;

    private ActionBarRes actionBarRes;

    private KJHttp kjh;

    /**
     * Sent verbatim as infoType. It starts empty and is empty again when the last grid cell is
     * chosen.
     */
    private String chosedType = "";

    private String cache;

    @BindView(id = R.id.empty_layout)
    private EmptyLayout empty_layout;

    @BindView(id = R.id.imformation_listview)
    private PullToRefreshList imformation_listview;

    private ListView mList;

    private PopupWindow popupWindow;

    private ImformationAdapter adapter;

    /**
     * A value of -1 makes the next refresh request page 0. After a non-empty response it holds the
     * number parsed from the first item's pageSize field.
     */
    private int currentPage = -1;

    /**
     * Parsed from the first item's pageNum field. Once currentPage reaches it, pull-up loading is
     * turned off.
     */
    private int countPage = -1;

    /**
     * Page number sent by the latest refresh. The callback reads it to decide whether to replace
     * the list or append to it.
     */
    private int loadPage = 0;

    /**
     * The same list object is given to the adapter, so it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<ImformationBean> datas = new ArrayList<ImformationBean>();
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The host activity must be Main, or this cast throws ClassCastException.
        aty = (Main) getActivity();
        return View.inflate(getActivity(), R.layout.frag_imformation, null);
    }


    @Override
    protected void initData() {
        super.initData();
        HttpConfig cfg = new HttpConfig();
        // Client used by every refresh call.
        kjh = new KJHttp(cfg);
    }

    @Override
    protected void setActionBarRes(ActionBarRes res) {
        // Kept so the type grid can later change menuTextString and redraw the title bar.
        this.actionBarRes = res;
        actionBarRes.title = getString(R.string.information);
        actionBarRes.menuImageDrawable = outsideAty.getResources().getDrawable(R.drawable.down_arrow_grey);
        actionBarRes.menuTextString = getString(R.string.imformation_type);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        empty_layout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry keeps currentPage, so it requests the page after the last successful one
                // rather than restarting.
                empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        empty_layout.setNoDataContent(getString(R.string.empty_nodata));
        initPopupWindow();
        listViewPreference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 0. That sends loadPage 0, which clears the
        // old items.
        currentPage = -1;
        refresh();
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
    }

    @Override
    public void onMenuClick() {
        // Opens the type grid below the menu image, only if it is not already open.
        if(popupWindow!=null&&!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(outsideAty.mImgMenu);
        }
    }

    private void initPopupWindow(){
        View view = LayoutInflater.from(outsideAty).inflate(R.layout.imformation_menu, null);

        // The order of these entries fixes the grid positions that the click handler maps to
        // types.
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        Map<String,Object> map_0 = new HashMap<String,Object>();
        map_0.put("name", outsideAty.getString(R.string.information_decorate));
        map_0.put("img", R.drawable.imfor_type_make);
        list.add(map_0);
        Map<String,Object> map_1 = new HashMap<String,Object>();
        map_1.put("name", outsideAty.getString(R.string.information_costume));
        map_1.put("img", R.drawable.imfor_type_cloth);
        list.add(map_1);
        Map<String,Object> map_2 = new HashMap<String,Object>();
        map_2.put("name", outsideAty.getString(R.string.information_celebration));
        map_2.put("img", R.drawable.imfor_type_carre);
        list.add(map_2);
        Map<String,Object> map_3 = new HashMap<String,Object>();
        map_3.put("name", outsideAty.getString(R.string.information_jewelry));
        map_3.put("img", R.drawable.imfor_type_callo);
        list.add(map_3);
        Map<String,Object> map_4 = new HashMap<String,Object>();
        map_4.put("name", outsideAty.getString(R.string.information_pa));
        map_4.put("img", R.drawable.imfor_type_pa);
        list.add(map_4);
        Map<String,Object> map_5 = new HashMap<String,Object>();
        map_5.put("name", outsideAty.getString(R.string.information_all));
        map_5.put("img", R.drawable.imfor_type_all);
        list.add(map_5);

        GridView imfor_type = (GridView) view.findViewById(R.id.imfor_type_grid);
        imfor_type.setAdapter(new ImformationTypeAdapter(outsideAty, list));
        imfor_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // grid position -> server infoType
                if (position == 0){
                    // Positions 0, 1 and 4 send their own index, positions 2 and 3 are swapped to
                    // "3" and "2", and position 5 sends an empty type. The title label follows the
                    // position, not the sent value.
                    chosedType = "0";
                    actionBarRes.menuTextString = getString(R.string.imfo_type0);
                } else if (position == 1){
                    chosedType = "1";
                    actionBarRes.menuTextString = getString(R.string.imfo_type1);
                } else if (position == 2){
                    chosedType = "3";
                    actionBarRes.menuTextString = getString(R.string.imfo_type2);
                } else if (position == 3){
                    chosedType = "2";
                    actionBarRes.menuTextString = getString(R.string.imfo_type3);
                } else if (position == 4){
                    chosedType = "4";
                    actionBarRes.menuTextString = getString(R.string.imfo_type4);
                } else if(position == 5){
                    chosedType = "";
                    actionBarRes.menuTextString = getString(R.string.imformation_type);
                }

                // Resetting to -1 makes the new type start at page 0 and replace the previous
                // results.
                refreshTitleBar();
                currentPage = -1;
                refresh();

                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }

            }
        });
        // The view with id text only closes the popup, without changing the type.
        view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null&&popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is full screen and focusable. The background drawable is set together with
        // outside-touchable so that PopupWindow can dismiss itself on touches outside its content.
        popupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(outsideAty.getResources().getDrawable(R.drawable.nothing));
    }

    private void listViewPreference(){
        // The pull-to-refresh widget wraps an inner ListView, which receives the adapter and the
        // click handling.
        mList = imformation_listview.getRefreshView();
        mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mList.setOverscrollFooter(null);
        mList.setOverscrollHeader(null);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        imformation_listview.setPullLoadEnabled(true);
        imformation_listview.getFooterLoadingLayout().setNoMoreDataText("no more data");

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getActivity() != null) {
                    // Position is used directly as an index into datas, the list the adapter
                    // shows.
                    ImformationBean bean = datas.get(position);
                    Bundle bundle = new Bundle();
                    // The detail page URL carries the item's id as the infoId query value. It is
                    // opened in WebActivit with request code GOTOWEB.
                    bundle.putString("weburl", "http://www.infoportal.example:9060/eq-proxy/html/informationDetail.html?infoId=" + bean.getId());
                    bundle.putString("name", outsideAty.getString(R.string.information_detal_title));
                    outsideAty.showActivity(outsideAty, WebActivit.class, bundle, WebActivit.GOTOWEB);
                }
            }
        });

        imformation_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0. Pull-up keeps currentPage, so it asks for the page
                // after it.
                currentPage = -1;
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        adapter = new ImformationAdapter(mList,datas);
        mList.setAdapter(adapter);
    }

    private void refresh(){
        HttpParams params = new HttpParams();
        empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
        // For example, currentPage -1 gives loadPage 0. After a response that set currentPage to
        // 2, a pull-up sends 3.
        loadPage = currentPage + 1;
        // The JSON body is built by string concatenation, with chosedType placed between quotes
        // and pageSize fixed at 1000.
        params.putJsonParams("{\"infoType\":\"" + chosedType + "\",\"pageNum\":" + loadPage + ",\"pageSize\":1000}");
        kjh.jsonPost("http://www.infoportal.example:8080/eq-web/info/notSsoLogin/list.do"
                , params
                , false
                , new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.debug("资讯列表：" + t);
                if (t != null) {
                    // This local list hides the field of the same name, which is why the field is
                    // reached through ImforFragment.this below.
                    List<ImformationBean> datas = Parser.getInformationList(t);
                    if (datas != null && datas.size() != 0){
                        ImformationBean bean = datas.get(0);
                        // Both counters start at 0, then take the first item's pageSize and
                        // pageNum when those are neither "null" nor empty. For example, pageSize
                        // "2" and pageNum "5" give currentPage 2 and countPage 5.
                        currentPage = 0;
                        countPage = 0;
                        if(!("null".equals(bean.getPageNum())) && !("".equals(bean.getPageNum()))) {
                            countPage = Integer.parseInt(bean.getPageNum());
                        }
                        if(!("null".equals(bean.getPageSize())) && !("".equals(bean.getPageSize()))) {
                            currentPage = Integer.parseInt(bean.getPageSize());
                        }
                    }
                    // An empty parse leaves both counters unchanged, so this compares their
                    // previous values.
                    if(currentPage >= countPage) {
                        imformation_listview.setHasMoreData(false);
                    }

                    // Pages 0 and 1 replace the shown items, and higher pages are appended to
                    // them.
                    if (loadPage <= 1)
                        ImforFragment.this.datas.clear();
                    ImforFragment.this.datas.addAll(datas);
                    adapter.notifyDataSetChanged();

                    // The empty or no-data state is decided by this response alone.
                    if(datas == null || datas.size() == 0) {
                        empty_layout.setErrorType(EmptyLayout.NODATA);
                    } else {
                        empty_layout.dismiss();
                    }

                } else {
                    // A null body is shown the same way as a network failure.
                    empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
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

                // Both indicators are closed whichever gesture started the request.
                imformation_listview.onPullDownRefreshComplete();
                imformation_listview.onPullUpRefreshComplete();

                // If the first load fails after a reset, both counters are still -1, so -1 >= -1
                // turns pull-up loading off.
                if(currentPage >= countPage) {
                    imformation_listview.setPullLoadEnabled(false);
                } else {
                    imformation_listview.setPullLoadEnabled(true);
                }
            }
        });
    }
}
