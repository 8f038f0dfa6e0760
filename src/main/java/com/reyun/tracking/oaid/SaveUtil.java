/*
 * Stores and reads single string values in app-private SharedPreferences files, logging any error
 * at debug level instead of throwing it.
 */
package com.reyun.tracking.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SaveUtil {
    private static String TAG = "OAIDInfo";

    public static void writeDateToShared(Context context, String filename, String dateTag, String dateToSave) {
        try {
            SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (null != shared) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putString(dateTag, dateToSave);
                // apply() updates the in-memory map at once and writes to disk in the background,
                // so a later read in the same process already sees the value.
                editor.apply();
            }
        } catch (Throwable e) {
            Log.d(TAG, "writeShared error: " + e.toString());
        }
    }

    public static String readDateFromShared(Context context, String filename, String dateTag) {
        // An empty string is returned both when the key is absent and when the read throws, so
        // callers cannot tell these cases apart.
        String filedata = "";
        try {
            SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (null != shared) {
                filedata = shared.getString(dateTag, "");
            }
        } catch (Throwable e) {
            Log.d(TAG, "readShared error: " + e.toString());
        }
        return filedata;
    }
}
