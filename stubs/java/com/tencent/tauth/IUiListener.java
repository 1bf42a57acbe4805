// Stand-in for the Tencent Open SDK's IUiListener: the outcome of a QQ / Qzone share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
