package com.veltaria.mo.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：createView 创建界面，loadData 加载数据，每个实例各只执行一次；
 * 界面在 ViewPager 中被销毁重建时沿用第一次创建的 View。
 */
public abstract class BaseFragment extends Fragment {

    protected Context activity;
    protected Context context;

    private View rootView;
    private VisibilityListener visibilityListener;

    /**
     * 对用户可见/不可见时回调
     */
    public interface VisibilityListener {
        void onVisible();

        void onInvisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView();
            loadData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public abstract View createView();

    public abstract void loadData();

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibilityListener != null) {
            if (isVisibleToUser) {
                visibilityListener.onVisible();
            } else {
                visibilityListener.onInvisible();
            }
        }
    }
}
