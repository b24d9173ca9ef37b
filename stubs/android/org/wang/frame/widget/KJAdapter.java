/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * List adapter over a list the caller keeps and changes (call notifyDataSetChanged after a
 * change). Each row is the item layout, inflated once and then reused; convert fills it.
 */
public abstract class KJAdapter<T> extends BaseAdapter {

    /** the caller's own list object */
    protected List<T> mDatas;
    private final int mItemLayoutId;
    private final AbsListView mList;
    private boolean isScrolling;

    public KJAdapter(AbsListView view, List<T> mDatas, int itemLayoutId) {
        this.mList = view;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        followScrollState(view);
    }

    /** fills a row's views with item; isScrolling is true while the list moves */
    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mList.getContext())
                    .inflate(mItemLayoutId, parent, false);
            holder = new AdapterHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }
        convert(holder, getItem(position), isScrolling);
        return convertView;
    }

    /**
     * Listens to the list's scroll state. A list has one scroll listener, so one set before this
     * adapter (by the list view itself, for example) is kept and still told everything.
     */
    private void followScrollState(AbsListView view) {
        final AbsListView.OnScrollListener previous = scrollListenerOf(view);
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
                if (previous != null) {
                    previous.onScrollStateChanged(v, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (previous != null) {
                    previous.onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** the scroll listener already set on view (AbsListView has no getter for it), or null */
    private static AbsListView.OnScrollListener scrollListenerOf(AbsListView view) {
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return (AbsListView.OnScrollListener) field.get(view);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
