/*
 * A stack page that keeps its host BaseSupportActivity from onAttach and forwards start,
 * startWithPop and pop to it, so these work only after attach and only in that activity type, or
 * the cast fails. By default it leaves back presses to the host.
 */
package com.branefen.sdk.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.doraemon.fragmentation.ISupportFragment;

/**
 * 栈内的 Fragment，由 BaseSupportActivity 管理
 */
public abstract class SupportFragment extends Fragment implements ISupportFragment {
    protected BaseSupportActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (BaseSupportActivity) context;
    }

    public void start(SupportFragment fragment) {
        _mActivity.start(fragment);
    }

    public void startWithPop(SupportFragment fragment) {
        _mActivity.startWithPop(fragment);
    }

    public void pop() {
        _mActivity.pop();
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}
