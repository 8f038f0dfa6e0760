package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Stand-in for the Douyin open SDK's api (the SDK is not served here; sign-in is not rebuilt).
 * A share leaves as an Intent to the Douyin app with the video paths, the state and the caller's
 * entry activity (<package>.douyinapi.DouYinEntryActivity), where Douyin answers. handleIntent reads
 * that answer: "type" (2 authorization, 4 share), "error_code", "error_msg", "auth_code", "state".
 */
public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    public static final String EXTRA_VIDEO_PATHS = "video_paths";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_CALLER_ENTRY = "caller_entry";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_AUTH_CODE = "auth_code";
    public static final String EXTRA_STATE = "state";

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean share(Share.Request request) {
        String caller = activity.getPackageName();
        Intent intent = new Intent(ACTION_SHARE).setPackage(DOUYIN_PACKAGE)
                .putStringArrayListExtra(EXTRA_VIDEO_PATHS, request.mMediaContent.mMediaObject.mVideoPaths)
                .putExtra(EXTRA_STATE, request.mState)
                .putExtra(EXTRA_CALLER_PACKAGE, caller)
                .putExtra(EXTRA_CALLER_ENTRY, caller + ".douyinapi.DouYinEntryActivity");
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp response;
        if (type == 2) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            response = auth;
        } else if (type == 4) {
            response = new Share.Response();
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(response);
        return true;
    }
}
