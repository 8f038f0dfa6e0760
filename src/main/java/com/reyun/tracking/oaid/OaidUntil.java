/*
 * Low-level helpers used by DevicesIDHelper. They read an id from a provider cursor, hash the
 * app's signing certificate into hex, and send one Binder transaction that returns a string reply.
 * A ServiceConnection passes the bound binder from the callback thread to a waiting worker through
 * a one-slot queue, and a helper reads system properties by reflection.
 */
package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：反射工具类
 */
public class OaidUntil {
    private static String TAG = "OAIDInfo";

    /**
     * 从 Cursor 中读取 oaid
     */
    public static String getOaid(Cursor cursor) {
        String oaid = null;
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // Only the first row is read; an empty cursor returns null, as does a null or closed one.
        if (!cursor.moveToFirst()) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex("value");
        // -1 means the cursor has no such column.
        if (columnIndex >= 0) {
            oaid = cursor.getString(columnIndex);
        }
        return oaid;
    }

//   计算应用签名的 SHA1 十六进制串
    public static String packSign(Context context) {
        String packageName = context.getPackageName();
        Signature[] signatures = null;
        try {
            // If the lookup fails, signatures stays null and the method returns an empty string.
            signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pk = "";
        if (signatures != null && signatures.length > 0) {
            // Only the first signing certificate is hashed.
            byte[] sig = signatures[0].toByteArray();
            try {

                MessageDigest mDigest = MessageDigest.getInstance("SHA1");
                if (mDigest != null) {
                    byte[] digested = mDigest.digest(sig);
                    StringBuilder buffer = new StringBuilder();

                    for (int i = 0; i < digested.length; ++i) {
                        byte b = digested[i];
                        // OR-ing 256 forces three hex digits, so substring(1, 3) keeps two digits
                        // including any leading zero. Byte 0x0A gives 10 | 256 = 266, "10a", then
                        // "0a"; byte -1 gives 255 | 256 = 511, "1ff", then "ff". A 20-byte SHA1
                        // digest thus becomes 40 characters.
                        String shaHex = Integer.toHexString(b & 255 | 256);
                        buffer.append(shaHex.substring(1, 3));
                    }

                    pk = buffer.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pk;
    }

     // 通过 Binder 调用服务读取 id
    public static class myInterface implements IInterface {

        private IBinder iBinder;
        private String token = "";
        private int code;

        public myInterface(IBinder iBinder, String token, int code) {
            this.iBinder = iBinder;
            this.token = token;
            this.code = code;
        }

        @Override
        public IBinder asBinder() {
            return iBinder;
        }

        public String getId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // A null token or a negative code skips the transaction and returns null.
                if (token != null && code >= 0) {
                    data.writeInterfaceToken(token);
                    // Flag 0 makes a blocking call that returns after the service has filled
                    // reply.
                    iBinder.transact(code, data, reply, 0);
                    // Rethrows an exception reported by the service; the catch logs it and the
                    // method returns null.
                    reply.readException();
                    return reply.readString();
                }
            } catch (Throwable throwable) {
                Log.d(TAG, "getId error: " + throwable.toString());
            } finally {
                // Both Parcels return to the pool on every path, including the early returns.
                data.recycle();
                reply.recycle();
            }
            return null;
        }

        public String getId(String packageName, String signature, String signatureName) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Parcel contents are positional: token, packageName, signature, then
                // signatureName.
                data.writeInterfaceToken(this.token);
                data.writeString(packageName);
                data.writeString(signature);
                data.writeString(signatureName);
                this.iBinder.transact(this.code, data, reply, 0);
                reply.readException();
                return reply.readString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.recycle();
                reply.recycle();
            }

            return null;
        }
    }

     // 接收服务连接返回的 Binder
    public static class SerConnect implements ServiceConnection {

        /**
         * Only the first getBinder call on an instance waits; every later call returns null at
         * once.
         */
        boolean retrieved = false;
        /**
         * With capacity one, the binder passes from onServiceConnected to the single waiting
         * getBinder.
         */
        LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);


        public IBinder getBinder() {
            try {
                if (!retrieved) {
                    retrieved = true;
                    // take waits with no timeout until onServiceConnected queues a binder; an
                    // interrupt is caught and yields null.
                    return queue.take();
                }
            } catch (Throwable e) {
                Log.d(TAG, "serConnect error: " + e.toString());
            }
            return null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // put would wait if an earlier binder were still unread in the single slot.
                queue.put(iBinder);
            } catch (Throwable e) {
                Log.d(TAG, "onServiceConnected error: " + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    /**
     * Calls the static get(String, String) of the named class by reflection, with "unknown" as the
     * default. A null key or any reflection failure returns null.
     */
    public static String getMyProperty(String key, String clazz) {
        if (key == null)
            return null;
        try {
            Class<?> spClz = Class.forName(clazz);
            Method method = spClz.getMethod("get", String.class, String.class);
            return (String) (method.invoke(spClz, key, "unknown"));
        } catch (Exception e) {
        }
        return null;
    }
}
