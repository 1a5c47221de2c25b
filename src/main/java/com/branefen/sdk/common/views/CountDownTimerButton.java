/*
 * Turns a button into a 60-second countdown after a code is sent. startTimer saves the current
 * label, disables the button, and shows whole seconds left. stopTimer cancels the timer and
 * restores the label and enabled state. The owner should call stopTimer when the screen is
 * destroyed.
 */
package com.branefen.sdk.common.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 发送验证码后 60 秒倒计时，期间不可点击
 */
public class CountDownTimerButton extends Button {
    private CountDownTimer timer;
    private CharSequence text;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Stopping first restores the original label before it is saved again, so a restart never
        // saves a countdown label.
        stopTimer();
        text = getText();
        setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 58,990 ms left gives (58990 + 999) / 1000 = 59,
                // shown as "59s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                stopTimer();
            }
        }.start();
    }

    public void stopTimer() {
        // The null check makes repeated calls harmless, and the label is restored only while a
        // countdown was running.
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(text);
            setEnabled(true);
        }
    }
}
