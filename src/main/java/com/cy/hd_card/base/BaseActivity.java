/*
 * Base activity that is registered with ActivityManager from onCreate to onDestroy. It sets the
 * layout from layoutId(), then calls initView, initListener and initData in that order, so views
 * exist before listeners are attached and data is loaded. The transfer overloads start another
 * activity with no extras, with a Bundle, or with one Serializable extra.
 */
package com.cy.hd_card.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

/**
 * Activity基类：设置布局后依次调用 initView、initListener、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.addActivity(this);
        // The layout must be set before initView, or the subclass's findViewById calls would find
        // nothing.
        setContentView(layoutId());
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The activity is taken off the list before the framework's teardown runs.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 布局id
     */
    protected abstract int layoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 设置监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 跳转 --> 不传参
     */
    public void transfer(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 跳转 --> Bundle传参
     */
    public void transfer(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 跳转 --> 单key传对象参数
     */
    public void transfer(Class<?> cls, String name, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * 关闭页面
     */
    public void finishView(Activity activity) {
        // This finishes the activity that is passed in, which need not be this one.
        activity.finish();
    }
}
