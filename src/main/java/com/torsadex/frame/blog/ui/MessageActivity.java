/*
 * Shows the current customer's messages in a pull-to-refresh list, fetched page by page with a
 * JSON POST. refresh uses the KJHttp client created in initData, and initWidget starts the first
 * load, so initData must run first. Gestures set loadPage before calling refresh. The callback
 * reads the page counters from the first returned message, fills datas behind the adapter, and
 * switches the empty layout between no-data, error and hidden.
 */
package com.torsadex.frame.blog.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.adapter.MessageListAdapter;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.MessageBean;
import com.torsadex.frame.blog.ui.widget.EmptyLayout;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshBase;
import com.torsadex.frame.blog.ui.widget.listview.PullToRefreshList;
import com.torsadex.frame.blog.utils.Parser;

import java.util.ArrayList;
import java.util.List;

import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.ui.BindView;
import org.wang.frame.utils.KJLoger;

/**
 * 消息
 */
public class MessageActivity extends TitleBarActivity {

	/**
	 * Last page reported by the server, taken from the first message's pageSize field; pull-up
	 * requests the page after it.
	 */
	private int currentPage = 0;

	// 服务器获取的总页数
	private int countPage = 0;

	// 要加载的页码
	private int loadPage = 0;

	@BindView(id = R.id.order_listview)
	private PullToRefreshList order_listview;

	@BindView(id = R.id.empty_layout)
	private EmptyLayout empty_layout;

	private MessageListAdapter adapter;

	/**
	 * Backing list shared with the adapter; refresh clears and appends to it in place rather than
	 * replacing it.
	 */
	private List<MessageBean> datas = new ArrayList<MessageBean>();

	private ListView mList;

	private String cache;

	private KJHttp kjh;
	
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_message);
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
				// The loading state is set before reloading, then success or failure replaces it.
				empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
				refresh();
			}
		});
		
		listViewPreference();

		empty_layout.setNoDataContent(getString(R.string.empty_nodata));

		menuLayout.setVisibility(View.GONE);
		mTvTitle.setText(R.string.my_message_title);
	}

	

	@Override
	protected void onBackClick() {
		finish();
	}
	
	
	private void listViewPreference() {
		mList = order_listview.getRefreshView();
		mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Eight density-independent pixels converted to whole pixels: density 1.5 gives 12 and 2.0
		// gives 16, and the cast truncates any fraction.
		mList.setDividerHeight((int) (8 * getResources().getDisplayMetrics().density));

		mList.setOverscrollFooter(null);
		mList.setOverscrollHeader(null);
		mList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		order_listview.setPullLoadEnabled(true);

		order_listview.getFooterLoadingLayout().setNoMoreDataText("no more data");

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}
				});

		order_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads from page 1, which makes refresh clear the list before
				// adding results.
				loadPage = 1;
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last one reported; for example, currentPage 2 gives
				// loadPage 3, whose results are appended.
				loadPage = currentPage + 1;
				refresh();
			}
		});

		adapter = new MessageListAdapter(mList, datas);
		mList.setAdapter(adapter);
		// The initial load runs with loadPage still 0, so the request asks for pageNum 0 and the
		// list is cleared first.
		refresh();
	}

	private void refresh() {
		HttpParams params = new HttpParams();
		Customer customer = Customer.getInstance();
		// The body is built as {"userAccount":"...","pageNum":N} by string concatenation, with the
		// account taken from the Customer singleton.
		params.putJsonParams("{\"userAccount\":\""+customer.getUserAccount()+"\",\"pageNum\":"+loadPage+"}");
		kjh.jsonPost("http://www.shopfront.example:8080/eq-web/message/listMessage.do", params, false, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.debug("消息列表："+t);
				if (t != null) {
					List<MessageBean> messages = Parser.getMessageList(t);
					if (messages != null && messages.size() != 0) {
						MessageBean first = messages.get(0);
						// Both counters reset to 0 first, so a field that is empty or holds the
						// text "null" leaves its counter at 0.
						currentPage = 0;
						countPage = 0;
						if (!("null".equals(first.getPageNum()) || "".equals(first.getPageNum()))) {
							countPage = Integer.parseInt(first.getPageNum());
						}
						if (!"null".equals(first.getPageSize()) && !"".equals(first.getPageSize())) {
							currentPage = Integer.parseInt(first.getPageSize());
						}
						// Example: pageNum "3" and pageSize "3" give 3 >= 3, so the footer reports
						// no more data.
						if (currentPage >= countPage) {
							order_listview.setHasMoreData(false);
						}
					}
					// The first page replaces the list; a pull-up load appends the next page.
					if (loadPage <= 1)
						datas.clear();
					if (messages != null) {
						datas.addAll(messages);
					}
					if (messages == null || messages.size() == 0) {
						empty_layout.setErrorType(EmptyLayout.NODATA,MessageActivity.this.getString(R.string.empty_nodata));
					}else{
						empty_layout.dismiss();
					}

					adapter.notifyDataSetChanged();
				} else {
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
				// Both pull indicators are ended because either gesture, or the initial load, may
				// have started this request.
				order_listview.onPullDownRefreshComplete();
				order_listview.onPullUpRefreshComplete();
			}

		});

	}
}
