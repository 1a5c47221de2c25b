/*
 * The user agreement page: it inflates x_fragment_agreement and sets a back title bar titled by
 * the xf_user_agreement string.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.view.View;

import com.branefen.sdk.common.base.BaseSupportFragment;

/**
 * 用户协议，文字在 strings 的 xf_agreement_content
 */
public class UserAgreementFragment extends BaseSupportFragment {

    public static UserAgreementFragment getInstance() {
        return new UserAgreementFragment();
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_agreement";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initBackTitleBar("xf_user_agreement");
    }
}
