/*
 * Handles the single phone-state runtime permission. isHaveDeniedPermissions and
 * requestPermissions both rebuild the shared permissionList, so its contents reflect only the last
 * call. getMappingText gives the prompt text for a permission.
 */
package com.galnero.hidden.object.difference.clue.cn.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static final int PERMISSIONS_REQUEST_CODE = 101;
    /**
     * 读取设备状态权限
     */
    private static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     * 需要申请的权限
     */
    public static List<String> permissionList = new ArrayList<>();

    public static boolean isHaveDeniedPermissions(Activity activity) {
        permissionList.clear();
        if (ContextCompat.checkSelfPermission(activity, PERMISSION_PHONE_STATE)
                == PackageManager.PERMISSION_DENIED) {
            permissionList.add(PERMISSION_PHONE_STATE);
        }
        return permissionList.size() > 0;
    }

    /**
     * Requests the permission even if it is already granted; the outcome comes back through the
     * Activity's onRequestPermissionsResult with request code PERMISSIONS_REQUEST_CODE.
     */
    public static void requestPermissions(Activity activity) {
        permissionList.clear();
        permissionList.add(PERMISSION_PHONE_STATE);
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]),
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    public static String getMappingText(String permission) {
        String permissionStr = "";
        switch (permission) {
            case PermissionUtil.PERMISSION_PHONE_STATE:
                permissionStr = "读取手机状态权限";
                break;
        }
        // An unrecognised permission leaves the label empty but still formats the sentence, and a
        // null permission throws, since a switch on a null String does.
        return String.format("需要%s才可以继续哦", permissionStr);
    }
}
