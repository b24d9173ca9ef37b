package com.torsadex.frame.blog.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.torsadex.frame.blog.ui.Main;

import org.wang.frame.KJFragment;

/**
 * Main 中各标签页的基类。
 * 标签页创建时（onCreate）基类新建一个 ActionBarRes 交给 setActionBarRes，由子类填好并可自己留着以后改；
 * 标签页显示时（onResume 或 onHiddenChanged(false)）以及 refreshTitleBar() 时，Main 的标题栏显示它。
 * 标题栏的返回、菜单、搜索、取消由 Main 转给当前显示的标签页。
 */
public abstract class TitleBarFragment extends KJFragment {

	/**
	 * 标题栏内容
	 */
	public static class ActionBarRes {
		/** 标题 */
		public String title;
		/** 左侧文字，为 null 时不显示 */
		public String backTextString;
		/** 右侧菜单图标，为 null 时不显示 */
		public Drawable menuImageDrawable;
		/** 右侧菜单文字，为 null 时不显示 */
		public String menuTextString;
		/** 是否显示搜索栏 */
		public boolean isSearch;
	}

	/** 所在的 Main */
	protected Main outsideAty;

	private final ActionBarRes actionBarRes = new ActionBarRes();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		outsideAty = (Main) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarRes(actionBarRes);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refreshTitleBar();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshTitleBar();
		}
	}

	/**
	 * 填写本标签页的标题栏内容，标签页创建时调用一次
	 */
	protected void setActionBarRes(ActionBarRes actionBarRes) {
	}

	/**
	 * 让 Main 的标题栏显示本标签页的 ActionBarRes
	 */
	public void refreshTitleBar() {
		outsideAty.showTitleBar(actionBarRes);
	}

	/** 标题栏返回 */
	public void onBackClick() {
	}

	/** 标题栏菜单 */
	public void onMenuClick() {
	}

	/** 搜索栏的搜索键 */
	public void onSearchClick() {
	}

	/** 搜索栏的取消 */
	public void onSearchCancelClick() {
	}
}
