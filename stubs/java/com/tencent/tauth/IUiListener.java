// Stand-in for QQ's sign-in SDK (not served): the listener of an authorisation.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
