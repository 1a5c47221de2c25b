/*
 * Base for SDK screen tests. Each test starts an account server on port 18080, resets the SDK
 * network layer, and records every game callback as a string in results. A helper opens
 * UserActivity the way a game would and drives it by view name. Each click or back press waits
 * until the loading dialog closes or the activity finishes, so assertions see the server's answer.
 */
package com.branefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branefen.sdk.common.base.BaseSupportFragment;
import com.branefen.sdk.common.callback.SDKCallBackUtil;
import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.utils.RSAUtil;
import com.branefen.sdk.user.UserActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Opens UserActivity as a game does, against the account-server stand-in, and records the game's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AccountServer server;
    protected ActivityController<UserActivity> controller;
    protected UserActivity activity;
    protected final List<String> results = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        server = AccountServer.start(18080);
        // Clears flags another test may have set, so each test starts from the same state.
        System.clearProperty("xf.phoneFlag");
        System.clearProperty("xf.idCardFlag");
        NetWorkManager.getInstance().init(RuntimeEnvironment.getApplication());
        SDKCallBackUtil.setCallBack(new SDKCallBackUtil.UserCallBack() {
            // Each callback adds one line: its kind, a space, then the user object or message.
            public void onLoginSuccess(org.json.JSONObject user) { results.add("loginSuccess " + user); }

            public void onLoginFail(String msg) { results.add("loginFail " + msg); }

            public void onPromotionSuccess(org.json.JSONObject data) { results.add("promotionSuccess " + data); }

            public void onPromotionFail(String msg) { results.add("promotionFail " + msg); }
        });
    }

    protected UserActivity open(String type, boolean switchAccount) {
        // A plain activity stands in for the game, and UserActivity is built from the intent it
        // was asked to start. This way the screen gets the same extras a game launch would pass.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UserActivity.actionActivity(game, type, switchAccount);
        controller = Robolectric.buildActivity(UserActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        activity = controller.get();
        // Startup may send requests, so the test waits before looking at the screen.
        waitNetwork();
        return activity;
    }

    protected Object top() {
        return activity.getTopFragment();
    }

    protected <T extends View> T view(String name) {
        // Views are looked up by resource name in whichever fragment is on top right now.
        return ((BaseSupportFragment) activity.getTopFragment()).getViewByName(name);
    }

    protected String text(String name) {
        return ((android.widget.TextView) view(name)).getText().toString();
    }

    protected void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    /** A click a second after the last one, then the network's answer. */
    protected void click(View view) {
        // Moving the clock forward one second lets OnMultiClickListener accept every click, even
        // back-to-back ones.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        waitNetwork();
    }

    protected void click(String name) {
        click(view(name));
    }

    protected void back() {
        activity.onBackPressed();
        waitNetwork();
    }

    protected void waitFor(BooleanSupplier done) {
        // Waits at most 300 passes of 10 ms, about three seconds. It returns quietly on timeout,
        // so the next assertion reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Network callbacks are posted to the main looper, and they run only when the looper
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void waitNetwork() {
        // Runs queued main-thread work first, so a dialog opened by the last action is already
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        // Done once no loading dialog shows, or once the activity is closing and may never hide
        // it.
        waitFor(() -> !activity.isShowingDialog() || activity.isFinishing());
    }

    /** Makes an account on the server, its phone bound when given; returns its uid. */
    protected long serverAccount(String account, String password, String phone) {
        // The password is RSA-encrypted, the same as the SDK sends it.
        JSONObject user = call("quick_register", "account", account, "password", RSAUtil.publicEncrypt(password)).getJSONObject("data");
        if (phone != null) {
            call("send_code", "phone", phone);
            // The verification code is read from the server's own record for that phone instead of
            // a message.
            call("bind_phone", "phone", phone, "code", server.codeOf(phone), "token", user.getString("token"));
        }
        return user.getLongValue("uid");
    }

    protected JSONObject call(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments pair up as key then value. An odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return server.call(path, params);
    }

    protected String lastResult() {
        // Returns null when there are no callbacks yet, rather than throwing.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
