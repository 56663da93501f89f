package com.landalia.interfac;

import android.app.Activity;
import android.os.Bundle;

import com.landalia.activity.BaseActivity;

/**
 * An activity with a presenter: the presenter drops its view when the activity is destroyed. The
 * content is the layout of getLayoutResId; the subclass finds its views in initView, then loads its
 * data in initData.
 */
public abstract class BaseMvpActivity extends BaseActivity {
    protected Activity mContext;

    protected abstract BasePresenter bindPresenter();

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    public Activity getContext() {
        return mContext;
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
