package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/** Stand-in for the QQ open SDK's profile request (the SDK is not served here): a GET through GraphApi. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        GraphApi.get("/user/get_user_info" + GraphApi.query("access_token", token.getAccessToken(),
                "oauth_consumer_key", token.getAppId(), "openid", token.getOpenId()), listener);
    }
}
