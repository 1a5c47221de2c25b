/*
 * Events from AccoutInputLayout's history drop-down: set-up, opening, a row picked, a row deleted.
 */
package com.branefen.sdk.common.callback;

import com.branefen.sdk.common.bean.XUser;

public interface OnAccountSelectListener {
    void OnAccountSelect(XUser user);

    void OnAccountDelete(XUser user, boolean isDelete);

    void onAccountListShow();

    void onAccountListInit();
}
