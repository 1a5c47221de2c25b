/*
 * Base fragment that builds its view from a layout looked up by name through ReflectResource
 * instead of the inflater. It then tags the root view with a tracking source and passes the view
 * and the fragment arguments to the subclass's initView. Subclasses supply the layout name and
 * find their widgets by name beneath mView, so getViewByName only works once onCreateView has set
 * mView. Loading, toast and finish helpers delegate to the host activity, and a back press first
 * closes a dialog that UserActivity is showing before the usual fragment handling runs.
 */
package com.branefen.sdk.common.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.doraemon.apkreflect.ReflectResource;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.utils.LogUtil;
import com.branefen.sdk.common.utils.ToastUtil;
import com.branefen.sdk.common.views.CommonTitleBar;
import com.branefen.sdk.user.UserActivity;

public abstract class BaseSupportFragment extends SupportFragment {
    /**
     * Root view built in onCreateView; it is null until then, and every widget lookup searches
     * beneath it.
     */
    public View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are ignored; the layout comes from the name that
        // getLocalLayoutName returns.
        mView = ReflectResource.getInstance(_mActivity).getLayoutView(getLocalLayoutName());
        // Runs before initView, so the tag is already on the root view while subclasses build the
        // UI.
        setTrackSource();
        // The second argument is the fragment arguments, not saved state, even though initView
        // names that parameter savedInstanceState.
        initView(mView, getArguments());
        return mView;
    }

    public abstract String getLocalLayoutName();

    public abstract void initView(View view, Bundle savedInstanceState);

    /**
     * The tag comes from the "track_source" argument; when it is missing or empty it falls back to
     * the class's simple name, e.g. "BindPhoneTipFragment".
     */
    private void setTrackSource() {
        String track = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            track = bundle.getString("track_source");
        }
        if (TextUtils.isEmpty(track)) {
            track = getClass().getSimpleName();
        }

        if (mView != null) {
            mView.setTag(track);
        }
    }

    public <T extends View> T getViewByName(String viewName) {
        return ReflectResource.getInstance(_mActivity).getWidgetView(mView, viewName);
    }

    /**
     * title_bar：标题和返回
     */
    protected void initBackTitleBar(String titleName) {
        // Assumes the layout has a widget named "title_bar"; titleName is the name of a string
        // resource, not display text.
        CommonTitleBar titleBar = getViewByName("title_bar");
        titleBar.setTitle(getStringByName(titleName));
        titleBar.setLeftOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The back arrow pops this fragment off the stack.
                pop();
            }
        });
    }

    public String getStringByName(String strName) {
        return ReflectResource.getInstance(_mActivity).getString(strName);
    }

    public void showLoading() {
        if (_mActivity != null && !_mActivity.isFinishing()) {
            // The cast assumes the host activity is a UserActivity.
            UserActivity activity = (UserActivity) _mActivity;
            activity.showLoading();
        }
    }

    public void dismissLoading() {
        if (_mActivity != null && !_mActivity.isFinishing()) {
            UserActivity activity = (UserActivity) _mActivity;
            activity.dismissLoading();
        }
    }

    public void showLoading(String msg) {

    }

    public void showToast(String msg) {
        ToastUtil.showToast(_mActivity, msg);
    }

    public void finishActivity() {
        _mActivity.finish();
    }

    public void showToastFinishActivity(String msg) {
        ToastUtil.showToastAndFinish(_mActivity, msg);
    }

    public void setOnClickListener(String viewName, View.OnClickListener onClickListener) {
        View view = getViewByName(viewName);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // While a dialog is showing, the first back press only dismisses it and is consumed;
        // otherwise the inherited handling runs.
        if (_mActivity != null //
            && !_mActivity.isFinishing() //
            && _mActivity instanceof UserActivity) {
            UserActivity activity = (UserActivity) _mActivity;
            if (activity != null && activity.isShowingDialog()) {
                activity.dismissLoading();
                LogUtil.i("dismiss dialog");
                return true;
            }
        }
        return super.onBackPressedSupport();
    }

    protected XUser getUserInfo() {
        return UserManager.getInstance().getUser();
    }

    protected void saveUserInfo(XUser xUser) {
        UserManager.getInstance().saveUser(xUser);
    }

}
