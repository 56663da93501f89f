package com.landalia.interfac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landalia.fragment.BaseFragment;

/**
 * A fragment with a presenter: mContext is the host activity while attached, and the presenter
 * drops its view when the fragment is destroyed. The view is the layout of getLayoutResId; the
 * subclass finds its views in initView, then loads its data in initData.
 */
public abstract class BaseMvpFragment extends BaseFragment {
    protected Context mContext;

    protected abstract BasePresenter bindPresenter();

    public abstract int getLayoutResId();

    public abstract void initView(View view);

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        BasePresenter presenter = bindPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
