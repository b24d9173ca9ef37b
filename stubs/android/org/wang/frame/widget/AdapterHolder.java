/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one KJAdapter row; kept in the row view's tag. Each looked-up view is kept, so a
 * reused row finds its views without searching again.
 */
public class AdapterHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    AdapterHolder(View convertView) {
        mConvertView = convertView;
    }

    /** the row's view with the given id */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /** sets the text of the TextView with the given id */
    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /** sets the image of the ImageView with the given id */
    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }
}
