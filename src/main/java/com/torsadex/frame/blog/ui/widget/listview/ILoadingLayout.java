/*
 * Contract for a pull-to-refresh loading view. Callers feed it a pull fraction through onPull,
 * move it between the State values with setState, and read getContentSize.
 */
package com.torsadex.frame.blog.ui.widget.listview;

public interface ILoadingLayout {

	public enum State {
		/**
		 * 0:仅仅初始化状态
		 */
		NONE,
		/**
		 * 1:重置后状态(初始化状态)
		 */
		RESET,

		/**
		 * 2:进入可刷新状态(隐藏箭头向上状态-可以刷新状态)
		 */
		PULL_TO_REFRESH,

		/**
		 * 3:进入可刷新状态(显示箭头向下状态)---松开刷新
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 4:正在刷新状态
		 */
		REFRESHING,

		/**
		 * 5:已加载状态(底部控件)
		 */
		@Deprecated
		LOADING,

		/**
		 * 6:没有更多
		 */
		NO_MORE_DATA
	}

	/**
	 * Receives how far the layout has been pulled, as a scale of its size.
	 */
	public void onPull(float scaleOfLayout);

	public void setState(State state);

	public State getState();

	public int getContentSize();
}
