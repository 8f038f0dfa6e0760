/*
 * Fetches a remote JSON description of the latest release. When its version code is above this
 * build's, it records that an update is pending and asks the Unity activity to show an upgrade
 * dialog. The request runs through AllenVersionChecker. The parsed title, text and download URL go
 * into static fields, so each successful check overwrites the values from the one before.
 */
package com.meldevio.FindingGame;

import android.text.TextUtils;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class UpgradeAppUtil {
    static String TAG = "update";
    private static boolean mIsDownLoading = false;
    private static String dialogTitle;
    private static String dialogContent;
    private static String downloadUrl;
    public final static String serverUrl = "http://updates.example/resource/file/foundit/foundit-douyin-update.json";

    public static void checkAppVersion(final UnityPlayerActivity context) {
        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(serverUrl)
                .request(new RequestVersionListener() {
                    // Flags the update and shows the dialog when the server reports a newer version code
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject root = new JSONObject(result);
                                AppInfo appInfo = new Gson().fromJson(root.toString(), AppInfo.class);
                                // Example: a server versionCode of 33 against VERSION_CODE 32 sets
                                // the flag and opens the dialog; 32 or lower clears the flag.
                                if (appInfo.versionCode > BuildConfig.VERSION_CODE) {
                                    SPFUtils.setAppVersion(context, true);
                                    dialogTitle = appInfo.versionTitle;
                                    dialogContent = appInfo.versionDescription;
                                    downloadUrl = appInfo.apkUrl;
                                    context.douyinUpgradeAppDialog(dialogTitle, dialogContent);
                                } else {
                                    SPFUtils.setAppVersion(context, false);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // An empty response clears the flag, the same as an up-to-date
                            // version.
                            SPFUtils.setAppVersion(context, false);
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                    }
                })
                .executeMission(context);
    }

    static class AppInfo implements Serializable {

        String apkUrl;
        /**
         * Gson builds AppInfo through its no-argument constructor, so these defaults remain
         * whenever the JSON omits the keys.
         */
        String versionTitle = "更新";
        String versionDescription = "检测到更新";
        /**
         * A missing versionCode stays 0, which never exceeds the build code, so the flag is
         * cleared.
         */
        int versionCode;

    }
}
