/*
 * Binds SellerShopDomain items into item_shop_search rows, showing each shop's logo, browse count
 * and short name.
 */
package com.torsadex.frame.blog.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.SellerShopDomain;

import java.util.List;

import org.wang.frame.Core;
import org.wang.frame.KJBitmap;
import org.wang.frame.widget.AdapterHolder;
import org.wang.frame.widget.KJAdapter;
import org.wang.frame.widget.RoundImageView;

public class MyFavoriteAdapter extends KJAdapter<SellerShopDomain> {

    private List<SellerShopDomain> mDatas;
    private final KJBitmap kjb = Core.getKJBitmap();
    private Context context;


    public MyFavoriteAdapter(AbsListView lsv, List<SellerShopDomain> mDatas) {
        super(lsv, mDatas, R.layout.item_shop_search);
        context = lsv.getContext();
    }

    @Override
    public void convert(AdapterHolder helper, SellerShopDomain item, boolean isScrolling) {
        RoundImageView img = (RoundImageView) helper.getView(R.id.title_img);
        // Loads the logo URL, passing 128, 128 and the pic_bg drawable to display.
        kjb.display(img, item.getLogoUrl(), 128, 128, R.drawable.pic_bg);
        // The browse count fills the view with id type, and the short name fills the view with id
        // content.
        helper.setText(R.id.type, item.getBrowseNum());
        helper.setText(R.id.content, item.getShopShortName());
    }

}
