package com.torsadex.frame.blog.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsadex.frame.R;

/**
 * 页面状态层：盖在列表上，显示网络错误、加载中或无数据（R.layout.view_error_layout）。
 * 网络错误时点击本层会交给 setOnLayoutClickListener 设置的监听（重新加载），加载中点击无反应。
 */
public class EmptyLayout extends FrameLayout {

	/** 网络错误：错误图片 + 提示，可点击重新加载 */
	public static final int NETWORK_ERROR = 1;
	/** 加载中：进度圈 + 提示 */
	public static final int NETWORK_LOADING = 2;
	/** 无数据：图片 + 无数据提示 */
	public static final int NODATA = 3;

	private final ImageView img;
	private final ProgressBar animProgress;
	private final TextView tv;

	private int errorType;
	private String noDataContent = "";
	private View.OnClickListener listener;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_error_layout, this, true);
		img = (ImageView) findViewById(R.id.img_error_layout);
		animProgress = (ProgressBar) findViewById(R.id.animProgress);
		tv = (TextView) findViewById(R.id.tv_error_layout);
		findViewById(R.id.pageerrLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有网络错误状态才响应点击
				if (errorType == NETWORK_ERROR && listener != null) {
					listener.onClick(v);
				}
			}
		});
		setErrorType(NETWORK_LOADING);
	}

	/** 网络错误状态下点击本层时调用 */
	public void setOnLayoutClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/** 无数据状态（未给文字时）显示的文字 */
	public void setNoDataContent(String noDataContent) {
		this.noDataContent = noDataContent;
	}

	public void setErrorType(int type) {
		setErrorType(type, null);
	}

	/**
	 * 显示某一状态
	 *
	 * @param type NETWORK_ERROR / NETWORK_LOADING / NODATA
	 * @param msg  要显示的文字，null 时用该状态的默认文字
	 */
	public void setErrorType(int type, String msg) {
		errorType = type;
		setVisibility(View.VISIBLE);
		switch (type) {
		case NETWORK_ERROR:
			img.setVisibility(View.VISIBLE);
			animProgress.setVisibility(View.GONE);
			tv.setText(msg != null ? msg : getContext().getString(R.string.pull_to_refresh_network_error));
			break;
		case NETWORK_LOADING:
			img.setVisibility(View.GONE);
			animProgress.setVisibility(View.VISIBLE);
			tv.setText(msg != null ? msg : getContext().getString(R.string.pull_to_refresh_header_hint_loading));
			break;
		case NODATA:
			img.setVisibility(View.VISIBLE);
			animProgress.setVisibility(View.GONE);
			tv.setText(msg != null ? msg : noDataContent);
			break;
		}
	}

	/** 隐藏本层 */
	public void dismiss() {
		setVisibility(View.GONE);
	}
}
