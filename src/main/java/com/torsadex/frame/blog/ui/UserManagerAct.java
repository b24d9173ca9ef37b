package com.torsadex.frame.blog.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.HttpDictionary;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import org.wang.frame.Core;
import org.wang.frame.KJActivity;
import org.wang.frame.KJBitmap;
import org.wang.frame.ui.BindView;

/**
 * 商家信息管理: 名称和头像, 修改密码, 绑定手机, 绑定微信, 退出登录
 */
public class UserManagerAct extends KJActivity {

	@BindView(id = R.id.titlebar_img_back, click = true)
	private ImageView titlebar_img_back;
	// 用户名称
	@BindView(id = R.id.user_tv_username)
	private TextView user_tv_username;
	// 头像
	@BindView(id = R.id.login_usr_logo)
	private ImageView login_usr_logo;
	// 修改密码
	@BindView(id = R.id.user_layout_modify_pwd, click = true)
	private LinearLayout user_layout_modify_pwd;
	// 绑定微信
	@BindView(id = R.id.user_layout_bind_wx, click = true)
	private LinearLayout user_layout_bind_wx;
	// 绑定手机
	@BindView(id = R.id.user_layout_bandphone, click = true)
	private LinearLayout user_layout_bandphone;
	// 已绑定的手机号
	@BindView(id = R.id.user_tv_bandphone)
	private TextView user_tv_bandphone;
	// 退出登录
	@BindView(id = R.id.user_layout_logout, click = true)
	private LinearLayout user_layout_logout;

	private final KJBitmap kjb = Core.getKJBitmap();

	private Dialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_user_message_manager);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initDialog();
	}

	/**
	 * The user's data is shown again on every resume: the phone-bind page changes the stored
	 * phone (WebActivit, "routerToPersonManagePage") and then comes back here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUserInfo();
	}

	private void setUserInfo() {
		Customer customer = Customer.getInstance();
		user_tv_username.setText(customer.getUserShortName() == null ? "" : customer.getUserShortName());
		String headimgurl = customer.getHeadimgurl();
		if (headimgurl == null) {
			login_usr_logo.setImageResource(R.drawable.logindefault);
		} else {
			// logindefault is shown while the picture loads or if loading fails
			kjb.display(login_usr_logo, headimgurl, 270, 270, R.drawable.logindefault);
		}
		user_tv_bandphone.setText(customer.getUserPhone() == null ? "" : customer.getUserPhone());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		Bundle budle = null;
		switch (v.getId()) {
			case R.id.titlebar_img_back:
				finish();
				break;
			// 修改密码
			case R.id.user_layout_modify_pwd:
				budle = new Bundle();
				budle.putString("weburl", HttpDictionary.MODIFYPWDURL);
				budle.putString("name", getString(R.string.modify_pwd));
				showActivity(this, WebActivit.class, budle, WebActivit.GOTOWEB);
				break;
			// 绑定手机
			case R.id.user_layout_bandphone:
				budle = new Bundle();
				budle.putString("weburl", HttpDictionary.PHONEBINDURL);
				budle.putString("name", getString(R.string.user_phone_bind));
				showActivity(this, WebActivit.class, budle, WebActivit.GOTOWEB);
				break;
			// 绑定微信
			case R.id.user_layout_bind_wx:
				WXEventHandlerIMPL wxEventHandlerIMPL = WXEventHandlerIMPL.getInstance(this);
				wxEventHandlerIMPL.setType(WXEventHandlerIMPL.BINDWX);
				wxEventHandlerIMPL.sendLogin();
				break;
			// 退出登录
			case R.id.user_layout_logout:
				dialog.show();
				break;
		}
	}

	/**
	 * 退出登录确认框
	 */
	private void initDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.aty_loginout_dialog, null);
		((TextView) view.findViewById(R.id.title)).setText(R.string.sign_out);
		dialog = new Dialog(this);
		dialog.setContentView(view);
		view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clears the session and sends the "login" broadcast, so Main's tabs show the
				// signed-out state.
				Preferences.clearSharePreferance();
				finish();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.nothing);
	}
}
