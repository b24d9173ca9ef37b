/*
 * Builds the "me" screen: it shows either a logged-in header (seller shop or ordinary user) or a
 * not-logged-in prompt, and routes each bound widget's click to a login request, a native
 * activity, an embedded web page or a phone-call dialog. Views are bound through BindView, and
 * fields marked click=true send their clicks to widgetClick. inflaterView obtains the login
 * handler, and initWidget then fills the header from the shared Customer instance, requests a
 * login refresh when a user is present, and builds the call dialog. update re-runs the header
 * logic on demand without a login refresh.
 */
package com.torsadex.frame.blog.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.Customer;
import com.torsadex.frame.blog.domain.ShopInfo;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.MessageActivity;
import com.torsadex.frame.blog.ui.Myfavoritactivity;
import com.torsadex.frame.blog.ui.SellerLogin;
import com.torsadex.frame.blog.ui.UserManagerAct;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.ui.fragment.TitleBarFragment;
import com.torsadex.frame.map.LocationDemo;
import com.torsadex.frame.wxapi.WXEventHandlerIMPL;

import java.io.File;
import java.util.Calendar;

import org.wang.frame.Core;
import org.wang.frame.KJActivity;
import org.wang.frame.KJBitmap;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.ui.BindView;

/**
 * 我的 界面
 */
public class MeFragment extends TitleBarFragment {
	/**
	 * Each field bound with click=true is dispatched by its view id in widgetClick, so a new
	 * clickable row needs both this binding and a matching case there.
	 */
	@BindView(id = R.id.me_tv_simplelogin, click = true)
	private TextView mTvJoin;
	@BindView(id = R.id.me_tv_other, click = true)
	private TextView mTvOther;
	@BindView(id = R.id.me_rl_solutionpush, click = true)
	private RelativeLayout me_rl_solutionpush;
	@BindView(id = R.id.me_rl_feedback, click = true)
	private RelativeLayout mRlFeedback;
	@BindView(id = R.id.me_rl_about, click = true)
	private RelativeLayout mRlAbout;
	@BindView(id = R.id.me_layout_booking, click = true)
	private RelativeLayout me_layout_booking;
	@BindView(id = R.id.me_rl_sellershops, click = true)
	private RelativeLayout me_rl_sellershops;

	// 用户名称
	@BindView(id = R.id.me_tv_sellername, click = false)
	private TextView me_tv_sellername;

	// 登录头像
	@BindView(id = R.id.login_seller_logo)
	private ImageView login_seller_logo;

	/**
	 * 微信登录处理
	 */
	private WXEventHandlerIMPL wxEventHandlerIMPL = null;

	@BindView(id = R.id.me_layout_sellerinfo, click = true)
	private RelativeLayout me_layout_sellerinfo;

	@BindView(id = R.id.me_seller_identification_lay, click = true)
	private RelativeLayout me_seller_identification_lay;

	@BindView(id = R.id.me_layout_look, click = true)
	private RelativeLayout me_layout_look;

	@BindView(id = R.id.me_layout_favorite, click = true)
	private RelativeLayout me_layout_favorite;

    @BindView(id = R.id.me_layout_information, click = true)
    private RelativeLayout me_layout_information;

	@BindView(id = R.id.me_no_login, click = true)
	private LinearLayout me_no_login;

	@BindView(id = R.id.me_imseller_lay, click = true)
	private RelativeLayout me_imseller_lay;

	@BindView(id = R.id.me_title_ll, click = true)
	private LinearLayout me_title_ll;

	@BindView(id = R.id.me_login_lay, click = true)
	private LinearLayout me_login_lay;


	/**
	 * 上次发起微信登录的时间，用于限制重复点击
	 */
	private long lastLoginClickTime = 0L;

	/**
	 * Shared bitmap loader, used only to load the avatar from the customer's head image address.
	 */
	private final KJBitmap kjb = Core.getKJBitmap();

	private boolean isChanged = false;

    /**
     * Created fresh in initWidget from a default HttpConfig; it is null until then.
     */
    private KJHttp kjh = null;

    /**
     * Stays null unless initDialog runs with a non-null host activity; the phone button checks
     * this before showing it.
     */
    private Dialog dialog;
    @BindView(id = R.id.telphonebtn, click = true)
    private TextView telphonebtn;
    /**
     * Bound without click handling; initWidget recolors part of its text.
     */
    @BindView(id = R.id.me_ads)
    private TextView me_ads;

	/**
	 * The login handler is fetched here, before initWidget, because initWidget may call it right
	 * away to refresh the login.
	 */
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(outsideAty, R.layout.frag_me, null);
		wxEventHandlerIMPL = WXEventHandlerIMPL.getInstance(getActivity());
		return view;
	}

	/**
	 * The menu image set here triggers onMenuClick, which opens the message screen.
	 */
	@Override
	protected void setActionBarRes(ActionBarRes actionBarRes) {
		actionBarRes.title = getString(R.string.me);
		actionBarRes.menuImageDrawable = outsideAty.getResources().getDrawable(
				R.drawable.message);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// 登录以后设置用户信息
		boolean setSuccess = loginSetUserInfo();
		// A refresh login is started only when loginSetUserInfo reports a present user, meaning a
		// seller with a non-null account or a non-seller with a non-empty account.
		if (setSuccess && wxEventHandlerIMPL != null) {
			// 登录以后更新用户信息
			wxEventHandlerIMPL.setType(WXEventHandlerIMPL.LOGINWX);
			wxEventHandlerIMPL.loginWX();
		}
        HttpConfig config = new HttpConfig();
        kjh = new KJHttp(config);
		initDialog();
		// Colors characters 8, 9 and 10 of the ad text (the span end, 11, is exclusive), so the
		// text must be at least 11 characters long or setSpan throws.
		SpannableStringBuilder style = new SpannableStringBuilder(me_ads.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(outsideAty.getResources().getColor(R.color.main_blue_bg));
		style.setSpan(span,8, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		me_ads.setText(style);
	}

	// 登录以后设置用户信息
	private boolean loginSetUserInfo() {
		// Returns false and changes nothing when the views are not bound yet, so update can be
		// called safely before the layout exists.
		if (me_layout_sellerinfo == null){
			return false;
		}
		Customer customer = Customer.getInstance();
		String userAccount = customer.getUserAccount();
		boolean seller = customer.isSeller();

		customer.getNickname();
		String headimgurl = customer.getHeadimgurl();
		// Seller branch: hides the not-logged-in prompt and title, shows the login area, and takes
		// the display name from the shop's short name, using "" when it is null.
		if (seller) {
			// 商家信息
			ShopInfo shopInfo = customer.getShopInfo();
			me_no_login.setVisibility(View.GONE);
			me_login_lay.setVisibility(View.VISIBLE);
			me_title_ll.setVisibility(View.GONE);
			me_layout_sellerinfo.setVisibility(View.VISIBLE);
			me_tv_sellername.setText(shopInfo.getShopShortName() == null?"":shopInfo.getShopShortName());
			if (headimgurl == null) {
				login_seller_logo.setImageResource(R.drawable.logindefault);
			} else {
				// Loads the avatar at 270x270 and shows the default image as the placeholder.
				kjb.display(login_seller_logo, headimgurl, 270, 270,R.drawable.logindefault);
			}
			// Only a null account counts as absent here, so an account of "" still returns true.
			// The non-seller branch below treats "" as not logged in.
			if (userAccount != null) {
				return true;
			}
			return false;
		} else {
			// No account: shows the title and not-logged-in prompt and hides every user area.
			// Returning false stops initWidget from starting a refresh login.
			if (userAccount == null || "".equals(userAccount)) {
				me_layout_sellerinfo.setVisibility(View.GONE);
				me_login_lay.setVisibility(View.GONE);
				me_title_ll.setVisibility(View.VISIBLE);
				me_no_login.setVisibility(View.VISIBLE);
				me_layout_sellerinfo.setVisibility(View.GONE);
				return false;
			} else {
				// Logged-in non-seller: the not-logged-in prompt stays visible with the seller
				// info row, while the login area and title are hidden. The name comes from the
				// user's short name.
				me_no_login.setVisibility(View.VISIBLE);
				me_login_lay.setVisibility(View.GONE);
				me_title_ll.setVisibility(View.GONE);
				me_layout_sellerinfo.setVisibility(View.VISIBLE);
				me_tv_sellername.setText(customer.getUserShortName() == null?"":customer.getUserShortName());
				if (headimgurl == null) {
					login_seller_logo.setImageResource(R.drawable.logindefault);
				} else {
					kjb.display(login_seller_logo, headimgurl, 270, 270,R.drawable.logindefault);
				}
				return true;
			}
		}
	}

	/**
	 * Bundle shared by the web-page cases; each case fills its own copy before opening WebActivit.
	 */
	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		Bundle budle = null;
		switch (v.getId()) {

		// 立即加入，十秒内只发起一次微信登录
			case R.id.me_tv_simplelogin:
				long now_time = Calendar.getInstance().getTimeInMillis();
				// A new WeChat login starts only when more than 10000 ms (10 seconds) have passed
				// since the last one. The first click always passes, because lastLoginClickTime
				// starts at 0. For example, clicks at t=5000 and t=12000 both start a login, but a
				// click at t=14000 does not.
				if (wxEventHandlerIMPL != null
						&& now_time - lastLoginClickTime > 10000) {
					lastLoginClickTime = now_time;
					wxEventHandlerIMPL.setType(WXEventHandlerIMPL.LOGINWX);
					wxEventHandlerIMPL.loginWX();
				}
				break;
			// 免费开通 免费展示
			case R.id.me_tv_other:
			// Both ids fall through to the same action: opening SellerLogin.
			case R.id.me_imseller_lay:
				if (getActivity() != null) {
					outsideAty.showActivity(outsideAty, SellerLogin.class);
				}
				break;
			 // 商家信息
			case R.id.me_layout_sellerinfo:
				((KJActivity) getActivity()).showActivity(getActivity(),
						UserManagerAct.class);
				break;
			// 最近浏览,跳转到地图
			case R.id.me_layout_look:
				((KJActivity) getActivity()).showActivity(getActivity(),
						LocationDemo.class);
				break;
			// 个人收藏
			case R.id.me_layout_favorite:
				((KJActivity) getActivity()).showActivity(getActivity(),
						Myfavoritactivity.class);
				break;
			// 意见反馈
			case R.id.me_rl_feedback:
				if (getActivity() != null) {
					// Passes the page address under "weburl" and the page title under "name".
					budle = new Bundle();
					budle.putString("weburl",
							"http://www.app-server.example:9060/eq-proxy/html/suggestion.html");
					budle.putString("name",
							outsideAty.getString(R.string.me_feedback));
					// Every web page here is opened with request code GOTOWEB.
					outsideAty.showActivity(outsideAty, WebActivit.class,
							budle, WebActivit.GOTOWEB);
				}
				break;
			// 关于我们
			case R.id.me_rl_about:
				if (getActivity() != null) {
					budle = new Bundle();
					budle.putString("weburl",
							"http://www.app-server.example:9060/eq-proxy/html/about.html");
					budle.putString("name",
							outsideAty.getString(R.string.about_us));
					outsideAty.showActivity(outsideAty, WebActivit.class,
							budle, WebActivit.GOTOWEB);
				}
				break;
			// Lets the host activity switch to the order view, so the host must be a Main.
			case R.id.me_layout_booking:
				if (getActivity() != null) {
                    ((Main)getActivity()).gotoOrder();

				}
				break;
			// 商家展厅
			case R.id.me_rl_sellershops:
				if (getActivity() != null) {
					budle = new Bundle();
					Customer custemer = Customer.getInstance();
					ShopInfo shopInfo = custemer.getShopInfo();
					// Builds the shop page address from the current customer's shop. For example,
					// shopType "A", childShopType "B" and id 7 give
					// "...?shopType=A&childShopType=B&isEdit=true&shopId=7".
					budle.putString(
							"weburl",
							"http://www.app-server.example:9060/eq-proxy/html/sellershop.html?shopType="
									+ shopInfo.getShopType()
									+ "&childShopType="
									+ shopInfo.getChildShopType()
									+ "&isEdit=true&shopId="
									+ shopInfo.getId());
					budle.putString("name",
							outsideAty.getString(R.string.me_sller_shops));
					// Extra flag "openLocation" set to "open", passed only for the shop page.
					budle.putString("openLocation", "open");
					outsideAty.showActivity(outsideAty, WebActivit.class,
							budle, WebActivit.GOTOWEB);
				}
				break;
			// 方案推送
			case R.id.me_rl_solutionpush:
				if (getActivity() != null) {
					Customer customer = Customer.getInstance();
					ShopInfo shopInfo = customer.getShopInfo();
					budle = new Bundle();
					budle.putString("weburl",
                            "http://www.app-server.example:9060/eq-proxy/html/plan.html?shopId="+shopInfo.getId() );
					budle.putString("name",
							outsideAty.getString(R.string.solution_page));
					// Extra "menu" set to "solution", passed only for the solution page.
					budle.putString("menu", "solution");
					outsideAty.showActivity(outsideAty, WebActivit.class,
							budle, WebActivit.GOTOWEB);
				}
				break;
                case R.id.me_layout_information:
                    if (getActivity() != null) {
                        Customer customer = Customer.getInstance();
                        ShopInfo shopInfo = customer.getShopInfo();
                        // When the customer has no shop info, this row opens nothing.
                        if(shopInfo != null){
                            String shopType =shopInfo.getShopType();
                            budle = new Bundle();
                            budle.putString("weburl",
                                            "http://www.app-server.example:9060/eq-proxy/html/addInformation.html?shopType="+shopType+"&shopId="+shopInfo.getId());
                            budle.putString("name",
                                            outsideAty.getString(R.string.me_information));
                            outsideAty.showActivity(outsideAty, WebActivit.class,
                                            budle, WebActivit.GOTOWEB);
                        }
                    }
                    break;
			// 商家识别
			case R.id.me_seller_identification_lay:
				if (getActivity() != null) {
					budle = new Bundle();
					budle.putString("weburl",
                            "http://www.app-server.example:9060/eq-proxy/html/seller-approve.html"
									);
					budle.putString(
							"name", outsideAty
                            .getString(R.string.me_seller_identification));
					outsideAty.showActivity(outsideAty, WebActivit.class,
							budle, WebActivit.GOTOWEB);
				}
				break;
			// 拨打电话
			case R.id.telphonebtn:
				// Shows the call confirmation; the actual call is placed only from the dialog's
				// confirm button.
				if (dialog != null) {
					dialog.show();
				}
				break;

		}
	}

    /**
     * Reuses the logout dialog layout, with its title set to the phone-number string. Confirm
     * dismisses the dialog, then dials "tel:" plus that same string using ACTION_CALL, which
     * Android allows only with the CALL_PHONE permission. Cancel only dismisses.
     */
    private void initDialog() {
        if (outsideAty != null) {
            View view = LayoutInflater.from(outsideAty).inflate(
                    R.layout.aty_loginout_dialog, null);
            ((TextView) view.findViewById(R.id.title))
                    .setText(R.string.me_phone);
            dialog = new Dialog(outsideAty);
            dialog.setContentView(view);
            view.findViewById(R.id.sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(
                                    Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:"
                                    + outsideAty.getString(R.string.me_phone));
                            intent.setData(data);
                            outsideAty.startActivity(intent);
                        }
                    });
            view.findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // Replaces the default dialog window background with the app's own drawable.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.nothing);
        }
    }

	/**
	 * Runs the base menu handling first, then opens the message screen.
	 */
	@Override
	public void onMenuClick() {
		super.onMenuClick();
		// 消息主界面
		((KJActivity) getActivity()).showActivity(getActivity(),
				MessageActivity.class);
	}

	/**
	 * Opens any URI string in a matching viewer via ACTION_VIEW, whatever the parameter name
	 * suggests.
	 */
	private void doJoin(String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(phone);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * 递归删除文件夹或者文件
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Refreshes the header from the current Customer state without starting a login, unlike
	 * initWidget.
	 */
	public void update(){
		loginSetUserInfo();
	}

}
