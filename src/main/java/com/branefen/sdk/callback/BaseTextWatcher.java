/*
 * Gives TextWatcher empty before-change and on-change callbacks, so a subclass writes only
 * afterTextChanged.
 */
package com.branefen.sdk.callback;

import android.text.TextWatcher;

public abstract class BaseTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
