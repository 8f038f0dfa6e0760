/*
 * Reads manifest meta-data in two ways: booleans from the application info's metaData bundle,
 * strings through DeviceUtil, with false or "" when nothing is found.
 */
package com.qq.tools.documentfile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dk.thinking.DeviceUtil;

/**
 * Reads the application's manifest meta-data.
 */
public class Util_File {

    /**
     * Null when the package lookup throws or the application declares no meta-data.
     */
    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean readValueFromManifestForBool(Context context, String name) {
        Bundle data = context == null ? null : metaData(context);
        // A missing key, or a value that is not a boolean, gives the false default.
        return data != null && data.getBoolean(name, false);
    }

    /**
     * "" when the value is missing.
     */
    public static String readValueFromManifestToString(Context context, String name) {
        String value = DeviceUtil.readValueFromManifestToString(context, name);
        return value == null ? "" : value;
    }
}
