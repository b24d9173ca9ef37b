/*
 * Binds seller-shop search results into rows showing name, browse count, a distance label, an auth
 * badge and a round logo. convert turns the distance string into a scaled label, loads the logo
 * through the shared KJBitmap, and makes the logo open the gallery for its URL.
 */
package com.torsadex.frame.blog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.SellerShopDomain;
import com.torsadex.frame.blog.utils.UIHelper;

import java.util.List;
import java.util.Locale;

import org.wang.frame.Core;
import org.wang.frame.KJBitmap;
import org.wang.frame.widget.AdapterHolder;
import org.wang.frame.widget.KJAdapter;
import org.wang.frame.widget.RoundImageView;

public class SearchSellerAdapter extends KJAdapter<SellerShopDomain> {
	private Context context;
	private List<SellerShopDomain> mDatas;
	/**
	 * Shared bitmap loader from Core, used to load each row's logo asynchronously.
	 */
	private final KJBitmap kjb = Core.getKJBitmap();

	public SearchSellerAdapter(AbsListView view, List<SellerShopDomain> mDatas) {
		super(view, mDatas, R.layout.item_shop_search);
		this.context = view.getContext();
	}

	@Override
	public void convert(AdapterHolder helper, SellerShopDomain item,
			boolean isScrolling) {
		TextView txt = (TextView) helper.getView(R.id.content);
		txt.setText(item.getShopShortName());

		txt = (TextView) helper.getView(R.id.type);
		txt.setText(context.getString(R.string.viewtimes)
				+ " " + item.getBrowseNum());

		// Distance is read as a double and scaled: above 10 it is cut to a whole number ("12.7"
		// gives 12 plus shop_distance_km); below 1 it becomes metres with one decimal ("0.25"
		// gives 250.0 plus shop_distance_m); otherwise, including exactly 10, one decimal plus
		// shop_distance_km. Missing values show "0", and unparseable text throws
		// NumberFormatException.
		String viewdis = "0";
		if (item.getDistance() != null && !"".equals(item.getDistance())
				&& !"null".equals(item.getDistance())) {
			double dis = Double.parseDouble(item.getDistance());
			if (dis > 10f) {
				viewdis = (long) dis + context.getString(R.string.shop_distance_km);
			} else if (dis < 1f) {
				viewdis = String.format(Locale.CHINA, "%.1f", dis*1000) + context.getString(R.string.shop_distance_m);
			} else {
				viewdis = String.format(Locale.CHINA, "%.1f", dis) + context.getString(R.string.shop_distance_km);
			}
		}

		// The badge shows only when auth is exactly "true"; any other value hides it.
		if (!TextUtils.isEmpty(item.getAuth()) && !"null".equals(item.getAuth())
				&& "true".equals(item.getAuth())) {
			helper.getView(R.id.img).setVisibility(View.VISIBLE);
		} else {
			helper.getView(R.id.img).setVisibility(View.GONE);
		}

		txt = (TextView) helper.getView(R.id.times);
		txt.setText(viewdis);

		RoundImageView img = (RoundImageView) helper.getView(R.id.title_img);
		// Requests the logo at 192 by 192, with pic_bg shown until it loads.
		kjb.display(img, item.getLogoUrl(), 192, 192, R.drawable.pic_bg);
		onPicClick(helper.getView(R.id.title_img),  item.getLogoUrl());
	}
	
	/**
	 * A new listener is set on every bind, so a recycled view always opens the URL of the row it
	 * currently shows.
	 */
	private void onPicClick(View view, final String url) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toGallery(v.getContext(), url);
			}
		});
	}
}
