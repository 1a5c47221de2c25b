/*
 * A LinearLayout that adds a ▼ toggle after its inflated children. Tapping the toggle opens a
 * popup as wide as the layout, listing saved history newest first. The view's resource entry name
 * picks the list: ly_phone reads phone numbers, and any other id reads accounts. Picking a row, or
 * its ×, closes the popup and reports to the listener, and × also removes that name from storage.
 * setOnAccountSelectListener must be called before the toggle is tapped.
 */
package com.branefen.sdk.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branefen.sdk.common.bean.XUser;
import com.branefen.sdk.common.callback.OnAccountSelectListener;
import com.branefen.sdk.common.manager.UserManager;

import java.util.List;

/**
 * 包含 edt_account 的输入框，带历史下拉：ly_phone 为手机号历史，其他为账号历史
 */
public class AccoutInputLayout extends LinearLayout {
    private OnAccountSelectListener listener;
    private PopupWindow popupWindow;

    public AccoutInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added in onFinishInflate, so the arrow comes after the XML children, at the end of the
        // row.
        addView(newText("▼"));
        getChildAt(getChildCount() - 1).setOnClickListener(v -> showAccountList());
    }

    private TextView newText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setPadding(30, 20, 30, 20);
        return textView;
    }

    private boolean isPhone() {
        // Needs an id defined in resources; getResourceEntryName throws for a generated or missing
        // id.
        return "ly_phone".equals(getResources().getResourceEntryName(getId()));
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
        listener.onAccountListInit();
    }

    public XUser getNewXuser() {
        List<XUser> users = UserManager.getInstance().getHistory(isPhone());
        return users.isEmpty() ? null : users.get(0);
    }

    private void showAccountList() {
        listener.onAccountListShow();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // A new popup and new rows are built from storage on every tap, so earlier deletions show
        // on the next open.
        popupWindow = new PopupWindow(list, getWidth(), LayoutParams.WRAP_CONTENT, true);
        for (final XUser user : UserManager.getInstance().getHistory(isPhone())) {
            LinearLayout row = new LinearLayout(getContext());
            TextView name = newText(user.getUserName());
            name.setOnClickListener(v -> {
                popupWindow.dismiss();
                listener.OnAccountSelect(user);
            });
            TextView delete = newText("×");
            delete.setOnClickListener(v -> {
                popupWindow.dismiss();
                UserManager.getInstance().removeHistory(isPhone(), user.getUserName());
                listener.OnAccountDelete(user, true);
            });
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(delete);
            list.addView(row);
        }
        popupWindow.showAsDropDown(this);
    }
}
