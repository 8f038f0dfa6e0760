/*
 * Fetches a JSON update manifest from a fixed URL through the AllenVersionChecker library. When
 * the entry for the given channel advertises a higher version code than the installed package, it
 * hands the library a UIData with title, description and download URL, which makes the library
 * show its update dialog. checkAppVersion drives the request, and getPackageCode supplies the
 * installed version code for the comparison. An empty result, a missing channel, any parse failure
 * or a request failure all end with no dialog.
 */
package com.galnero.hidden.object.difference.clue.cn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import org.json.JSONObject;

public class UpgradeAppUtil {

    static String TAG = "update";

    //配置您的版本更新地址
    public static final String serverUrl = "https://update.example/app-update.json";

    /**
     * channelName selects a top-level key of the manifest, whose object must hold "url" and a
     * string "versionCode". versionTitle and versionDescription are read from the top level, so
     * every channel shares them.
     */
    public static void checkAppVersion(UnityPlayerActivity context, String channelName) {

        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(serverUrl)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.has(channelName)) {
                                    JSONObject channelInfo = object.getJSONObject(channelName);
                                    String downLoadUrl = channelInfo.getString("url");
                                    int versionCode = Integer.parseInt(channelInfo.getString("versionCode"));
                                    int appVersionCode = getPackageCode(context);
                                    // The comparison is strictly greater. With manifest 13 and
                                    // installed 12 the dialog is shown; with 12 and 12 nothing is
                                    // shown.
                                    if (versionCode > appVersionCode) {
                                        String versionTitle = object.getString("versionTitle");
                                        String versionDescription = object.getString("versionDescription");
                                        return UIData
                                                .create()
                                                .setTitle(versionTitle)
                                                .setContent(versionDescription)
                                                .setDownloadUrl(downLoadUrl);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Returning null tells the library there is no update UI. This is reached
                        // for an empty result, an absent channel, a version that is not newer, or
                        // any exception swallowed above.
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                    }
                })
                .executeMission(context);
    }


    /**
     * Returns the versionCode of this app's own package, or 0 if the lookup throws. With 0, any
     * positive manifest version counts as newer.
     */
    private static int getPackageCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
