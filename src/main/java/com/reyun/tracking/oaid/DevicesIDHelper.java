/*
 * Obtains the device OAID and caches it under names built from the app's package name. getOAID
 * answers from that cache through IdsUpdate. Otherwise findOAID posts a task that picks one lookup
 * strategy by Build.MANUFACTURER; each strategy writes into the shared field mOaid. Strategies
 * bind to a vendor service and exchange Parcels through OaidUntil.myInterface, query or call a
 * content provider, or invoke a method by reflection. All of them swallow errors and leave mOaid
 * unchanged on failure. Afterwards the id, or "unknown", is cached and passed to the callback.
 */
package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.tracking.sdk.ReYunWorkHandler;

import java.lang.reflect.Method;

/**
 * 唯一标识辅助类，负责oaid的获取
 */
public class DevicesIDHelper {

    private String TAG = "OAIDInfo";
    private Context mContext;
    private IdsUpdate mCallBack;

    /**
     * Holds the id found by the current lookup. The string "null" is a sentinel for not found, and
     * a strategy may also leave a real null here when the service returns none.
     */
    private String mOaid = "null";
    /**
     * One connection object serves every bind strategy. Its getBinder waits until
     * onServiceConnected delivers the binder, and Android delivers that callback on the main
     * thread, so the strategies must run off the main thread or they would block forever.
     */
    private OaidUntil.SerConnect mConnect = new OaidUntil.SerConnect();

    public DevicesIDHelper(IdsUpdate callback, Context context) {
        mCallBack = callback;
        mContext = context;
    }
// 只当缓存的内容为空的时候才去查找 oaid
    public void getOAID(){
        // Reads the value that findOAID stores under the same two names, so getOAID starts a
        // lookup only while nothing is cached.
        String oaidCache = SaveUtil.readDateFromShared(mContext, mContext.getPackageName() + "oaid", "devid");
        if (TextUtils.isEmpty(oaidCache)) {
            // Nothing is cached yet, so the callback fires later from the task findOAID posts.
            findOAID();
        } else {
            // On a cache hit, the callback receives the cached id; a cached failure is "unknown".
            mCallBack.isAsynOaid(oaidCache, !TextUtils.equals(oaidCache, "unknown"));
        }

    }
    /**
     * 异步查找 oaid，结果通过回调返回
     */
    public void findOAID() {

        // The lookup runs inside a task handed to ReYunWorkHandler rather than inline, so binding
        // and waiting for a binder stay off the caller's stack.
        ReYunWorkHandler.getInstance().postRunnableSafely(new Runnable() {
            @Override
            public void run() {
                // Upper-casing makes the brand tests below match however the platform capitalises
                // the manufacturer.
                String manufacturer = Build.MANUFACTURER.toUpperCase();
                Log.e("tete",manufacturer);
                //华硕
                if ("ASUS".equals(manufacturer)) {
                    // Each branch calls at most one strategy, passing StringConst array entries as
                    // package, action, component and token arguments. A trailing int, where
                    // present, is the Binder transaction code. isZTEChild is evaluated only when
                    // no earlier brand matched.
                    getOaidFormComponent(StringConst.asusArr[0], StringConst.asusArr[1],
                            StringConst.asusArr[2], StringConst.asusArr[3], StringConst.asusArr[4], 3);
                } else if ("HUAWEI".equals(manufacturer)) {
                    // 华为
                    getOaidFormPackage(StringConst.hwArr[0], StringConst.hwArr[1], StringConst.hwArr[0], StringConst.hwArr[2], 1);

                } else if ("LENOVO".equals(manufacturer) || "MOTOROLA".equals(manufacturer)) {
                    // 联想、摩托罗拉
                    getOaidFormClass(StringConst.zukArr[0], StringConst.zukArr[1], StringConst.zukArr[2], 1);
                } else if ("MEIZU".equals(manufacturer)) {
                    // 魅族
                    getOaidFormQuery(StringConst.mzArr[0], StringConst.mzArr[1], StringConst.mzArr[2]);
                } else if ("NUBIA".equals(manufacturer)) {
                    // 通过 contentProvider 获取 oaid
                    getOaidFormCall(StringConst.nubiaArr[0], StringConst.nubiaArr[1], StringConst.nubiaArr[2]);
                } else if ("OPPO".equals(manufacturer) || "ONEPLUS".equals(manufacturer) || "REALME".equals(manufacturer)) {
                    // OPPO、一加、realme
                    String sign = OaidUntil.packSign(mContext);
                    // Signed variant: besides the token, it sends this app's package name and the
                    // SHA1 hex string from packSign to the bound service.
                    getOaidFormComponent(StringConst.oppoArr[0], StringConst.oppoArr[1], StringConst.oppoArr[0], StringConst.oppoArr[2], sign, StringConst.oppoArr[3], StringConst.oppoArr[4], 1);
                } else if ("SAMSUNG".equals(manufacturer)) {
                    // 三星
                    getOaidFormClass(StringConst.sumArr[0], StringConst.sumArr[1], StringConst.sumArr[2], 1);
                } else if ("VIVO".equals(manufacturer)) {
                    // vivo
                    getOaidFormQuery("", StringConst.vivoArr[0], "");
                } else if ("XIAOMI".equals(manufacturer) || "BLACKSHARK".equals(manufacturer)) {
                    // 小米、黑鲨
                    getOaidFormInvoke(StringConst.miArr[0], StringConst.miArr[1], mContext);
                } else if ("ZTE".equals(manufacturer) || "FERRMEOS".equals(manufacturer) || isZTEChild(StringConst.systemKey[0], StringConst.systemKey[1], StringConst.systemKey[2], StringConst.systemKey[3])) {
                    // 中兴及其子品牌
                    getOaidFormClass(StringConst.zteArr[0], StringConst.zteArr[1], StringConst.zteArr[2], StringConst.zteArr[3], mContext.getPackageName(), StringConst.zteArr[4], 3);
                } else if ("GOOGLE".equals(manufacturer)) {
                    // 谷歌
                    getOaidFormPackage(StringConst.googleArr[0], StringConst.googleArr[1], StringConst.googleArr[2], StringConst.googleArr[3], 1);
                }
                // Reached when no branch matched or the chosen strategy failed. mOaid is then
                // still the "null" sentinel or a real null, so it becomes "unknown" with result
                // false.
                boolean result = true;
                if (TextUtils.equals(mOaid, "null") || mOaid == null) {
                    mOaid = "unknown";
                    result = false;
                }
                // 将获取到的 oaid 保存到本地缓存中
                SaveUtil.writeDateToShared(mContext, mContext.getPackageName() + "oaid", "devid", mOaid);
                // A failed lookup is cached as "unknown" too, so later getOAID calls report it
                // from the cache with support false instead of searching again.
                mCallBack.isAsynOaid(mOaid, result);
            }
        });

    }

    /**
     * 方法一 通过 bindService
     */
    public void getOaidFormPackage(String pkg, String act, String servicePackage,
                                   String serviceComponent, int transactCode) {
        // Skips the strategy when pkg is not installed: getPackageInfo throws, and returning here
        // leaves mOaid untouched.
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            Log.d(TAG, "check package error: " + e.toString());
            return;
        }
        // Implicit intent for action act, limited to servicePackage so only that app's service can
        // answer.
        Intent intent = new Intent(act);
        intent.setPackage(servicePackage);
        // bindService returns false when no service matches; in that case there is nothing to
        // unbind and mOaid stays as it was.
        if (mContext.bindService(intent, mConnect, Context.BIND_AUTO_CREATE)) {

            try {
                // Blocks this thread until the service connects and mConnect queues its binder.
                IBinder iBinder = mConnect.getBinder();
                if (iBinder != null) {
                    // serviceComponent is passed as the interface token written into the request
                    // Parcel.
                    mOaid = new OaidUntil.myInterface(iBinder, serviceComponent, transactCode).getId();
                }
            } catch (Throwable e) {
                Log.d(TAG, "getOaidFormComponent error: " + e.toString());
            }
            // Unbinds after every successful bind, including when the transaction threw.
            mContext.unbindService(mConnect);
        }
    }

    /**
     * 方法一
     */
    public void getOaidFormComponent(String pkg, String act, String servicePackage,
                                     String serviceComponent, String serviceReqId, int transactCode) {
        // Same flow as getOaidFormPackage, but binds an explicit servicePackage and
        // serviceComponent pair; serviceReqId becomes the interface token.
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            Log.d(TAG, "check component package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setAction(act);
        intent.setComponent(new ComponentName(servicePackage, serviceComponent));
        if (mContext.bindService(intent, mConnect, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder iBinder = mConnect.getBinder();
                if (iBinder != null) {
                    mOaid = new OaidUntil.myInterface(iBinder, serviceReqId, transactCode).getId();
                }
            } catch (Throwable e) {
                Log.d(TAG, "getOaidFormComponent error: " + e.toString());
            }
            mContext.unbindService(mConnect);
        }
    }

    /**
     * 方法一 带签名
     */
    public void getOaidFormComponent(String pkg, String act, String servicePackage, String serviceComponent,
                                     String signature, String serviceReqId, String signatureName, int transactCode) {
        // Same check, bind, read and unbind flow as the other getOaidFormComponent, but the
        // request also carries this app's package name, signature and signatureName.
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            Log.d(TAG, "check component2 package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setAction(act);
        intent.setComponent(new ComponentName(servicePackage, serviceComponent));
        if (mContext.bindService(intent, mConnect, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder iBinder = mConnect.getBinder();
                if (iBinder != null) {
                    mOaid = new OaidUntil.myInterface(iBinder, serviceReqId, transactCode).getId(mContext.getPackageName(), signature, signatureName);
                }
            } catch (Throwable e) {
                Log.d(TAG, "getOaidFormComponent error: " + e.toString());
            }
            mContext.unbindService(mConnect);
        }
    }

    /**
     * Binds the service class ser inside pkg by explicit class name and reads the id with req as
     * the interface token.
     */
    public void getOaidFormClass(String pkg, String ser, String req, int transactCode) {
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            Log.d(TAG, "check getOaidFormClass package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(pkg, ser);
        if (mContext.bindService(intent, mConnect, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder iBinder = mConnect.getBinder();
                if (iBinder != null) {
                    mOaid = new OaidUntil.myInterface(iBinder, req, transactCode).getId();
                }
            } catch (Throwable e) {
                Log.d(TAG, "getOaidFormComponent error: " + e.toString());
            }
            mContext.unbindService(mConnect);
        }
    }

    /**
     * Binds class ser in pkg with an action and an extra whose key is req and whose value is
     * packageName. Here applicationKey, not req, is the interface token.
     */
    public void getOaidFormClass(String pkg, String ser, String action, String req, String packageName, String applicationKey, int transactCode) {
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
            Log.d(TAG, "check getOaidFormClass package error: " + e.toString());
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(pkg, ser);
        intent.setAction(action);
        intent.putExtra(req, packageName);
        if (mContext.bindService(intent, mConnect, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder iBinder = mConnect.getBinder();
                if (iBinder != null) {
                    mOaid = new OaidUntil.myInterface(iBinder, applicationKey, transactCode).getId();
                }
            } catch (Throwable e) {
                Log.d(TAG, "getOaidFormComponent2 error: " + e.toString());
            }
            mContext.unbindService(mConnect);
        }

    }

    /**
     * Reads the id from a content provider at servicePkgUri. An empty servicePkg skips the install
     * check, and an empty reqId sends no selection arguments; OaidUntil.getOaid then takes the
     * "value" column of the first row.
     */
    public void getOaidFormQuery(String servicePkg, String servicePkgUri, String reqId) {
        if (!TextUtils.isEmpty(servicePkg)) {
            try {
                mContext.getPackageManager().getPackageInfo(servicePkg, 0);
            } catch (Throwable e) {
                Log.d(TAG, "check package error: " + e.toString());
                return;
            }
        }
        Uri uri = Uri.parse(servicePkgUri);
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            String[] keys = null;
            if (!TextUtils.isEmpty(reqId)) keys = new String[]{reqId};
            Cursor cursor = contentResolver.query(uri, null, null, keys, null);
            mOaid = OaidUntil.getOaid(cursor);
        } catch (Throwable e) {
            Log.d(TAG, "getOaidFormResolver error: " + e.toString());
        }
    }

    /**
     * Asks a content provider for the id through a call. The id is taken only when the returned
     * Bundle's "code" is 0, and it is read under applicationKey.
     */
    public void getOaidFormCall(String servicePkgUri, String method, String applicationKey) {
        Uri uri = Uri.parse(servicePkgUri);
        try {
            Bundle extras = null;
            // Above API 17 the call goes through a ContentProviderClient that is freed in finally:
            // with close() from API 24, and with release() before it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient providerClient = mContext.getContentResolver()
                        .acquireContentProviderClient(uri);
                try {
                    extras = providerClient.call(method, null, null);
                } finally {
                    if (providerClient != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            providerClient.close();
                        } else {
                            providerClient.release();
                        }
                    }
                }
            } else {
                extras = mContext.getContentResolver().call(uri, method, null, null);
            }
            // A missing "code" reads as -1 and is rejected; a null Bundle throws
            // NullPointerException, which the catch below logs.
            if (extras.getInt("code", -1) == 0) {
                mOaid = extras.getString(applicationKey);
            }
        } catch (Exception e) {
            Log.d(TAG, "getOaidFormCall error: " + e.toString());
        }
    }

    /**
     * Loads clazz, creates it with its public no-argument constructor and calls method(Context) on
     * it with param. The String result replaces mOaid, and any reflection or cast failure is only
     * logged.
     */
    public void getOaidFormInvoke(String clazz, String method, Object param) {
        try {
            Class<?> aClass = Class.forName(clazz);
            Object instance = aClass.newInstance();
            Method idMethod = aClass.getMethod(method, Context.class);
            if (instance != null && idMethod != null) {
                mOaid = (String) idMethod.invoke(instance, param);
            }
        } catch (Throwable e) {
            Log.d(TAG, "getOaidFormInvoke error: " + e.toString());
        }
    }

    /**
     * Reads two system properties by reflection. The first marks a ZTE sub-brand when it equals
     * label. The second marks one when it is present and differs from unknownProduct.
     */
    public boolean isZTEChild(String labelKey, String label, String productKey, String unknownProduct) {
        // getMyProperty yields "unknown" for an unset property and null when reflection fails;
        // null and empty both skip the first test.
        String myProperty = OaidUntil.getMyProperty(labelKey, "android.os.SystemProperties");
        if (!TextUtils.isEmpty(myProperty)) {
            if (myProperty.equalsIgnoreCase(label)) {
                return true;
            }
        }
        myProperty = OaidUntil.getMyProperty(productKey, "android.os.SystemProperties");
        if (!TextUtils.isEmpty(myProperty)) {
            if (!myProperty.equalsIgnoreCase(unknownProduct)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回oaid 信息回调
     */
    public interface IdsUpdate {
        /**
         * id is the found value or "unknown"; support is false exactly when id is "unknown",
         * including when a cached "unknown" is reported.
         */
        void isAsynOaid(String id, boolean support);
    }
}
