package com.torsadex.frame.blog.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 */
public class PullToRefreshList extends PullToRefreshBase<ListView> {

	public PullToRefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表不取布局里的属性（否则会拿到本视图的 id） */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/** 没有子项，或第一项完整显示在顶端 */
	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** 没有子项，或最后一项完整显示在底端 */
	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshView();
		int count = list.getChildCount();
		return count == 0
				|| (list.getLastVisiblePosition() == list.getCount() - 1
						&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
