/*
 * Runs a QQ or Qzone share built from the JSON in the "shareInfo" extra and relays the SDK's
 * completion, error or cancel to ShareUtil.disposeShareResult before finishing. Two flags track
 * the round trip. isStartShare is set once a share call is made and cleared by any result. onPause
 * copies it into isBackFromQQ so that onResume can close the activity shortly after returning if
 * no result arrived.
 */
package com.galnero.hidden.object.difference.clue.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareActivity extends Activity implements IUiListener {

    private boolean isStartShare;
    private boolean isBackFromQQ;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String shareInfo = getIntent().getStringExtra("shareInfo");
            // Without share data there is nothing to do, so the activity closes at once.
            if (TextUtils.isEmpty(shareInfo)) {
                finish();
                return;
            }
            // All six keys must be present. getString throws on a missing key, and the catch only
            // logs, so no share starts.
            JSONObject json = new JSONObject(shareInfo);
            String app = json.getString("app");
            String type = json.getString("type");
            String path = json.getString("path").replace("file://", "");
            Log.e("CJY==imgPath", path);
            String title = json.getString("title");
            String desc = json.getString("desc");
            String content = json.getString("content");

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.galnero.hidden.object.difference.clue.cn.fileprovider");
            Bundle params = new Bundle();
            params.putString("title", title);
            if ("qq".equalsIgnoreCase(app)) {

                params.putString("summary", desc);
                // Local-image share to a QQ chat, using the stripped path.
                params.putInt("req_type", 5);
                params.putString("appName", "我眼神儿贼好YOUR_QQ_APP_ID");
                params.putString("imageLocalUrl", path);
                tencent.shareToQQ(this, params, this);
            } else if ("qq_zone".equalsIgnoreCase(app)) {

                // Qzone takes a list of image paths; a single path is passed.
                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(path);
                params.putInt("req_type", 3);
                params.putStringArrayList("imageUrl", pathList);
                tencent.publishToQzone(this, params, this);
            }
            // Set even when app matches neither value, in which case no share was started.
            isStartShare = true;
        } catch (Exception e) {
            Log.e("CJY==share", e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isStartShare = false;
        // Hands the result to the SDK, which calls onComplete, onError or onCancel on this
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    public void onComplete(Object response) {
        isStartShare = false;
        ShareUtil.disposeShareResult(0, "onComplete");
        finish();
    }

    public void onError(UiError uiError) {
        isStartShare = false;
        ShareUtil.disposeShareResult(1, uiError.errorMessage);
        finish();
    }

    public void onCancel() {
        isStartShare = false;
        ShareUtil.disposeShareResult(2, "onCancel");
        finish();
    }

    public void onWarning(int code) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether the activity left the foreground while a share was in flight.
        isBackFromQQ = isStartShare;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isBackFromQQ) {
            return;
        }
        // The 300 ms delay gives a result arriving through onActivityResult a chance to clear
        // isStartShare first. If it is still set, the activity closes without reporting any
        // result.
        handler.postDelayed(()->{
            if (isStartShare){
                finish();
            }
        },300);
    }
}
