package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/** Stand-in for the QQ open SDK's union id request (the SDK is not served here): a GET through GraphApi. */
public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        GraphApi.get("/oauth2.0/me" + GraphApi.query("access_token", token.getAccessToken(), "unionid", "1", "fmt", "json"), listener);
    }
}
