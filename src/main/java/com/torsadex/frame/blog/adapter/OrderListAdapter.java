/*
 * Binds order rows to a list in one of two roles, picked by setType, with the seller role refined
 * by the sub-mode from setIsSellerOrContact. For customers, convert shows whether a seller has
 * replied. For sellers, it shows a send-plan button, a call icon and a detail panel. Both roles
 * get the shop-type icon, name, area and style, budget and formatted time. Tapping an active call
 * icon fills and opens one shared confirm dialog, and for orders not yet in status "1" it also
 * calls refreshStatus, which posts the order id and, on a status "1" reply, marks the bean and
 * redraws the list. The send-plan button opens WebActivit with the order's data in a Bundle.
 */
package com.torsadex.frame.blog.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.frame.R;
import com.torsadex.frame.blog.domain.OrderBean;
import com.torsadex.frame.blog.ui.WebActivit;
import com.torsadex.frame.blog.utils.InfoType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.wang.frame.KJHttp;
import org.wang.frame.http.HttpCallBack;
import org.wang.frame.http.HttpConfig;
import org.wang.frame.http.HttpParams;
import org.wang.frame.widget.AdapterHolder;
import org.wang.frame.widget.KJAdapter;

public class OrderListAdapter extends KJAdapter<OrderBean> {
    public final static int CUSTEMER = 0;// 普通用户
    public final static int SELLER = 1;// 卖家用户
    /**
     * Role that picks which row controls convert shows; getCount hides every row unless it is
     * CUSTEMER or SELLER.
     */
    private int type = OrderListAdapter.CUSTEMER;
    
    public final static int ISCUSTOMER = 0;// 作为消费者查看订单
    public final static int ISSELLERNOREPLY = 1;// 作为卖家查看订单：未回复的订单
    public final static int ISSELLERREPLY = 2;// 作为卖家查看订单:已回复提出方案、竞价或者已回复为待定状态的订单
    public final static int ISSELLERCONTACT = 3;// 作为卖家查看订单:已取消、已回复待定的、已取得联系

    /**
     * Seller sub-mode, one of the IS* constants; convert and refreshStatus both branch on it, so
     * set it before the list is drawn.
     */
    private int isSellerOrContact = ISCUSTOMER;

    /**
     * Same list handed to the base adapter; convert's indexOf and SendPlanClick both read it, so
     * edits to it show up here too.
     */
    private List<OrderBean> mDatas;
    private Context context;
    /**
     * HTTP client with a default HttpConfig, used only by refreshStatus.
     */
    private KJHttp kjh;

    /**
     * context must be stored before initDialog runs, since the dialog is inflated and built from
     * it.
     */
    public OrderListAdapter(AbsListView view, List<OrderBean> mDatas,
            Context context) {
        super(view, mDatas, R.layout.item_list_order);
        this.mDatas = mDatas;
        this.context = context;
        HttpConfig config = new HttpConfig();
        kjh = new KJHttp(config);
        initDialog();
    }

    public void setIsSellerOrContact(int isSellerOrContact) {
        this.isSellerOrContact = isSellerOrContact;
    }

    private Dialog dialog;
    private TextView phoneView;
    private String userPhone;

    /**
     * Builds the single dialog every call icon shares; each click only swaps phoneView's text and
     * the userPhone field before showing it.
     */
    private void initDialog() {
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.aty_loginout_dialog, null);
        phoneView = (TextView) dialogView.findViewById(R.id.title);
        dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Dials the number from the last call-icon click rather than one bound to this
                // listener; ACTION_CALL needs the CALL_PHONE permission and context must be an
                // Activity for the cast.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + userPhone);
                intent.setData(data);
                ((Activity) context).startActivity(intent);
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow()
                .setBackgroundDrawableResource(R.drawable.nothing);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Any type other than CUSTEMER or SELLER makes the list show no rows, whatever the data holds.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if (type != SELLER && type != CUSTEMER) {
            count = 0;
        }
        return count;
    }

    /**
     * Rows are recycled, so every branch sets visibility, icons and listeners both ways; a value
     * set for one order would otherwise remain on the next order shown in that view.
     */
    @Override
    public void convert(final AdapterHolder helper, final OrderBean item,
            boolean isScrolling) {
        LinearLayout cus_replay_lay = (LinearLayout) helper
                .getView(R.id.cus_replay_lay);
        LinearLayout seller_call_lay = (LinearLayout) helper
                .getView(R.id.seller_call_lay);
        Button send_plan_btn = (Button) helper.getView(R.id.send_plan_btn);
        if (type == CUSTEMER) {
            cus_replay_lay.setVisibility(View.VISIBLE);
            seller_call_lay.setVisibility(View.GONE);
            // Order status "0" means no seller reply yet, so the seller name and arrow are hidden
            // and the no-reply text is shown.
            if ("0".equals(item.getOrderStatus())) {
                helper.getView(R.id.saller_name).setVisibility(View.INVISIBLE);
                helper.getView(R.id.img_next).setVisibility(View.INVISIBLE);
                helper.setText(R.id.reply,
                        context.getString(R.string.seller_noreply));
            } else {
                helper.getView(R.id.saller_name).setVisibility(View.VISIBLE);
                helper.getView(R.id.img_next).setVisibility(View.VISIBLE);
                helper.setText(R.id.reply,
                        context.getString(R.string.seller_reply));
            }
        } else if (type == SELLER) {
            cus_replay_lay.setVisibility(View.GONE);
            seller_call_lay.setVisibility(View.VISIBLE);
            // Finds the row's index by equality in mDatas; SendPlanClick looks the bean up again
            // by this index when tapped.
            int position = mDatas.indexOf(item);
            // Sellers can only send a plan in sub-modes other than ISSELLERREPLY and
            // ISSELLERCONTACT.
            if (isSellerOrContact == ISSELLERCONTACT || ISSELLERREPLY == isSellerOrContact) {
                send_plan_btn.setVisibility(View.INVISIBLE);
            } else {
                send_plan_btn.setVisibility(View.VISIBLE);
                send_plan_btn.setOnClickListener(new SendPlanClick(position));
            }

            if (ISSELLERCONTACT == isSellerOrContact) {
                helper.getView(R.id.detaillay).setVisibility(View.GONE);
                helper.getView(R.id.lay_null).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.detaillay).setVisibility(View.VISIBLE);
                helper.getView(R.id.lay_null).setVisibility(View.GONE);
            }
            String mPhoneNum = item.getUserPhone();
            // In ISSELLERNOREPLY the call icon is always grey and its listener is cleared, even
            // when a phone number exists.
            if (ISSELLERNOREPLY == isSellerOrContact) {
                helper.setImageResource(R.id.callphone,
                        R.drawable.callphone_grey);
                helper.getView(R.id.callphone).setOnClickListener(null);
            } else if (!"".equals(item.getUserPhone())
                    && !"null".equals(item.getUserPhone())
                    && item.getUserPhone() != null) {
                // Status "1" marks an order already called, so the icon changes but stays
                // tappable.
                if ("1".equals(item.getStatus())) {
                    helper.setImageResource(R.id.callphone,
                            R.drawable.callphonecalled);
                } else {
                    helper.setImageResource(R.id.callphone,
                            R.drawable.callphone);
                }
                // The number travels on the view's tag so the listener reads the value for the row
                // it currently shows.
                helper.getView(R.id.callphone).setTag(mPhoneNum);
                helper.getView(R.id.callphone).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (v.getTag() != null && !"".equals(v.getTag())) {
                                userPhone = (String) v.getTag();
                                if(userPhone==null)
                                    userPhone = "";
                                phoneView.setText(userPhone);
                                dialog.show();
                                // Only the first call per order reports to the server; once status
                                // is "1" later taps just show the dialog.
                                if (!"1".equals(item.getStatus()))
                                    refreshStatus(item);
                            }
                        }
                    });
            } else {
                helper.setImageResource(R.id.callphone,
                        R.drawable.callphone_grey);
                helper.getView(R.id.callphone).setOnClickListener(null);
            }
            // Runs after the phone checks and replaces only the icon in ISSELLERCONTACT: "0" shows
            // the active icon, "1" the called icon, anything else grey, and the click listener set
            // above is left unchanged.
            if (ISSELLERCONTACT == isSellerOrContact) {
                if ("0".equals(item.getStatus())) {
                    helper.setImageResource(R.id.callphone,
                            R.drawable.callphone);
                } else if ("1".equals(item.getStatus())) {
                    helper.setImageResource(R.id.callphone,
                            R.drawable.callphonecalled);
                } else {
                    helper.setImageResource(R.id.callphone,
                            R.drawable.callphone_grey);
                }
            }
        }
        helper.getView(R.id.saller_name).setVisibility(View.VISIBLE);
        String name = "";
        // A name is written only when the user short name is usable. Sellers see the seller_hodler
        // label plus the user name. Customers see the shop short name, or "" if that is missing.
        if (!"".equals(item.getUserShortName())
                && !"null".equals(item.getUserShortName())
                && item.getUserShortName() != null) {
            if (isSellerOrContact != ISCUSTOMER) {
                name = context.getString(R.string.seller_hodler) + ":"
                        + item.getUserShortName();
            } else if (!"".equals(item.getShopShortName())
                    && !"null".equals(item.getShopShortName())
                    && item.getShopShortName() != null)
                name = item.getShopShortName();
            helper.setText(R.id.saller_name, name);
        } else {
            helper.setText(R.id.saller_name, "");
        }
        // Shop type chooses icon and title; null or unknown values fall back to the type "0" icon
        // and title.
        if("0".equals(item.getShopType())){
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypefix);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type0));
        }else if("1".equals(item.getShopType())){
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypecloth);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type1));
        }else if("3".equals(item.getShopType())){
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypecheers);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type2));
        }else if("2".equals(item.getShopType())){
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypecoller);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type3));
        }else if("4".equals(item.getShopType())){
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypepa);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type4));
        }else{
            helper.setImageResource(R.id.type_img,
                    R.drawable.shoptypefix);
            helper.setText(R.id.title,
                    context.getString(R.string.imfo_type0));
        }

        // Toggles on the panel's current visibility and saves the state on the item, so the check
        // below restores it when the view is recycled.
        helper.getView(R.id.detaillay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (helper.getView(R.id.textdetail).getVisibility() == View.VISIBLE) {
                            item.setOpenDetail(false);
                            helper.getView(R.id.textdetail).setVisibility(
                                    View.GONE);
                        } else {
                            item.setOpenDetail(true);
                            helper.getView(R.id.textdetail).setVisibility(
                                    View.VISIBLE);
                        }
                    }
                });
        if (!item.isOpenDetail()) {
            helper.getView(R.id.textdetail).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.textdetail).setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.textdetail, item.getText());
        helper.setText(R.id.reply_count, item.getResponseNum());
        helper.setText(R.id.type, InfoType.createInfoName(item.getOrderType()));
        // Area and style are joined with four spaces. Acreage "80" and style "modern" give "80
        // modern". A missing acreage leaves just "modern". A missing style leaves just "80".
        String mAcr = "";
        if (item.getAcreage() == null) {
            mAcr = "";
        } else {
            mAcr = item.getAcreage();
        }
        if (mAcr == null || "null".equals(mAcr)) {
            mAcr = "";
        }
        if (item.getStyle() != null && !"".equals(item.getStyle())
                && !"null".equals(item.getStyle())) {
            if ("".equals(mAcr)) {
                mAcr = item.getStyle();
            } else {
                mAcr = mAcr + "    " + item.getStyle();
            }
        }
        helper.setText(R.id.type_detail, mAcr);
        // A null budget shows as empty text; "null" strings are shown as they are here, unlike the
        // other fields.
        String mbudge = "";
        if (item.getBudget() == null) {
            mbudge = "";
        } else {
            mbudge = item.getBudget();
        }
        helper.setText(R.id.price, mbudge);
        if (item.getOrderTime() == null || "".equals(item.getOrderTime())
                || "null".equals(item.getOrderTime())) {
            helper.setText(R.id.time, "");
        } else {
            // orderTime is read as epoch milliseconds and formatted in the device time zone. A
            // non-numeric value throws NumberFormatException, which convert does not catch.
            long time = Long.parseLong(item.getOrderTime());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(time);
            String dataString = df.format(date);
            helper.setText(R.id.time, dataString);
        }
    }

    /**
     * A null bean sends nothing. JSONObject.quote escapes the id, so the body is {"id":"<id>"}
     * with any quotes inside the id escaped.
     */
    public void refreshStatus(final OrderBean bean) {
        if (bean != null) {
            HttpParams params = new HttpParams();
            params.putJsonParams("{\"id\":" + JSONObject.quote(bean.getId()) + "}");
            // ISSELLERCONTACT reports to one endpoint and every other sub-mode to another; both
            // replies are handled the same way.
            if (ISSELLERCONTACT == isSellerOrContact) {
                kjh.jsonPost("http://api.orders.example:8080/eq-web/order/editOrderKingStatus.do", params, false,
                        new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            try {
                                JSONObject json = new JSONObject(t);
                                String code = json
                                        .optString("status");
                                // Only a response whose "status" is "1" updates the bean;
                                // notifyDataSetChanged re-runs convert so the row shows the called
                                // icon. Other replies, parse errors and failures leave the row
                                // unchanged.
                                if ("1".equals(code)) {
                                    bean.setStatus("1");
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            } else {
                kjh.jsonPost("http://api.orders.example:8080/eq-web/order/editOrderPhoneStatus.do", params, false,
                        new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            try {
                                JSONObject json = new JSONObject(t);
                                String code = json
                                        .optString("status");
                                if ("1".equals(code)) {
                                    bean.setStatus("1");
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }
    }

    /**
     * Holds the index from bind time and reads the bean only when tapped, so the data sent matches
     * whatever sits at that index in mDatas at click time.
     */
    class SendPlanClick implements View.OnClickListener {
        private int position = 0;

        public SendPlanClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Skips the tap if the list is null or has shrunk below the stored index.
            if (mDatas != null && mDatas.size() > position) {
                OrderBean bean = mDatas.get(position);
                String shopType = bean.getShopType();
                String id = bean.getId();
                Bundle budle = new Bundle();
                // Uri.encode escapes shopType and id so they are safe as query values; the same
                // fields also go in the Bundle for WebActivit to read by key.
                budle.putString("weburl","http://api.orders.example:9060/eq-proxy/html/sendPlan.html?shopType="+Uri.encode(shopType)+"&orderId="+Uri.encode(id));
                budle.putString("name",
                        context.getString(R.string.order_send_btn));
                budle.putString("menu", "sendPlan");
                budle.putString("orderId", bean.getId());
                budle.putString("orderString", bean.getBeanString());
                budle.putString("userAcount", bean.getUserAccount());
                budle.putString("shopType", bean.getShopType());
                Intent intent = new Intent(context, WebActivit.class);
                intent.putExtras(budle);
                context.startActivity(intent);
            }
        }
    }
}
