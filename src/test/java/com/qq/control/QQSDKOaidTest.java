/*
 * Tests the OAID lookup that QQSDKOaid runs at start under Robolectric. Each test may set
 * Build.MANUFACTURER, and tearDown restores it. Each lookup calls initOAID with a callback that
 * counts gate openings. The tests then check that count, the id stored through Util_CommPrefers,
 * the bound and unbound service connections, and what a fresh DevicesIDHelper reports.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;

import com.qq.tools.ToolsUtil;
import com.qq.tools.savedata.Util_CommPrefers;
import com.reyun.tracking.oaid.DevicesIDHelper;
import com.reyun.tracking.oaid.SaveUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QQSDKOaidTest {
    /**
     * Read when the test instance is built, before any test changes it, so tearDown and the middle
     * of the found-id test can put the value back.
     */
    private final String manufacturer = Build.MANUFACTURER;
    /**
     * Counts callback calls across every lookup in one test. The assertions expect one more per
     * lookup, so a lookup that called back twice would fail them.
     */
    private final AtomicInteger gateOpened = new AtomicInteger();

    @Before
    public void setUp() {
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /** Runs the lookup as QQSDKInit.initAnalytics does and waits up to the lookup timeout. */
    private void lookUp() throws InterruptedException {
        QQSDKOaid.instance().initOAID(gateOpened::incrementAndGet);
        // Polls at most 300 times 10 ms, about 3 s, and idles the main looper each round so work
        // posted to the main thread runs. It stops once the gate has opened.
        for (int i = 0; i < 300 && gateOpened.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then moves the looper clock 10 s on so delayed main-thread tasks also run. A late second
        // callback from one of them would show up as an extra count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void failedLookupStillOpensTheGateOnce() throws Exception {
        lookUp();
        assertEquals(1, gateOpened.get());
        // With the unchanged manufacturer, no id is found and the stored id is the empty string.
        assertEquals("", Util_CommPrefers.getUserOaId());
    }

    @Test
    public void foundOaidIsStoredForAttributionAndTheGateOpens() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        lookUp();
        assertEquals(1, gateOpened.get());
        assertEquals("mi-oaid-7f3a", Util_CommPrefers.getUserOaId());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // The manufacturer is restored and the stored id cleared, so the second lookup can only
        // get the id from a cache other than this preference. The count reaches 2 because
        // gateOpened spans both lookups.
        Util_CommPrefers.saveUserOaId("");
        lookUp();
        assertEquals("a later start takes the cached id", "mi-oaid-7f3a", Util_CommPrefers.getUserOaId());
        assertEquals(2, gateOpened.get());
    }

    @Test
    public void aBoundVendorServiceIsUnboundAfterTheLookup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        PackageInfo vendor = new PackageInfo();
        vendor.packageName = "com.samsung.android.deviceidservice";
        shadowOf(app.getPackageManager()).installPackage(vendor);
        // Mapping this component to a Binder makes bindService succeed in Robolectric, so the
        // lookup really holds a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(vendor.packageName, vendor.packageName + ".DeviceIdService"), new Binder());
        lookUp();
        assertEquals(1, gateOpened.get());
        // Exactly one connection was released and none is left bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aNewHelperAnswersWithTheCachedId() {
        Application app = RuntimeEnvironment.getApplication();
        SaveUtil.writeDateToShared(app, app.getPackageName() + "oaid", "devid", "cached-oaid");
        List<String> answers = new ArrayList<>();
        // The listener records each answer as the id and the support flag. The single expected
        // entry means the helper answers once, from the value written above.
        new DevicesIDHelper((id, support) -> answers.add(id + " " + support), app).getOAID();
        assertEquals(List.of("cached-oaid true"), answers);
    }
}
