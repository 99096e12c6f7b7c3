/*
 * Base fragment whose onCreateView inflates the view through initView, then calls
 * initFindViewById, initListener and initData in that order. All four run again each time the
 * fragment's view is recreated, not only once per fragment.
 */
package com.cy.hd_card.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：创建视图后依次调用 initFindViewById、initListener、initData
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is refreshed on every view creation.
        mActivity = getActivity();
        View view = initView(inflater, container);
        initFindViewById(view);
        initListener();
        initData();
        return view;
    }

    /**
     * 加载布局
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    /**
     * 查找控件
     */
    protected abstract void initFindViewById(View view);

    /**
     * 设置监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    public abstract void initData();
}
