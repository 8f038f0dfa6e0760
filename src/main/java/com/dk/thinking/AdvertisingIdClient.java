package com.dk.thinking;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.reyun.tracking.oaid.OaidUntil;
import com.reyun.tracking.oaid.StringConst;

/**
 * Reads the Google advertising id from Google Play services' identifier service.
 */
public class AdvertisingIdClient {

    /**
     * Blocks until the service answers, so it must run off the main thread. Throws when Play
     * services are missing; "" when its service can't be bound or gives no id.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // Checked first because the wait for the binder below blocks, which on the main thread
        // would freeze the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getGoogleAdId must not run on the main thread");
        }
        // Throws NameNotFoundException when the package is absent, which is how missing Play
        // services reach the caller.
        context.getPackageManager().getPackageInfo(StringConst.googleArr[0], 0);
        OaidUntil.SerConnect connection = new OaidUntil.SerConnect();
        Intent intent = new Intent(StringConst.googleArr[1]);
        intent.setPackage(StringConst.googleArr[2]);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        try {
            IBinder binder = connection.getBinder();
            String id = binder == null ? null : new OaidUntil.myInterface(binder, StringConst.googleArr[3], 1).getId();
            return id == null ? "" : id;
        } finally {
            // Runs on every path after a successful bind, including when getId throws, so the
            // connection is always released.
            context.unbindService(connection);
        }
    }
}
