/*
 * Drives the quick registration screen. When the view is built, it asks the server for a random
 * account and password and pre-fills both fields. After the user confirms or edits them and the
 * local rules pass, a single call registers and logs in. That call reports whether the password
 * differs from the generated one. On success it saves a screenshot of the screen to external
 * storage before finishing login.
 */
package com.branefen.sdk.user.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.callback.BaseTextWatcher;
import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.sdk.GameSDKListener;
import com.branefen.sdk.common.utils.CacheUtils;
import com.branefen.sdk.common.utils.PermissionUtil;
import com.branefen.sdk.common.utils.ToastUtil;
import com.branefen.sdk.common.utils.TrackEventUtil;
import com.branefen.sdk.common.utils.ViewUtil;
import com.branefen.sdk.common.views.CommonTitleBar;
import com.branefen.sdk.user.network.UserNetwork;

import java.io.File;

/**
 * 快速注册
 */
public class LoginByQuickRegister extends BaseLoginFragment {

    private CommonTitleBar titleBar;

    private EditText editAccount;
    private EditText editPwd;

    private Button btnEnter;
    private TextView tvAgreement;

    /**
     * The generated password from getRandAccount. It stays null if that request fails, and it is
     * compared with the submitted password to set the change flag.
     */
    private String randPassword;

    public static LoginByQuickRegister getInstance() {
        Bundle _bundle = new Bundle();
        LoginByQuickRegister f = new LoginByQuickRegister();
        f.setArguments(_bundle);
        return f;
    }

    @Override
    public String getLocalLayoutName() {
        return "x_fragment_quick_regist";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleBar = getViewByName("title_bar");
        titleBar.setTitle(getStringByName("xf_text_qucik_regist"));
        titleBar.setLeftOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                pop();
            }
        });

        editAccount = getViewByName("edit_account");
        // This watcher is attached before btnEnter is assigned, which is why inputWatcher checks
        // for null.
        editAccount.addTextChangedListener(inputWatcher);

        tvAgreement = getViewByName("tv_xf_agreement");
        editPwd = getViewByName("edit_pwd");
        editPwd.addTextChangedListener(inputWatcher);
        editAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//横屏时不使用全屏输入界面
        editPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        btnEnter = getViewByName("id_login_button");

        // Fetching the random account fills both fields, which fires inputWatcher and enables the
        // button.
        getRandAccount();

        btnEnter.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                register();
            }
        });

        tvAgreement.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                start(UserAgreementFragment.getInstance());
            }
        });

        ViewUtil.bindFocusVisible(editAccount, getViewByName("iv_delete_account"));
        ViewUtil.bindFocusVisible(editPwd, getViewByName("iv_delete_pass"));
        ImageView ivSee=  getViewByName("iv_eyes");
        ivSee.setSelected(true);
        ViewUtil.bindPasswordVisible(ivSee,editPwd);
    }

    /**
     * 校验输入信息
     */
    private BaseTextWatcher inputWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (btnEnter != null) {
                // Enabled only while both fields are non-empty.
                btnEnter.setEnabled(!TextUtils.isEmpty(editAccount.getText()) &&
                        !TextUtils.isEmpty(editPwd.getText()));
            }
        }
    };


    private void register() {
        String account = editAccount.getText().toString();
        String password = editPwd.getText().toString();

        // Rules are checked in order, and the first failure shows its toast. Exactly 11 digits is
        // refused, so "12345678901" fails while "123456789012" passes. An account under 6
        // characters fails, as in "abc12", and so does a password under 6.
        if (account.matches("[0-9]{11}")) {
            showToast(getStringByName("xf_phone_number"));
        } else if (account.length() < 6) {
            showToast(getStringByName("xf_account_rule"));
        } else if (password.length() < 6) {
            showToast(getStringByName("xf_password_rule"));
        } else {
            // Lowercased only after validation, so "Player01" is registered as "player01". The
            // password keeps its case.
            account = account.toLowerCase();
            TrackEventUtil.trackStartLoginEvent(5);
            quickRegisterAndLogin(account, password);
        }
    }

    /**
     * 获取快速注册随机账号
     */
    private void getRandAccount() {
        showLoading();
        UserNetwork.getInstance().getRandAccount(new GameSDKListener() {
            @Override
            public void onSuc(JSONObject succ, String message) {
                // Stores the generated password so quickRegisterAndLogin can later tell whether
                // the user changed it.
                String username = succ.getString("account");
                String password = succ.getString("password");
                editAccount.setText(username);
                editPwd.setText(password);
                randPassword = password;
                dismissLoading();
            }

            @Override
            public void onFail(String message, int code) {
                showToast(message);
                dismissLoading();
            }
        });
    }

    /**
     * 保存快速注册截图
     */
    private void saveQuickRegBitmap() {
        // Without storage permission it only shows a toast and nothing is written.
        if (PermissionUtil.isHaveStoragePermission(_mActivity)) {
            String sdkName = CacheUtils.getCacheString("SDK_NAME");
            // Without a cached SDK name there is no folder to write to, so it shows a toast and
            // returns.
            if (TextUtils.isEmpty(sdkName)) {
                showToast(getStringByName("xf_arg_ex"));
                return;
            }
            // The target is <external storage>/<SDK_NAME>/images/xf_img<current millis>.png, so
            // each save gets a new name.
            String appPath = new File(Environment.getExternalStorageDirectory(), sdkName).getAbsolutePath();
            File imageDir = new File(appPath, "images");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            String imagePath = imageDir.getAbsolutePath();
            String fileName = "xf_img" + System.currentTimeMillis();
            File file = new File(imagePath, fileName + ".png");
            // Captures the fragment's current view, which at this point still shows the account
            // and password fields.
            boolean result = ViewUtil.saveViewBitmap(getView(), file.getAbsolutePath());
            if (result && file.exists()) {
                //通知媒体库扫描新图片
                _mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                ToastUtil.showToast(_mActivity, getStringByName("xf_save_img_tip") + file.getAbsolutePath());
            } else {
                ToastUtil.showToast(_mActivity, getStringByName("xf_save_img_fail"));
            }
        } else {
            ToastUtil.showToast(_mActivity, getStringByName("xf_save_img_no_per"));
        }
    }

    /**
     * 快速注册
     *
     * @param account
     * @param password
     */
    private void quickRegisterAndLogin(String account, String password) {
        boolean isChange = false;

        // The flag is true only when a generated password exists and the submitted one differs. If
        // the random-account fetch failed, randPassword is null and the flag stays false.
        if (!TextUtils.isEmpty(randPassword) && !randPassword.equals(password)) {
            isChange = true;
        }
        showLoading();
        NetWorkManager.getInstance().setTag("quick_reg");
        UserNetwork.getInstance().quickRegisterAndLogin(account, password, isChange, new GameSDKListener() {
            @Override
            public void onSuc(JSONObject succ,String message) {
                dismissLoading();
                //保存注册截图
                saveQuickRegBitmap();
                doAfterLoginSuc(5,message);
            }

            @Override
            public void onFail(String message,int code) {
                showToast(message);
                TrackEventUtil.trackLoginFailResultEvent(5,message);
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
