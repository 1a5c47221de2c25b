/*
 * Stacks a larger title over a one-line tip, both centered horizontally. The tip starts hidden,
 * and setting its text does not show it. Callers must also pass View.VISIBLE to
 * setTitleTipVisibility.
 */
package com.branefen.sdk.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题和一行提示
 */
public class LogoTitleBar extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvTitleTip;

    public LogoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(20);
        tvTitleTip = new TextView(context);
        tvTitleTip.setVisibility(GONE);
        addView(tvTitle);
        addView(tvTitleTip);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleTip(String tip) {
        tvTitleTip.setText(tip);
    }

    public void setTitleTipVisibility(int visibility) {
        tvTitleTip.setVisibility(visibility);
    }
}
