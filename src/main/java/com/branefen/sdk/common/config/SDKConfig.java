/*
 * Reads game settings from the asset xf_game_config.properties on first use and caches them. It
 * also keeps the last login type in the private xf_sdk preferences. Both need NetWorkManager's
 * context to be set before the first call.
 */
package com.branefen.sdk.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.branefen.sdk.common.network.NetWorkManager;
import com.branefen.sdk.common.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 游戏配置 (assets/xf_game_config.properties) 和最后的登录方式
 */
public class SDKConfig {
    private static Properties gameConfig;

    public static String getGameConfig(String key) {
        // Loaded once: if reading fails, the empty Properties stays cached, so every later key
        // gives null without retrying.
        if (gameConfig == null) {
            gameConfig = new Properties();
            // Read through a UTF-8 reader so non-ASCII values survive; Properties.load on a bare
            // InputStream assumes ISO-8859-1.
            try (InputStream in = context().getAssets().open("xf_game_config.properties")) {
                gameConfig.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                LogUtil.i("game config: " + e);
            }
        }
        return gameConfig.getProperty(key);
    }

    /**
     * 0 账号登录或快速注册，1 其他方式，-1 没有登录过
     */
    public static int getLastLoginType() {
        return prefs().getInt("last_login_type", -1);
    }

    public static void setLastLoginType(int type) {
        prefs().edit().putInt("last_login_type", type).apply();
    }

    /**
     * SDK 的设置 (最后的登录方式、绑定手机提醒时间)
     */
    public static SharedPreferences prefs() {
        return context().getSharedPreferences("xf_sdk", Context.MODE_PRIVATE);
    }

    private static Context context() {
        return NetWorkManager.getInstance().getContext();
    }
}
