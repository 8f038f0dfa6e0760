package com.qq.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.control.Interface.InitOaidResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;
import com.reyun.tracking.oaid.DevicesIDHelper;
import com.reyun.tracking.oaid.SaveUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OAID for CN builds: looks it up through DevicesIDHelper, stores a real one for attribution and
 * analytics, and then opens the gate that attribution and ads wait on.
 */
public class QQSDKOaid {
    /**
     * A vendor service that never connects must not hold the gate shut.
     */
    private static final long LOOKUP_TIMEOUT_MS = 5000;
    private static QQSDKOaid instance;

    public static QQSDKOaid instance() {
        if (instance == null) {
            instance = new QQSDKOaid();
        }
        return instance;
    }

    /**
     * The MSA OAID SDK is not in this build; initOAID does the lookup.
     */
    public void loadMsaOaId() {
        Util_Loggers.LogD("loadMsaOaId: OAID comes from initOAID");
    }

    /**
     * Uses the id cached by an earlier lookup, else looks it up; result.onOaIdSuccess() runs once on
     * the main thread when the lookup ends, found or not, or when it times out.
     */
    public void initOAID(final InitOaidResult result) {
        final Context context = ToolsUtil.getApplication();
        final Handler main = new Handler(Looper.getMainLooper());
        // Both the timeout and the lookup reply run the gate, so only the first one reaches
        // result.
        final AtomicBoolean called = new AtomicBoolean(false);
        final Runnable gate = new Runnable() {
            @Override
            public void run() {
                if (called.compareAndSet(false, true)) {
                    result.onOaIdSuccess();
                }
            }
        };
        // A cached id skips both the lookup and the timeout. The literal "unknown" counts as no
        // id.
        final String cached = SaveUtil.readDateFromShared(context, context.getPackageName() + "oaid", "devid");
        if (!TextUtils.isEmpty(cached) && !"unknown".equals(cached)) {
            // Posted so that, as on the lookup path, the callback runs on the main thread after
            // initOAID has returned.
            main.post(new Runnable() {
                @Override
                public void run() {
                    saveOaid(cached);
                    gate.run();
                }
            });
            return;
        }
        // Armed before findOAID, so a lookup that never replies still opens the gate after 5 s.
        main.postDelayed(gate, LOOKUP_TIMEOUT_MS);
        new DevicesIDHelper(new DevicesIDHelper.IdsUpdate() {
            @Override
            public void isAsynOaid(final String id, final boolean support) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // An unsupported device still opens the gate, only without storing an id.
                        if (support) {
                            saveOaid(id);
                        }
                        // The lookup answered, so the pending timeout is dropped. If the timeout
                        // already ran, the flag stops a second call.
                        main.removeCallbacks(gate);
                        gate.run();
                    }
                });
            }
        }, context).findOAID();
    }

    /**
     * An empty or all-zero id (limited ad tracking) is not stored.
     */
    private void saveOaid(String oaid) {
        if (TextUtils.isEmpty(oaid) || oaid.replace("0", "").replace("-", "").isEmpty()) {
            Util_Loggers.LogE("OAID not available: " + oaid);
            return;
        }
        // The stored id and the analytics id are set together, or neither is.
        Util_CommPrefers.saveUserOaId(oaid);
        QQSDKAnalytics.instance().setOaId(oaid);
    }
}
