/*
 * Binds MessageBean items into item_list_message rows and offers a call action on each row. The
 * constructor builds one confirm dialog that all rows share. A row's phone button stores its
 * number as the view tag; when tapped, the number is copied into userPhoen and the dialog is
 * shown. The dialog's confirm button then dials userPhoen. convert also picks an icon and title
 * from the shop type and formats the send time.
 */
package com.torsadex.frame.blog.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.wang.frame.widget.AdapterHolder;
import org.wang.frame.widget.KJAdapter;

public class MessageListAdapter extends KJAdapter<MessageBean> {

    private Dialog dialog;
    private TextView phoneView;
    /**
     * Holds the number of the row tapped last. It is set before the dialog shows and read by the
     * dialog's confirm button.
     */
    private String userPhoen;
    private Context context;

    public MessageListAdapter(AbsListView view, List<MessageBean> mDatas) {
        super(view, mDatas, R.layout.item_list_message);
        context = view.getContext();
        initDialog();
    }

    /**
     * Runs from the constructor, so dialog and phoneView exist before any row is bound.
     */
    private void initDialog() {
        View content = LayoutInflater.from(context).inflate(R.layout.aty_loginout_dialog, null);
        phoneView = (TextView) content.findViewById(R.id.title);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        // 确定
        content.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_CALL dials directly, and the cast requires the list's context to be an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + userPhoen);
                intent.setData(data);
                ((Activity) context).startActivity(intent);
            }
        });

        // 取消
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.nothing);
    }

    @Override
    public void convert(AdapterHolder helper, MessageBean item, boolean isScrolling) {

        // Shop type codes pick the icon and title: code 3 shows imfo_type2 and code 2 shows
        // imfo_type3. Other or null codes get the generic message icon and imfo_type5.
        if ("0".equals(item.getShopType())) {
            helper.setImageResource(R.id.img_type, R.drawable.shoptypefix);
            // For code 0 the order type is written to the title but is replaced at once by
            // imfo_type0.
            helper.setText(R.id.title, item.getOrderType());
            helper.setText(R.id.title, context.getString(R.string.imfo_type0));
        } else if ("1".equals(item.getShopType())) {
            helper.setImageResource(R.id.img_type, R.drawable.shoptypecloth);
            helper.setText(R.id.title, context.getString(R.string.imfo_type1));
        } else if ("3".equals(item.getShopType())) {
            helper.setImageResource(R.id.img_type, R.drawable.shoptypecheers);
            helper.setText(R.id.title, context.getString(R.string.imfo_type2));
        } else if ("2".equals(item.getShopType())) {
            helper.setImageResource(R.id.img_type, R.drawable.shoptypecoller);
            helper.setText(R.id.title, context.getString(R.string.imfo_type3));
        } else if ("4".equals(item.getShopType())) {
            helper.setImageResource(R.id.img_type, R.drawable.shoptypepa);
            helper.setText(R.id.title, context.getString(R.string.imfo_type4));
        }else {
        	 helper.setImageResource(R.id.img_type, R.drawable.message);
        	 helper.setText(R.id.title, context.getString(R.string.imfo_type5));
        }
        final String userPhone = item.getShopPhone();
        // A missing number (empty, the text "null", or null) hides the button and removes its
        // listener, so a recycled row cannot dial a previous number.
        if ("".equals(item.getShopPhone()) || "null".equals(item.getShopPhone()) || item.getShopPhone() == null) {
            helper.setImageResource(R.id.callphone, R.drawable.callphone_grey);
            helper.getView(R.id.callphone).setOnClickListener(null);
            helper.getView(R.id.callphone).setVisibility(View.GONE);
        } else {
            helper.setImageResource(R.id.callphone, R.drawable.callphone);
            helper.getView(R.id.callphone).setVisibility(View.VISIBLE);
            // The tag carries this row's number to the click listener, because the view may later
            // be rebound to another item.
            helper.getView(R.id.callphone).setTag(userPhone);
            helper.getView(R.id.callphone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when the tag was cleared or never set.
                    if (v.getTag() == null || "".equals(v.getTag())) {
                        return;
                    }
                    userPhoen = (String) v.getTag();
                    phoneView.setText(userPhoen);
                    dialog.show();
                }
            });

        }
        String time = "";
        // Send time is epoch milliseconds as text (none: null, "" or "null"); other non-numeric
        // text throws NumberFormatException.
        if (item.getSendTime() != null && !"".equals(item.getSendTime()) && !"null".equals(item.getSendTime())) {
            long curTimes = Long.parseLong(item.getSendTime());
            Date date = new Date(curTimes);
            // Formats in the default time zone to minute precision. A missing time leaves the
            // field empty.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            time = format.format(date);
        }
        helper.setText(R.id.time, time);
        helper.setText(R.id.content, item.getMessage());
    }

}
