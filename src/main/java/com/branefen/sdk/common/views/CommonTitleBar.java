/*
 * Builds a title bar in code as three TextViews in a row: a back mark, a title that takes the
 * remaining width, and a close mark. Each side button stays hidden until a listener is set on it.
 * Once shown, a button stays visible until one of the setters hides it again.
 */
package com.branefen.sdk.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 左边返回，中间标题，右边关闭；按钮设置了监听才显示
 */
public class CommonTitleBar extends LinearLayout {
    private final TextView tvLeft;
    private final TextView tvTitle;
    private final TextView tvRight;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Weight 0 keeps the side buttons at their content width. Weight 1 lets the title take the
        // rest.
        tvLeft = addText("<", 0);
        tvTitle = addText("", 1);
        tvRight = addText("×", 0);
        // INVISIBLE rather than GONE keeps the buttons' space, so the title stays centered when a
        // side is hidden.
        tvLeft.setVisibility(INVISIBLE);
        tvRight.setVisibility(INVISIBLE);
    }

    private TextView addText(String text, float weight) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        // Padding values are raw pixels and do not scale with screen density.
        textView.setPadding(30, 20, 30, 20);
        // A weighted view gets width 0 so that LinearLayout shares the leftover space by weight.
        addView(textView, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return textView;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
        tvLeft.setVisibility(VISIBLE);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
        tvRight.setVisibility(VISIBLE);
    }

    public void setOnlyRightOnClickListener(OnClickListener listener) {
        setRightOnClickListener(listener);
        // Hides the left button but keeps any listener already set on it.
        setLeftButtonInVisible();
    }

    public void setLeftButtonInVisible() {
        tvLeft.setVisibility(INVISIBLE);
    }

    public void setRightButtonInvisible() {
        tvRight.setVisibility(INVISIBLE);
    }
}
