package com.galnero.hidden.object.difference.clue.cn.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdChannelUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package record with the given enabled flag, because the util treats disabled
     * stores as absent.
     */
    private void install(String pkg, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The store page intent started last; returns the package it is pinned to, or null. */
    private String startedStore() {
        // Pops the next started intent; if nothing was started it is null, and the assertions fail
        // with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        // A null package means the store page is not pinned to any app.
        return intent.getPackage();
    }

    @Test
    public void storePageIsPinnedToTheChannelStoreOnlyWhenInstalledAndEnabled() {
        assertEquals("oppo", AdChannelUtil.getAppChannelNAME(app));
        AdChannelUtil.checkPlatformMarket(app);
        assertNull(startedStore());

        install("com.oppo.market", false);
        AdChannelUtil.checkPlatformMarket(app);
        // A disabled store counts as absent.
        assertNull(startedStore());

        install("com.oppo.market", true);
        AdChannelUtil.checkPlatformMarket(app);
        assertEquals("com.oppo.market", startedStore());
    }

    @Test
    public void missingChannelKeyLeavesTheStorePageOpen() {
        install("com.oppo.market", true);
        // The mutable record is the package manager's own copy, so removing the key here is seen
        // by the util.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("CHANNEL_NAME");
        assertNull(AdChannelUtil.getAppChannelNAME(app));
        AdChannelUtil.checkPlatformMarket(app);
        // Without a channel name no package is pinned, even though the channel store is installed.
        assertNull(startedStore());
    }

    @Test
    public void reviewPrefersTheChannelStoreThenTheFirstInstalledInListOrder() {
        AdChannelUtil.checkStoreReview(app);
        assertNull(startedStore());

        install("com.huawei.appmarket", false);
        // Install order does not matter: the util's own list puts com.bbk.appstore before
        // com.meizu.mstore, and the disabled com.huawei.appmarket is skipped.
        install("com.meizu.mstore", true);
        install("com.bbk.appstore", true);
        AdChannelUtil.checkStoreReview(app);
        assertEquals("com.bbk.appstore", startedStore());

        install("com.huawei.appmarket", true);
        // Once the channel store is installed it wins over every other enabled store, including
        // the now enabled com.huawei.appmarket.
        install("com.oppo.market", true);
        AdChannelUtil.checkStoreReview(app);
        assertEquals("com.oppo.market", startedStore());
    }

    @Test
    public void checkStoreReturnsTheFirstInstalledStoreOfTheList() {
        install("com.xiaomi.market", true);
        install("com.taptap", true);
        // Names are tried in the order given, and an uninstalled name such as huawei is skipped,
        // so taptap wins over xiaomi.
        assertEquals("com.taptap", AdChannelUtil.checkStore(app, "huawei,taptap,xiaomi"));
        assertEquals("com.xiaomi.market", AdChannelUtil.checkStore(app, "xiaomi"));
        // No installed match, or an empty list, gives an empty string rather than null.
        assertEquals("", AdChannelUtil.checkStore(app, "vivo"));
        assertEquals("", AdChannelUtil.checkStore(app, ""));
    }

    @Test
    public void openShopPinsTheGivenStoreOrTheChannelStore() {
        // The given package is pinned without an install check; com.taptap is not installed in
        // this test.
        AdChannelUtil.openShop(app, "com.taptap");
        assertEquals("com.taptap", startedStore());
        // An empty package falls back to the channel store, here also without that store being
        // installed.
        AdChannelUtil.openShop(app, "");
        assertEquals("com.oppo.market", startedStore());
    }
}
