package com.galnero.hidden.object.difference.clue.cn.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public class AdChannelUtil {

    /**
     * Keys are store names compared exactly against channel names and caller input; insertion
     * order is the priority order used by getExistAppShop.
     */
    public static LinkedHashMap<String, String> shopList = new LinkedHashMap<String, String>() {{
        put("huawei", "com.huawei.appmarket");
        put("oppo", "com.oppo.market");
        put("vivo", "com.bbk.appstore");
        put("xiaomi", "com.xiaomi.market");
        put("yingyongbao", "com.tencent.android.qqdownloader");
        put("taptap", "com.taptap");
        put("meizu", "com.meizu.mstore");
    }};


    public static void checkPlatformMarket(Context context) {
        try {
            String shopPkg = getPlatformChannelPkgName(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            // When the channel store is missing, the intent stays implicit, so the system picks
            // any app that handles market links.
            if (checkAppInstalled(context, shopPkg)) {
                intent.setPackage(shopPkg);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    //检测打开评价页面
    public static void checkStoreReview(Context context) {
        try {
            String shopPkg = getPlatformChannelPkgName(context);
            // Clearing an uninstalled package makes the next step search shopList; e.g. if the
            // channel maps to an uninstalled store but the second map entry is installed, that
            // second package is used.
            if (!checkAppInstalled(context, shopPkg)) {
                shopPkg = "";
            }
            if (TextUtils.isEmpty(shopPkg)) {
                shopPkg = getExistAppShop(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            // Checked again because getExistAppShop returns an empty string when no listed store
            // is installed.
            if (checkAppInstalled(context, shopPkg)) {
                intent.setPackage(shopPkg);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }


    public static String getExistAppShop(Context context) {
        for (String shopName : shopList.keySet()) {
            String shopPkg = shopList.get(shopName);
            if (checkAppInstalled(context, shopPkg)) {
                return shopPkg;
            }
        }
        return "";
    }


    private static String getPlatformChannelPkgName(Context context) {
        String name = getAppChannelNAME(context);
        if (shopList.containsKey(name)) {
            return shopList.get(name);
        }
        return "";
    }

    private static String getPckNameForShop(String shopName) {
        if (shopList.containsKey(shopName)) {
            return shopList.get(shopName);
        }
        return "";
    }


    /**
     * For "a,b" the package of a is returned if installed, else that of b, and an empty string
     * means neither. Names are not trimmed, so "a, b" looks up " b", which matches no key.
     */
    public static String checkStore(Context context, String shopNames) {
        if (TextUtils.isEmpty(shopNames)) {
            return "";
        } else {
            if (shopNames.contains(",")) {
                String[] shops = shopNames.split(",");
                for (String shopName : shops) {
                    String shopPkg = getPckNameForShop(shopName);
                    if (checkAppInstalled(context, shopPkg)) {
                        return shopPkg;
                    }
                }
            } else {
                String shopPkg = getPckNameForShop(shopNames);
                if (checkAppInstalled(context, shopPkg)) {
                    return shopPkg;
                }
            }
            return "";
        }
    }

    public static void openShop(Context context, String shopPkg) {
        try {
            // The channel package used here is not checked for installation; if the pinned package
            // cannot handle the intent, startActivity throws and the catch hides it.
            if (TextUtils.isEmpty(shopPkg)) {
                shopPkg = getPlatformChannelPkgName(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            if (!TextUtils.isEmpty(shopPkg)) {
                intent.setPackage(shopPkg);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * False for an empty name, a package the PackageManager cannot find, or one that is installed
     * but disabled.
     */
    private static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName.isEmpty()) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            return info.enabled;
        } catch (Exception e) {

        }
        return false;

    }


    /**
     * 获取渠道名
     *
     * @return 如果没有获取成功，那么返回值为空
     */
    public static String getAppChannelNAME(Context context) {
        // Returns null rather than an empty string when meta-data exists but has no CHANNEL_NAME
        // entry; shopList.containsKey then reports false, so callers treat that like having no
        // channel.
        if (context == null) {
            return "";
        }
        String channelName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("CHANNEL_NAME");
                    }
                }
            }
        } catch (Exception e) {
        }
        return channelName;
    }
}
