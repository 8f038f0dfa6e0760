package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.tencent.connect.auth.QQToken;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry class (the SDK is not served here; sign-in is not rebuilt).
 * Login and shares leave as Intents to the QQ app, started for a result; what the QQ app returns
 * comes back through {@link #onActivityResultData}: the extra "response" (JSON) on success,
 * "error_code" / "error_msg" / "error_detail" on failure, RESULT_CANCELED for a cancel.
 * Local files of a share are handed over as FileProvider URIs when an authority is given.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";
    public static final int REQUEST_LOGIN = 5101;
    public static final int REQUEST_SHARE_TO_QQ = 5102;
    public static final int REQUEST_SHARE_TO_QZONE = 5103;

    private final String appId;
    private final String fileProviderAuthority;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId, String fileProviderAuthority) {
        this.appId = appId;
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, null);
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId, fileProviderAuthority);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return send(activity, request(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope), REQUEST_LOGIN, listener);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = request(ACTION_SHARE_TO_QQ).putExtras(params);
        String image = params.getString("imageLocalUrl");
        grantFiles(activity, intent, image == null ? Collections.emptyList() : Collections.singletonList(image));
        send(activity, intent, REQUEST_SHARE_TO_QQ, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = request(ACTION_SHARE_TO_QZONE).putExtras(params);
        List<String> images = params.getStringArrayList("imageUrl");
        grantFiles(activity, intent, images == null ? Collections.emptyList() : images);
        send(activity, intent, REQUEST_SHARE_TO_QZONE, listener);
    }

    /** Turns the QQ app's reply to one of this SDK's requests into the listener's answer. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode < REQUEST_LOGIN || requestCode > REQUEST_SHARE_TO_QZONE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(-1, "no reply from QQ", null));
        } else if (data.getIntExtra(EXTRA_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            String response = data.getStringExtra(EXTRA_RESPONSE);
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "unreadable reply from QQ", response));
            }
        }
        return true;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }

    private Intent request(String action) {
        return new Intent(action).setPackage(QQ_PACKAGE).putExtra(EXTRA_APP_ID, appId);
    }

    private void grantFiles(Context context, Intent intent, List<String> paths) {
        if (fileProviderAuthority == null) {
            return;
        }
        ClipData clip = null;
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            Uri uri = FileProvider.getUriForFile(context, fileProviderAuthority, file);
            if (clip == null) {
                clip = ClipData.newRawUri("images", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        if (clip != null) {
            intent.setClipData(clip);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private static int send(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            return -1;
        }
    }
}
