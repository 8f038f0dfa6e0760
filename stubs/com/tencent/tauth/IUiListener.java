package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (the SDK is not served here): how a login, share or
 * graph request answers its caller.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
