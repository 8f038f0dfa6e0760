/*
 * Splash screen that decides at launch whether to show a permission-access popup before handing
 * off to UnityPlayerActivity. On Android M and later, onCreate skips the popup if a "shown" flag
 * is stored in the "permission_access" preferences, the ad channel name is empty, an older
 * install's attribution file exists, or SPFUtils already records permission as shown. Otherwise it
 * fetches a JSON popup config on a background thread, and the popup is then shown on the UI
 * thread. Allowing or receiving a permission result initialises delayed SDKs, reports an analytics
 * event and enters the game; rejecting only stores today's date and closes the activity.
 */
package com.galnero.hidden.object.difference.clue.cn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galnero.hidden.object.difference.clue.cn.thirdparty.PermissionConfig;
import com.galnero.hidden.object.difference.clue.cn.thirdparty.SPFUtils;
import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;
import com.galnero.hidden.object.difference.clue.cn.utility.PermissionUtil;
import com.galnero.hidden.object.difference.clue.cn.view.PermissionAccessPop;
import com.galnero.hidden.object.difference.clue.cn.view.PopPermissionDes;
import com.google.gson.Gson;
import com.qq.control.QQSDKAnalytics;
import com.priletec.ads.KKApplication;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Boolean key in the "permission_access" preferences; once true, later launches go straight to
     * the main screen.
     */
    private final static String KEY_FOR_POP_PERMISSION_SHOWED = "pop_permission_showed";

    private PermissionAccessPop mPermissionAccessPop;
    private PopPermissionDes mPopPermissionDes;
    private boolean mIsHaveShouldShowRequestPermissionRationale = true;
    /**
     * Used only as a handler target to post the popup onto the UI thread.
     */
    View root;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        root = findViewById(R.id.unity_root);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            /**
             * 渠道名为空时不显示权限弹窗，直接进入主界面。
             */
            boolean isNotShowPopIndependentOfTheCondition = checkNotShowPermissionPop();
            // Because startMain always sets the shown flag, any launch that reaches the main
            // screen makes this branch taken on every later launch.
            if(checkPopShow() || isNotShowPopIndependentOfTheCondition){
                startMain();
            }else {
                /**
                 * 先检测是否是老用户，如果是就重置为不展示弹窗，否则就用之前的判断弹窗逻辑
                 */
                if (checkIsOldVersion()){
                    recordPopShowState();
                    startMain();
                }else if(!SPFUtils.getShowPermission(SplashActivity.this)){
                    getPermissionConfig();
                }else {
                    startMain();
                }
            }
        }else {
            startMain();
        }
    }

    private boolean checkPopShow() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("permission_access",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_FOR_POP_PERMISSION_SHOWED,false);
    }

    private void recordPopShowState() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("permission_access",Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_FOR_POP_PERMISSION_SHOWED,true).apply();
    }

    private boolean checkNotShowPermissionPop(){
        String channel = AdChannelUtil.getAppChannelNAME(this);
        if(channel.equals("")){
            return true;
        }

        return false;
    }

    //延迟执行的SDK统一在这里初始化
    private void initDelaySdk(){
        KKApplication.initSdk();
    }

    /**
     * 从服务器获取权限弹窗配置，失败时使用默认配置显示弹窗
     */
    private void getPermissionConfig()
    {
        // Network I/O runs off the main thread; the popup construction that follows also happens
        // on this thread, and only the show call is posted back.
        new Thread(() -> {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://config.example/colorpaint/res3/zh_android/promission_config.json");
                connection = (HttpURLConnection) url.openConnection();
                // With 3000 ms for connecting and 3000 ms per read, a slow server falls back to
                // the default popup after a few seconds rather than blocking the splash.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = connection.getInputStream();
                    // Gson maps the response body straight onto PermissionConfig; fields missing
                    // from the JSON stay at their Java defaults.
                    PermissionConfig config = new Gson().fromJson(new InputStreamReader(inputStream),PermissionConfig.class);
                    showPermissionPop(config);
                }
                else
                    {
                    showPermissionPop(null);
                }
            }
            catch (Exception e)
            {
                showPermissionPop(null);
                e.printStackTrace();
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private void showPermissionPop(PermissionConfig config)
    {
        mPermissionAccessPop = new PermissionAccessPop(this, config);
        mPermissionAccessPop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
            @Override
            public void onClickAllow() {
                SPFUtils.setShowPermission(SplashActivity.this, true);
                initDelaySdk();
                reportEvent(1);
                startMain();
            }

            // Rejecting does not call startMain, so the shown flag stays false and the popup
            // appears again on the next launch.
            @Override
            public void onClickReject() {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String date = format.format(System.currentTimeMillis());
                SPFUtils.setShowPermissionPopDate(SplashActivity.this, date);
                if(mPermissionAccessPop != null){
                    mPermissionAccessPop.dismiss();
                } finish();
            }
        });
        // showAtLocation must run on the UI thread and needs an attached window, so it is queued
        // through the root view instead of being called from the network thread.
        root.post(()->{
            mPermissionAccessPop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        });
    }

    /**
     * Returns true at most once per calendar day: the first call on a new day stores that day's
     * date and returns true, and a second call the same day finds the stored date equal and
     * returns false.
     */
    private boolean conditionForPermissionRequest(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = format.format(System.currentTimeMillis());
        String lastDate = SPFUtils.getShowPermissionPopDate(this);
        if  (!date.equalsIgnoreCase(lastDate)){
            SPFUtils.setShowPermissionPopDate(this,date);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is ignored; for this one the event reports 1 whatever
        // grantResults holds.
        if (requestCode == PermissionUtil.PERMISSIONS_REQUEST_CODE)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String date = format.format(System.currentTimeMillis());
            SPFUtils.setShowPermissionPopDate(this,date);
            if (mPermissionAccessPop != null)
            {
                mPermissionAccessPop.dismiss();
            }
            initDelaySdk();
            reportEvent(1);
            startMain();
        }
    }

    /**
     * Wraps the result in a one-element array, so res 1 is sent as [{"result":1}] under the
     * "SysAuthorize" event; JSON or SDK failures are only logged.
     */
    private void reportEvent(int res){
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            object.put("result",res);
            array.put(object);
            QQSDKAnalytics.instance().logTaskEvent("SysAuthorize",array.toString());
        } catch (Exception e){
            Log.e("permission error",e.getMessage());
        }
    }


    private void startMain() {
        // Recording here makes every path into the main screen mark the popup as handled.
        recordPopShowState();
        Intent intent = new Intent(this,UnityPlayerActivity.class);
        startActivity(intent);
        finish();
        // Called right after finish so the new activity fades in with no exit animation for the
        // splash.
        overridePendingTransition(R.anim.alpha_in,0);
    }

    private void startSettingPage(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the app-details settings screen at this package; the activity finishes once the
        // screen is launched.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }



    private boolean checkIsOldVersion() {
        // The presence of an "AdjustAttribution" file in internal storage is taken as a sign of an
        // earlier install.
        String pathName = getFilesDir().getAbsolutePath() + File.separator + "AdjustAttribution";
        File file = new File(pathName);
        return file.exists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup window from staying attached after the activity is
        // destroyed, for example after onClickReject calls finish.
        if(mPermissionAccessPop != null){
            mPermissionAccessPop.dismiss();
        }
    }

    public void logE(String tag,Object obj){
    }
}
