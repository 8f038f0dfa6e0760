/*
 * Gathers, per device maker, the fixed strings a device-id lookup needs to reach that maker's
 * identifier service. They include package and action names for binding a service, service class
 * names, binder interface descriptors, content provider URIs with the method or column to read,
 * and one class and method reached by reflection.
 */
package com.reyun.tracking.oaid;

/**
 * The vendors' device-id (OAID) service names that DevicesIDHelper binds or queries: packages,
 * actions, service classes, binder interface tokens, provider URIs and keys.
 */
public class StringConst {
    /**
     * Each array mixes kinds of string (packages, actions, class names, interface names), so only
     * the position tells them apart. Keep the order when editing, or a reader gets the wrong
     * string for a slot.
     */
    public static final String[] asusArr = {"com.asus.msa.SupplementaryDID", "com.asus.msa.action.ACCESS_DID",
            "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService",
            "com.asus.msa.SupplementaryDID.IDidAidlInterface"};
    public static final String[] hwArr = {"com.huawei.hwid", "com.uodis.opendevice.OPENIDS_SERVICE",
            "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"};
    public static final String[] zukArr = {"com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
            "com.zui.deviceidservice.IDeviceidInterface"};
    public static final String[] mzArr = {"com.meizu.flyme.openidsdk", "content://com.meizu.flyme.openidsdk/", "oaid"};
    public static final String[] nubiaArr = {"content://cn.nubia.identity/identity", "getOAID", "id"};
    public static final String[] oppoArr = {"com.heytap.openid", "action.com.heytap.openid.OPEN_ID_SERVICE",
            "com.heytap.openid.IdentifyService", "com.heytap.openid.IOpenID", "OUID"};
    public static final String[] sumArr = {"com.samsung.android.deviceidservice",
            "com.samsung.android.deviceidservice.DeviceIdService", "com.samsung.android.deviceidservice.IDeviceIdService"};
    public static final String[] vivoArr = {"content://com.vivo.vms.IdProvider/IdentifierId/OAID"};
    /**
     * Names a class and a method to call by reflection. The test tree's IdProviderImpl has this
     * class name and a getOAID(Context) method that returns a fixed id.
     */
    public static final String[] miArr = {"com.android.id.impl.IdProviderImpl", "getOAID"};
    /**
     * Unlike the other arrays, this one holds system property names (the ro. prefix), each
     * followed by a value, not service names.
     */
    public static final String[] systemKey = {"ro.build.freeme.label", "FREEMEOS", "ro.ssui.product", "unknown"};
    public static final String[] zteArr = {"com.mdid.msa", "com.mdid.msa.service.MsaIdService",
            "com.bun.msa.action.bindto.service", "com.bun.msa.param.pkgname", "com.bun.lib.MsaIdInterface"};
    public static final String[] googleArr = {"com.android.vending", "com.google.android.gms.ads.identifier.service.START",
            "com.google.android.gms", "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"};
}
