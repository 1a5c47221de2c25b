/*
 * Shows a message and a single button that leaves the screen. getInstance packs the message, the
 * button label and a tag into the arguments bundle. initView sets both texts and makes the button
 * pop this fragment.
 */
package com.branefen.sdk.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branefen.sdk.callback.OnMultiClickListener;
import com.branefen.sdk.common.base.BaseSupportFragment;

/**
 * 提示信息和一个返回按钮
 */
public class DialogTipFragment extends BaseSupportFragment {

    /**
     * Any of the three strings may be null, since Bundle stores nulls as they are.
     */
    public static DialogTipFragment getInstance(String message, String buttonText, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("button", buttonText);
        bundle.putString("track_source", tag);
        DialogTipFragment fragment = new DialogTipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLocalLayoutName() {
        // The layout is looked up by resource name, not by a generated id.
        return "x_fragment_dialog_tip";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        TextView tvMessage = getViewByName("tv_message");
        tvMessage.setText(savedInstanceState.getString("message"));
        Button btnConfirm = getViewByName("text_confirm");
        btnConfirm.setText(savedInstanceState.getString("button"));
        // Drops taps within a second of the last one, so a fast double tap pops at most once.
        btnConfirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                pop();
            }
        });
    }
}
