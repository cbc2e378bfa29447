/*
 * Base class for settings fragments: onCreateView returns the subclass's initView result, and
 * onActivityCreated runs initData and then initListener before the superclass call, so views exist
 * before data is loaded and listeners are attached. Subclasses report edited values back through
 * the OnRefreshLeftContentListener that a host sets.
 */
package com.norveto.zone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment基类
 * 作用:强制子类必须实现initView方法,提供initData方法给需要实现的子类实现
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        //初始化数据
        initData();
        initListener();
        super.onActivityCreated(savedInstanceState);
    }

    //有多种显示效果,所以需要各个子类自行实现
    protected abstract View initView();

    //子类完成初始化数据的操作
    protected abstract void initData();

    /**
     * Set by the host and possibly null; subclasses check it before calling onRefresh.
     */
    protected OnRefreshLeftContentListener listener;

    protected abstract void initListener();

    public void setOnRefreshLeftContentListener(OnRefreshLeftContentListener listener) {
        this.listener = listener;
    }

    /**
     * 通知内容更新
     */
    public interface OnRefreshLeftContentListener {
        /**
         * Subclasses pass a FragmentFactory id as iTag and the new value as text in strParam.
         */
        void onRefresh(int iTag, String strParam);
    }
}
