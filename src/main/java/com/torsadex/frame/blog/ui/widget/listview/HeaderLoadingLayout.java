package com.torsadex.frame.blog.ui.widget.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsadex.frame.R;

/**
 * 下拉刷新的头部（R.layout.pull_to_refresh_header）：按状态显示提示文字，刷新时显示进度圈。
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

	/** 头部高度(dp)，也是松开即刷新所需的下拉距离 */
	private static final int HEIGHT_DP = 60;

	private final TextView mHintView;
	private final ProgressBar mProgressBar;
	private State mState = State.NONE;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, true);
		mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		setState(State.RESET);
	}

	/** 提示随状态变化，不随下拉比例变化 */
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
			mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mHintView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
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
