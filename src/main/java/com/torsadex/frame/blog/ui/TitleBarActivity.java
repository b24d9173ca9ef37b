package com.torsadex.frame.blog.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsadex.frame.R;

import org.wang.frame.KJActivity;

/**
 * 带标题栏的界面基类。
 * 界面布局以 id titlebar 引入 R.layout.main_titlebar；本类在 initWidget 中取出标题栏的控件：
 * 返回（titlebar_img_back、layout_back）交给 onBackClick()，菜单（layout_menu、titlebar_img_menu）
 * 交给 onMenuClick()，搜索栏 search_lay 的搜索键 sure_search 交给 onSearchClick()，取消 cancel 交给
 * onSearchCancelClick()。子类先调用 super.initWidget()，再使用这些控件。
 */
public abstract class TitleBarActivity extends KJActivity {

	/** 标题 */
	protected TextView mTvTitle;
	/** 右侧菜单区 */
	protected View menuLayout;
	/** 右侧菜单图标（资讯页的分类弹窗挂在它下面） */
	public ImageView mImgMenu;
	/** 搜索输入框 */
	public EditText filter_edit;
	/** 搜索栏，平时隐藏 */
	public View search_lay;

	@Override
	public void initWidget() {
		super.initWidget();
		mTvTitle = (TextView) findViewById(R.id.titlebar_text_title);
		menuLayout = findViewById(R.id.layout_menu);
		mImgMenu = (ImageView) findViewById(R.id.titlebar_img_menu);
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		search_lay = findViewById(R.id.search_lay);

		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.titlebar_img_back).setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		mImgMenu.setOnClickListener(this);
		findViewById(R.id.sure_search).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
		case R.id.titlebar_img_back:
			onBackClick();
			break;
		case R.id.layout_menu:
		case R.id.titlebar_img_menu:
			onMenuClick();
			break;
		case R.id.sure_search:
			onSearchClick();
			break;
		case R.id.cancel:
			onSearchCancelClick();
			break;
		}
	}

	/** 标题栏返回 */
	protected void onBackClick() {
	}

	/** 标题栏菜单 */
	protected void onMenuClick() {
	}

	/** 搜索栏的搜索键 */
	public void onSearchClick() {
	}

	/** 搜索栏的取消 */
	public void onSearchCancelClick() {
	}
}
