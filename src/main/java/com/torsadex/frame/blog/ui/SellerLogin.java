package com.torsadex.frame.blog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.HttpDictionary;
import com.torsadex.frame.blog.utils.Preferences;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import org.wang.frame.KJActivity;
import org.wang.frame.ui.BindView;

/**
 * Seller login.
 * The account field starts with the last account that signed in (Preferences.getNameCache).
 * A successful login finishes this screen; the "login" broadcast sent by the login itself
 * updates the tabs of Main.
 */
public class SellerLogin extends KJActivity implements WXEventHandlerIMPL.LoginStep {

	// 账号
	@BindView(id = R.id.login_et_uid)
	private EditText login_et_uid;
	// 清空账号
	@BindView(id = R.id.login_img_delete, click = true)
	private ImageView login_img_delete;
	// 密码
	@BindView(id = R.id.login_et_pwd)
	private EditText login_et_pwd;
	// 登录
	@BindView(id = R.id.login_btn_login, click = true)
	private Button login_btn_login;
	// 商家注册
	@BindView(id = R.id.me_seller_regist, click = true)
	private TextView me_seller_regist;
	// 忘记密码
	@BindView(id = R.id.me_seller_pwforget, click = true)
	private TextView me_seller_pwforget;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_login);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// the account that signed in last; null when nobody has signed in on this device yet
		String name = Preferences.getNameCache();
		if (name != null) {
			login_et_uid.setText(name);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		Bundle budle = null;
		switch (v.getId()) {
			case R.id.login_img_delete:
				login_et_uid.setText("");
				break;
			case R.id.login_btn_login:
				String account = login_et_uid.getText().toString();
				String password = login_et_pwd.getText().toString();
				if ("".equals(account)) {
					Toast.makeText(this, R.string.account_not_empty, Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(this, R.string.password_not_empty, Toast.LENGTH_SHORT).show();
				} else {
					// The handler is a process-wide singleton: this screen becomes the one that
					// hears how the login ends.
					WXEventHandlerIMPL wxEventHandlerIMPL = WXEventHandlerIMPL.getInstance(this);
					wxEventHandlerIMPL.setLoginStep(this);
					wxEventHandlerIMPL.sellerLogin(account, password, false);
				}
				break;
			// seller registration; the page may answer SAVEUSERNAME with the new account
			case R.id.me_seller_regist:
				budle = new Bundle();
				budle.putString("weburl", HttpDictionary.SELLERREGISTERURL);
				budle.putString("name", getString(R.string.me_seller_regist));
				showActivity(this, WebActivit.class, budle, WebActivit.GOTOWEB);
				break;
			// 忘记密码
			case R.id.me_seller_pwforget:
				budle = new Bundle();
				budle.putString("weburl", HttpDictionary.SELLERFORGETPWURL);
				budle.putString("name", getString(R.string.me_seller_pwforget));
				showActivity(this, WebActivit.class, budle, WebActivit.GOTOWEB);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或找回密码以后带回账号
		if (resultCode == WebActivit.SAVEUSERNAME && data != null) {
			login_et_uid.setText(data.getStringExtra("userAccount"));
		}
	}

	@Override
	public void loginSuccess() {
		finish();
	}

	@Override
	public void loginFailed() {
		Toast.makeText(this, R.string.me_phone_login_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void shareSuccess() {
	}

	@Override
	public void shareFailed() {
	}
}
