/*
 * Hosts four tab fragments under one title bar and routes title bar clicks to whichever tab is
 * showing. initWidget adds all four fragments to main_content in one transaction, hides three of
 * them, and records home as currentFragment. Bottom bar changes call changeFragment, which hides
 * the current tab and shows the chosen one. Title bar clicks go to currentFragment, and then
 * refreshTitleBar is called, and the fragments pass their ActionBarRes to showTitleBar. A local
 * "login" broadcast makes the me and order tabs update.
 */
package com.torsadex.frame.blog.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.broad.LoginBroadCast;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment.ActionBarRes;
import com.torsadex.frame.blog.ui.home.HomeFragment;
import com.torsadex.frame.blog.ui.imformation.ImforFragment;
import com.torsadex.frame.blog.ui.me.MeFragment;
import com.torsadex.frame.blog.ui.order.OrderFragment;

import org.wang.frame.ui.BindView;

/**
 * 主界面：标题栏、四个标签页（首页、资讯、订单、我的）和底部栏。
 * 四个标签页一次加入 main_content，之后只显示/隐藏；标题栏显示当前标签页的 ActionBarRes。
 */
public class Main extends TitleBarActivity {

	@BindView(id = R.id.bottombar_group)
	private RadioGroup bottombar_group;
	@BindView(id = R.id.bottombar_order)
	private RadioButton bottombar_order;
	// 标题栏左侧文字
	@BindView(id = R.id.frame_back_text)
	private TextView frame_back_text;
	// 标题栏右侧菜单文字
	@BindView(id = R.id.menu_text)
	private TextView menu_text;

	/**
	 * Created once in initWidget and only shown or hidden after that, so each tab keeps its views
	 * and state across switches.
	 */
	private HomeFragment homeFragment;
	private ImforFragment imforFragment;
	private OrderFragment orderFragment;
	private MeFragment meFragment;

	/** 当前显示的标签页 */
	private TitleBarFragment currentFragment;

	/**
	 * Created in registerBroadcast and removed in unRegisterBroadcast, so the two must be called
	 * in that order.
	 */
	private LoginBroadCast loginBroadCast;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_main);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 主界面没有上一级，不显示返回箭头
		findViewById(R.id.titlebar_img_back).setVisibility(View.GONE);

		homeFragment = new HomeFragment();
		imforFragment = new ImforFragment();
		orderFragment = new OrderFragment();
		meFragment = new MeFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// All four tabs are added in one commit, and three are hidden in the same commit, so only
		// home is ever shown at first.
		transaction.add(R.id.main_content, homeFragment);
		transaction.add(R.id.main_content, imforFragment);
		transaction.add(R.id.main_content, orderFragment);
		transaction.add(R.id.main_content, meFragment);
		transaction.hide(imforFragment);
		transaction.hide(orderFragment);
		transaction.hide(meFragment);
		transaction.commit();
		// Matches the commit above; changeFragment and the click handlers rely on this field never
		// being null.
		currentFragment = homeFragment;

		bottombar_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not listed here changes nothing.
				switch (checkedId) {
				case R.id.bottombar_home:
					changeFragment(homeFragment);
					break;
				case R.id.bottombar_imformation:
					changeFragment(imforFragment);
					break;
				case R.id.bottombar_order:
					changeFragment(orderFragment);
					break;
				case R.id.bottombar_me:
					changeFragment(meFragment);
					break;
				}
			}
		});
	}

	/**
	 * 隐藏当前标签页，显示 target；target 显示时（onHiddenChanged）刷新标题栏
	 */
	private void changeFragment(TitleBarFragment target) {
		// Checking the tab that is already showing returns early, so no empty hide/show
		// transaction is committed.
		if (target == currentFragment) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.hide(currentFragment);
		transaction.show(target);
		transaction.commit();
		// This runs the commit now rather than later, so the shown tab's hide callbacks, which
		// refresh the title bar, finish before currentFragment changes.
		getFragmentManager().executePendingTransactions();
		currentFragment = target;
	}

	/**
	 * 标题栏显示一个标签页的 ActionBarRes
	 */
	public void showTitleBar(ActionBarRes res) {
		// Each optional part is hidden when its value in res is null. Without that, a tab with no
		// menu would keep the menu of the tab shown before it.
		mTvTitle.setText(res.title);
		if (res.backTextString != null) {
			frame_back_text.setText(res.backTextString);
			frame_back_text.setVisibility(View.VISIBLE);
		} else {
			frame_back_text.setVisibility(View.GONE);
		}
		if (res.menuImageDrawable != null) {
			mImgMenu.setImageDrawable(res.menuImageDrawable);
			mImgMenu.setVisibility(View.VISIBLE);
		} else {
			mImgMenu.setVisibility(View.GONE);
		}
		if (res.menuTextString != null) {
			menu_text.setText(res.menuTextString);
			menu_text.setVisibility(View.VISIBLE);
		} else {
			menu_text.setVisibility(View.GONE);
		}
		// isSearch alone decides whether the search layout is shown.
		search_lay.setVisibility(res.isSearch ? View.VISIBLE : View.GONE);
	}

	/**
	 * 切换到订单页
	 */
	public void gotoOrder() {
		// setChecked fires the RadioGroup listener, which does the switch, so the bottom bar and
		// the shown tab stay the same.
		bottombar_order.setChecked(true);
	}

	@Override
	protected void onBackClick() {
		// The tab handles the click first, then the title bar is redrawn so it shows any state
		// that handling changed.
		currentFragment.onBackClick();
		currentFragment.refreshTitleBar();
	}

	@Override
	protected void onMenuClick() {
		currentFragment.onMenuClick();
		currentFragment.refreshTitleBar();
	}

	@Override
	public void onSearchClick() {
		currentFragment.onSearchClick();
		currentFragment.refreshTitleBar();
	}

	@Override
	public void onSearchCancelClick() {
		currentFragment.onSearchCancelClick();
		currentFragment.refreshTitleBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 标签页打开的网页要求转到订单页
		if (requestCode == WebActivit.GOTOWEB && resultCode == WebActivit.GOTOORDER) {
			gotoOrder();
		}
	}

	@Override
	public void registerBroadcast() {
		super.registerBroadcast();
		// 登录或退出后刷新“我的”和“订单”
		loginBroadCast = new LoginBroadCast();
		loginBroadCast.setLoginInterface(new LoginBroadCast.LoginUpdate() {
			@Override
			public void update(Intent intent) {
				// Only the me and order tabs are updated; home and imformation keep their current
				// content.
				meFragment.update();
				orderFragment.update();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		// This is a local broadcast, so only "login" intents sent through LocalBroadcastManager in
		// this process arrive here, and the receiver must be removed through the same manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginBroadCast, filter);
	}

	@Override
	public void unRegisterBroadcast() {
		super.unRegisterBroadcast();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginBroadCast);
	}
}
