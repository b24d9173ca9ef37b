/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment. onCreateView takes the view from inflaterView(), binds the @BindView fields
 * against it, then runs initData() and initWidget(view). Clicks on views bound with click = true
 * go to widgetClick(View).
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflaterView(inflater, container, savedInstanceState);
        KJActivity.bindViews(this, KJFragment.class, view, this);
        initData();
        initWidget(view);
        return view;
    }

    /** builds the fragment's view */
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /** prepares data, before initWidget */
    protected void initData() {
    }

    /** sets up the views, after the @BindView fields are bound */
    protected void initWidget(View parentView) {
    }

    /** click on a view bound with click = true */
    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
