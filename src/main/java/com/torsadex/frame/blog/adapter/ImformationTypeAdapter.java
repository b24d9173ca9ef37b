/*
 * Builds one cell per map in the list for a grid or list of types. getView reuses convertView when
 * the widget supplies one and inflates item_type_imformation otherwise. It then shows the map's
 * "name" value as text and its "img" value as a drawable resource drawn above the text.
 */
package com.torsadex.frame.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsadex.frame.R;

import java.util.List;
import java.util.Map;

/**
 * 资讯/店铺类型菜单的表格适配器: 每格显示 "name" 文字, "img" 图标在文字上方;
 * 没有这两个键的项显示为空格.
 */
public class ImformationTypeAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, Object>> datas;

    /**
     * The list is kept by reference, so changes made to it by the caller show on the next redraw.
     */
    public ImformationTypeAdapter(Context context, List<Map<String, Object>> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type_imformation,
                    parent, false);
        }
        TextView typeName = (TextView) convertView.findViewById(R.id.typename);
        Map<String, Object> item = datas.get(position);
        Object name = item.get("name");
        Object img = item.get("img");
        // A missing name shows as empty text rather than "null"; any other object shows through
        // toString, so Integer 5 shows as "5".
        typeName.setText(name == null ? "" : name.toString());
        // A present img must be an Integer resource id, or the cast throws ClassCastException. A
        // missing img passes 0, which clears the icon, so a reused view does not keep the previous
        // cell's icon.
        typeName.setCompoundDrawablesWithIntrinsicBounds(0,
                img == null ? 0 : (Integer) img, 0, 0);
        return convertView;
    }
}
