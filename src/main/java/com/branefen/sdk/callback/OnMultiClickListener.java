/*
 * Drops any click that comes less than one second after the last accepted click, and passes the
 * rest to onMultiClick.
 */
package com.branefen.sdk.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * 一秒内的第二次点击不处理
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus one second lets the first click through even when elapsedRealtime reads 0,
     * because 0 - (-1000) = 1000.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
