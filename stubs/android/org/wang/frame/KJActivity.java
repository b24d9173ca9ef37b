/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import org.wang.frame.ui.BindView;

/**
 * Base activity. onCreate runs setRootView(), binds the @BindView fields, then initData(),
 * initWidget() and registerBroadcast(); onDestroy runs unRegisterBroadcast(). Clicks on views bound
 * with click = true go to widgetClick(View).
 */
public abstract class KJActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        bindViews(this, KJActivity.class, getWindow().getDecorView(), this);
        initData();
        initWidget();
        registerBroadcast();
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        super.onDestroy();
    }

    /** sets the content view */
    public abstract void setRootView();

    /** prepares data, before initWidget */
    public void initData() {
    }

    /** sets up the views, after the @BindView fields are bound */
    public void initWidget() {
    }

    /** click on a view bound with click = true */
    public void widgetClick(View v) {
    }

    /** registers receivers, at the end of onCreate */
    public void registerBroadcast() {
    }

    /** unregisters receivers, in onDestroy */
    public void unRegisterBroadcast() {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /** starts cls from aty */
    public void showActivity(Activity aty, Class<?> cls) {
        Intent intent = new Intent(aty, cls);
        aty.startActivity(intent);
    }

    /** starts cls from aty with the extras in bundle */
    public void showActivity(Activity aty, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(bundle);
        aty.startActivity(intent);
    }

    /** starts cls from aty with the extras in bundle, for a result with requestCode */
    public void showActivity(Activity aty, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(bundle);
        aty.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills every @BindView field of target's class and its superclasses (up to, not including,
     * top) with root.findViewById(id); for click = true the view gets listener.
     */
    static void bindViews(Object target, Class<?> top, View root, View.OnClickListener listener) {
        for (Class<?> c = target.getClass(); c != top; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (bind.click()) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
