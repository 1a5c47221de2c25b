/*
 * Shared post-login step for login fragments, run after the login has stored the user. It sets the
 * tracking uid and reports the login type. It then routes to phone binding, or else to real-name
 * checking, or else reports success to the SDK caller and closes the activity.
 */
package com.branefen.sdk.user.fragment;

import com.branefen.sdk.common.base.BaseSupportFragment;
import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.callback.SDKCallBackUtil;
import com.branefen.sdk.common.manager.UserManager;
import com.branefen.sdk.common.utils.CheckUtil;
import com.branefen.sdk.common.utils.JsonUtil;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.star.libtrack.core.TrackCore;

import org.json.JSONObject;

public abstract class BaseLoginFragment extends BaseSupportFragment {
    protected void doAfterLoginSuc(int type, String msg) {

        // Reads the user that the login already saved; a null user would fail on the next line.
        XUser xUser = UserManager.getInstance().getUser();

        //sdk 内部统计，登录成功后保存的数据
        if (xUser.getUid() > 0) {
            TrackCore.getInstance().setUid(xUser.getUid() + "");
        }

        //数据上报
        checkLoginType(type);

        int phoneFlag = xUser.getPhoneFlag();

        // Binding is checked before identity, so a user who needs both sees the bind screen first;
        // startWithPop replaces this fragment.
        if (CheckUtil.isNeedShowBindPhone(phoneFlag)) {
            startWithPop(BindPhoneTipFragment.getLoginInstance(phoneFlag));
            showToast(msg);
        } else {
            int idCardFlag = xUser.getIdCardFlag();
            if (CheckUtil.isNeedShowIdentify(idCardFlag)) {
                startWithPop(RealNameFragment.getInstance(idCardFlag));
                showToast(msg);
            } else {
                SDKCallBackUtil.onLoginSuccess(JsonUtil.newJsonObject(xUser, new JSONObject()));
                showToastFinishActivity(msg);
            }
        }
    }

    private void checkLoginType(int type) {
        // Only types 4 through 12 are reported; any other value, e.g. 3, is skipped silently.
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                TrackEventUtil.trackLoginSuccessResultEvent(type);
                break;
            default:
                break;

        }
    }
}
