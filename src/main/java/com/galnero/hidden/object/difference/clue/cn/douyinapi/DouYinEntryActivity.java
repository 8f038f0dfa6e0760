/*
 * Receives callbacks from the Douyin open SDK and exchanges a successful authorization code for
 * tokens over HTTP. Depending on the state echoed back, it either sends the token data to Unity or
 * also fetches the user profile and sends a login payload, all addressed to the Unity object
 * "ScenePath". onCreate hands the launching intent to the SDK, which calls back onResp or
 * onErrorIntent. onResp finishes the activity right after starting the exchange, so the network
 * work continues on a single-thread executor. getAccessToken calls getUserInfo on that same worker
 * thread, and failures surface as LoginFailed messages.
 */
package com.galnero.hidden.object.difference.clue.cn.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    DouYinOpenApi douYinOpenApi;
    /**
     * Bound to the looper of the thread that creates the activity, so runnables posted from the
     * worker thread run there.
     */
    private Handler handler = new Handler();

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        douYinOpenApi = DouYinOpenApiFactory.create(this);

        // The SDK parses the intent and calls onReq, onResp or onErrorIntent on this object, which
        // is why douYinOpenApi must be created first.
        douYinOpenApi.handleIntent(this.getIntent(), this);

    }


    @Override

    public void onReq(BaseReq baseReq) {


    }


    @Override

    public void onResp(BaseResp baseResp) {

        Log.e("LY===", "respType=" + baseResp.getType());

        // Only authorization and share responses are handled; other types go straight to finish().
        if (baseResp.getType() == 2) {
            Authorization.Response response = (Authorization.Response) baseResp;
            //鉴权结果type == TYPE_AUTHORIZATION

            if (baseResp.isSuccess()) {
                Log.e("LY===", "授权成功");
                // state is the value echoed back from the authorization request. getAccessToken
                // uses it to choose between a profile fetch ("user_info") and returning the tokens
                // only ("auth_code").
                getAccessToken(response.authCode, response.state);
            } else {
                UnityPlayer.UnitySendMessage("ScenePath", "LoginFailed", "授权失败");
            }
        } else if (baseResp.getType() == 4) {
            // The share result is cast but not acted on here.
            Share.Response response = (Share.Response) baseResp;
            //分享结果type == TYPE_SHARE
        }
        // Runs for every response type, including right after a successful authorization, because
        // the token exchange does not depend on the activity staying open.
        finish();

    }


    @Override

    public void onErrorIntent(Intent intent) {
        // Shown when the SDK cannot handle the launching intent; the activity then closes.
        Toast.makeText(this, "登录出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    private void getAccessToken(String authCode, String state) {
        // A new executor is created per call. shutdown() right after execute lets the queued task
        // run to completion and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String targetUrl = "https://open.douyin.com/oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code="
                    + authCode + "&grant_type=authorization_code";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(targetUrl);
                conn = (HttpURLConnection) url.openConnection();
                //设置超时时间为15秒
                conn.setConnectTimeout(15 * 1000);
                //设置请求类型
                conn.setRequestMethod("GET");

                //获取返回码
                int responseCode = conn.getResponseCode();
                // A non-200 code reports LoginFailed without reading the body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //得到输入流
                    InputStream inputStream = conn.getInputStream();

                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // readLine drops line breaks, which the JSON parse below does not need.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    String result = sb.toString();
                    JSONObject resultObj = new JSONObject(result);
                    // getJSONObject and getString throw if "data" or any of the five fields is
                    // missing, and the catch below turns that into LoginFailed.
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    String accessToken = dataObj.getString("access_token");
                    String openId = dataObj.getString("open_id");
                    String expiresIn = dataObj.getString("expires_in");
                    String refreshExpiresIn = dataObj.getString("refresh_expires_in");
                    String refreshToken = dataObj.getString("refresh_token");

                    // A state matching neither value sends nothing to Unity. A null state throws
                    // here and is reported through the catch.
                    if (state.equalsIgnoreCase("user_info")) {
                        getUserInfo(accessToken, openId, expiresIn, refreshExpiresIn, refreshToken);
                    } else if (state.equalsIgnoreCase("auth_code")) {
                        // Resulting message: {"state":1,"msg":"","douyinAuthData":{accessToken,
                        // openId, expiresIn, refreshExpiresIn, refreshToken}}, sent to
                        // ScenePath.douYinAuthData.
                        JSONObject json = new JSONObject();
                        json.put("state", 1);
                        json.put("msg", "");
                        JSONObject data = new JSONObject();
                        data.put("accessToken", accessToken);
                        data.put("openId", openId);
                        data.put("expiresIn", expiresIn);
                        data.put("refreshExpiresIn", refreshExpiresIn);
                        data.put("refreshToken", refreshToken);
                        json.put("douyinAuthData", data);
                        UnityPlayer.UnitySendMessage("ScenePath", "douYinAuthData", json.toString());
                    }

                } else {
                    UnityPlayer.UnitySendMessage("ScenePath", "LoginFailed", "网络异常");
                }
            } catch (Exception e) {
                UnityPlayer.UnitySendMessage("ScenePath", "LoginFailed", "网络异常");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on getAccessToken's worker thread and blocks it for the profile request. It merges the
     * profile with the token values from the previous step into one login payload.
     */
    private void getUserInfo(String accessToken, String openId, String expiresIn, String refreshExpiresIn, String refreshToken) {

        String targetUrl = "https://open.douyin.com//oauth/userinfo?access_token=" + accessToken + "&open_id=" + openId;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(targetUrl);
            conn = (HttpURLConnection) url.openConnection();
            //设置超时时间为15秒
            conn.setConnectTimeout(15 * 1000);
            //设置请求类型
            conn.setRequestMethod("GET");

            //获取返回码
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //得到输入流
                InputStream inputStream = conn.getInputStream();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String result = sb.toString();
                JSONObject resultObj = new JSONObject(result);
                JSONObject dataObj = resultObj.getJSONObject("data");
                String headImgUrl = dataObj.getString("avatar");
                String city = dataObj.getString("city");
                String nickname = dataObj.getString("nickname");
                String unionId = dataObj.getString("union_id");
                // gender is read as an int; a non-numeric value throws and becomes LoginFailed.
                int gender = dataObj.getInt("gender");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pt", "douyin");
                jsonObject.put("openid", openId);
                jsonObject.put("Nickname", nickname);
                jsonObject.put("AvatarURL", headImgUrl);
                // The profile's city is sent under the "Province" key.
                jsonObject.put("Province", city);
                jsonObject.put("Gender", gender);
                jsonObject.put("unionid", unionId);

                JSONObject douyinAuthData = new JSONObject();
                douyinAuthData.put("accessToken", accessToken);
                // This payload uses the key "openid", while the auth_code payload uses "openId".
                douyinAuthData.put("openid", openId);
                douyinAuthData.put("expiresIn", expiresIn);
                douyinAuthData.put("refreshExpiresIn", refreshExpiresIn);
                douyinAuthData.put("refreshToken", refreshToken);

                jsonObject.put("douyinAuthData", douyinAuthData);

                // Success is posted through handler to the activity's creating thread, while the
                // failure branches below call UnitySendMessage directly from the worker thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("ScenePath", "LoginSucceeded", jsonObject.toString());
                        }
                    });
                }
            } else {
                UnityPlayer.UnitySendMessage("ScenePath", "LoginFailed", "网络异常");
            }
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("ScenePath", "LoginFailed", "网络异常");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
