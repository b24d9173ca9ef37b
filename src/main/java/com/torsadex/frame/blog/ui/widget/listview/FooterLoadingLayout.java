package com.torsadex.frame.blog.ui.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsadex.frame.R;

/**
 * 上拉加载的底部（R.layout.pull_to_load_footer）：按状态显示提示文字，加载时显示进度圈，
 * 没有更多数据时显示 setNoMoreDataText 给的文字。
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

	/** 底部高度(dp)，也是松开即加载所需的上拉距离 */
	private static final int HEIGHT_DP = 50;

	private final TextView mHintView;
	private final ProgressBar mProgressBar;
	private State mState = State.NONE;
	private String mNoMoreDataText;

	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this, true);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mNoMoreDataText = context.getString(R.string.pull_to_refresh_no_more_data);
		setState(State.RESET);
	}

	/** 没有更多数据时显示的文字 */
	public void setNoMoreDataText(String text) {
		mNoMoreDataText = text;
		if (mState == State.NO_MORE_DATA) {
			mHintView.setText(text);
		}
	}

	/** 提示随状态变化，不随上拉比例变化 */
	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHintView.setText(mNoMoreDataText);
			break;
		default:
			mHintView.setText(R.string.pushmsg_center_pull_up_text);
			break;
		}
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public int getContentSize() {
		return (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
	}
}
