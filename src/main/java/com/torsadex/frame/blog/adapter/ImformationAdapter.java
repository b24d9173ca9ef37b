/*
 * Binds ImformationBean items into item_list_imformation rows of a list. Each bind shows or hides
 * the title image, maps the info type code to a label, sets the title and read count, and toggles
 * the top marker. Tapping a visible image opens the gallery for its URL through UIHelper.
 */
package com.torsadex.frame.blog.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.ImformationBean;
import com.torsadex.frame.blog.utils.UIHelper;

import java.util.List;

import org.wang.frame.Core;
import org.wang.frame.KJBitmap;
import org.wang.frame.utils.StringUtils;
import org.wang.frame.widget.AdapterHolder;
import org.wang.frame.widget.KJAdapter;
import org.wang.frame.widget.RoundImageView;

public class ImformationAdapter extends KJAdapter<ImformationBean> {

    private final KJBitmap kjb;

    private Context context = null;

    public ImformationAdapter(AbsListView lsv, List<ImformationBean> mDatas) {
        super(lsv, mDatas, R.layout.item_list_imformation);
        kjb = Core.getKJBitmap();
        context = lsv.getContext();
    }

    @Override
    public void convert(AdapterHolder helper, ImformationBean item, boolean isScrolling) {
        RoundImageView iv = (RoundImageView) helper.getView(R.id.title_img);
        String url = item.getTextImgUrl();
        // An empty URL makes the image invisible, so the row keeps its layout space.
        if (StringUtils.isEmpty(url)) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
            // The listener is set on every bind because a recycled row would otherwise keep the
            // previous item's URL.
            onPicClick(iv, url);
            kjb.display(iv, url, 270, 270, R.drawable.pic_bg);
        }

        // Code 3 uses imfo_type2 and code 2 uses imfo_type3. Unknown or null codes clear the
        // label.
        if ("0".equals(item.getInfoType())) {
            helper.setText(R.id.type, context.getString(R.string.imfo_type0));
        } else if ("1".equals(item.getInfoType())) {
            helper.setText(R.id.type, context.getString(R.string.imfo_type1));
        } else if ("3".equals(item.getInfoType())) {
            helper.setText(R.id.type, context.getString(R.string.imfo_type2));
        } else if ("2".equals(item.getInfoType())) {
            helper.setText(R.id.type, context.getString(R.string.imfo_type3));
        } else if ("4".equals(item.getInfoType())) {
            helper.setText(R.id.type, context.getString(R.string.imfo_type4));
        } else {
            helper.setText(R.id.type, "");
        }
        helper.setText(R.id.content, item.getInfoTitle());
        // The read count text is the viewtimes label, a space, then the count.
        helper.setText(R.id.times, context.getString(R.string.viewtimes) + " " + item.getReadNum());
        // Only the exact text "false" hides the top marker; null or any other value shows it.
        if ("false".equals(item.getTop())) {
            helper.getView(R.id.img).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.img).setVisibility(View.VISIBLE);
        }

    }

    private void onPicClick(View view, String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toGallery(v.getContext(), url);
            }
        });
    }

}
